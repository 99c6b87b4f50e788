/*
 * Orientation helpers for the camera. getDisplayRotation turns the screen's rotation constant into
 * degrees, and getDisplayOrientation combines that with the sensor's mounting angle and facing.
 * setCameraDisplayOrientation chains the two and applies the result to the preview. rotateBitmap
 * turns a taken picture by a given angle.
 */
package com.melvolix.poppy.lib.camera;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.view.Surface;

/**
 * Camera helpers: orientation of the preview and of taken pictures.
 */
public class CameraUtils {

    /**
     * Throws whenever condition is false, whether or not JVM assertions are enabled.
     */
    public static void assertTrue(boolean condition) {
        if (!condition) {
            throw new AssertionError();
        }
    }

    /**
     * Returns the bitmap turned clockwise by degrees, or the bitmap itself for 0.
     */
    public static Bitmap rotateBitmap(Bitmap bitmap, int degrees) {
        // Multiples of 360, negative ones included, return the same instance, as does a null
        // bitmap.
        if (degrees % 360 == 0 || bitmap == null) {
            return bitmap;
        }
        Matrix m = new Matrix();
        m.setRotate(degrees, bitmap.getWidth() / 2f, bitmap.getHeight() / 2f);
        // Rotates about the centre with filtering. createBitmap sizes the result to the rotated
        // bounds, so turning a 400x300 bitmap by 90 gives 300x400.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
    }

    /**
     * The rotation of the screen in degrees: 0, 90, 180 or 270.
     */
    public static int getDisplayRotation(Activity activity) {
        switch (activity.getWindowManager().getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                return 90;
            case Surface.ROTATION_180:
                return 180;
            case Surface.ROTATION_270:
                return 270;
            default:
                return 0;
        }
    }

    /**
     * The clockwise turn that shows the camera's image upright on a screen rotated by degrees;
     * the front camera's mirrored preview is taken into account.
     */
    public static int getDisplayOrientation(int degrees, int cameraId) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // Front camera example: sensor orientation 270 and screen rotation 90 give (360 - 0) %
            // 360 = 0. The outer modulo turns 360 back into 0.
            return (360 - (info.orientation + degrees) % 360) % 360;
        }
        // Back camera example: orientation 90 and screen rotation 270 give (90 - 270 + 360) % 360
        // = 180. Adding 360 keeps the result from going negative.
        return (info.orientation - degrees + 360) % 360;
    }

    public static void setCameraDisplayOrientation(Activity activity, int cameraId, Camera camera) {
        camera.setDisplayOrientation(getDisplayOrientation(getDisplayRotation(activity), cameraId));
    }
}
