// Stand-in for the recorder helper code built on JavaCV (ffmpeg.FFmpegUtils): recorder settings
// and camera helpers.
package ffmpeg;

import android.app.Activity;
import android.hardware.Camera;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class FFmpegUtils {

    /**
     * There is one setting, that of FFmpegRecorder's plain container: raw NV21 video (codec 0) at
     * 16 frames a second and 4-bit IMA ADPCM audio (codec 0) of the app's 11025 Hz microphone
     * recording; the bitrates are those of a 480 x 480 picture.
     */
    public static RecorderSettings getRecorderSettings(int quality) {
        return new RecorderSettings(FFmpegRecorder.FORMAT, 11025, 16, 0, 0, 0,
                480 * 480 * 3 / 2 * 8 * 16, 11025 * 4);
    }

    public static List<Camera.Size> getPreviewSizes(Camera camera) {
        return new ArrayList<Camera.Size>(camera.getParameters().getSupportedPreviewSizes());
    }

    /** Degrees to turn the preview so that it shows upright on the activity's display. */
    public static int getDisplayOrientation(Activity activity, int cameraId) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        int degrees = activity.getWindowManager().getDefaultDisplay().getRotation() * 90;
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            return (360 - (info.orientation + degrees) % 360) % 360;
        }
        return (info.orientation - degrees + 360) % 360;
    }

    /** Orders sizes from the smallest width up, then by height. */
    public static class CameraSizeComparator implements Comparator<Camera.Size> {

        @Override
        public int compare(Camera.Size a, Camera.Size b) {
            if (a.width != b.width) {
                return a.width < b.width ? -1 : 1;
            }
            return a.height < b.height ? -1 : a.height == b.height ? 0 : 1;
        }
    }
}
