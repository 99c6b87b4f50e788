// Stand-in for the recorder built on JavaCV and FFmpeg (ffmpeg.FFmpegRecorder). It encodes
// nothing: it writes the frames it is given, as they are, into a plain container of its own.
//
// The container (big-endian, as DataOutputStream writes): the 4 bytes "RAVF", int version (1),
// double frame rate, int audio sample rate, int audio channels; then records, each a tag byte:
//   'V' long timestamp in microseconds, int width, int height, int length, length bytes of an
//       NV21 picture (width * height * 3 / 2 bytes);
//   'A' int length, length bytes of 4-bit IMA ADPCM audio (clib.AudioEncoder's output, appended
//       by clib.Merger).
// The image, codec, quality and bitrate settings have no effect on this container.
package ffmpeg;

import com.googlecode.javacv.FrameRecorder;
import com.googlecode.javacv.cpp.opencv_core.IplImage;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class FFmpegRecorder extends FrameRecorder {

    public static final String FORMAT = "ravf";

    private final String filename;
    private final int audioChannels;
    private double frameRate;
    private int sampleRate;
    private long timestamp;
    private DataOutputStream out;

    public FFmpegRecorder(String filename, int imageWidth, int imageHeight, int audioChannels) {
        this.filename = filename;
        this.audioChannels = audioChannels;
    }

    public void setFormat(String format) {
    }

    public void setSampleRate(int sampleRate) {
        this.sampleRate = sampleRate;
    }

    public void setFrameRate(double frameRate) {
        this.frameRate = frameRate;
    }

    public void setVideoCodec(int videoCodec) {
    }

    public void setVideoQuality(double videoQuality) {
    }

    public void setAudioQuality(double audioQuality) {
    }

    public void setAudioCodec(int audioCodec) {
    }

    public void setVideoBitrate(int videoBitrate) {
    }

    public void setAudioBitrate(int audioBitrate) {
    }

    public void setImageWidth(int imageWidth) {
    }

    public void setImageHeight(int imageHeight) {
    }

    /** The time, in microseconds, of the next frame recorded. */
    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public synchronized void start() throws Exception {
        try {
            out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(filename)));
            out.writeBytes("RAVF");
            out.writeInt(1);
            out.writeDouble(frameRate);
            out.writeInt(sampleRate);
            out.writeInt(audioChannels);
        } catch (IOException e) {
            throw new Exception("cannot start " + filename, e);
        }
    }

    /** Writes the NV21 picture held in the image. */
    public synchronized void record(IplImage image) throws Exception {
        if (out == null) {
            throw new Exception("not started");
        }
        // The image's buffer is read as NV21 bytes of this length, whatever its depth and
        // channels, whereas an FFmpeg recorder converts from the image's pixel format before
        // encoding.
        int length = image.width() * image.height() * 3 / 2;
        byte[] picture = new byte[length];
        image.getByteBuffer().get(picture);
        try {
            out.writeByte('V');
            out.writeLong(timestamp);
            out.writeInt(image.width());
            out.writeInt(image.height());
            out.writeInt(length);
            out.write(picture);
        } catch (IOException e) {
            throw new Exception("cannot write " + filename, e);
        }
    }

    public synchronized void stop() throws Exception {
        if (out != null) {
            try {
                out.close();
            } catch (IOException e) {
                throw new Exception("cannot close " + filename, e);
            } finally {
                out = null;
            }
        }
    }

    public void release() throws Exception {
        stop();
    }
}
