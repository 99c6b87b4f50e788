/*
 * Keeps one process-wide camera helper that opens devices, reports their facing and rotation, and
 * releases the open device after a delay. getInstance builds the instance lazily under the class
 * lock. The constructor starts a background HandlerThread, whose looper runs ReleaseHandler, and
 * caches one CameraInfo per camera. The fields camera, cameraId, lockCount and releaseTime are
 * guarded by the instance monitor, which the synchronized methods and the handler share.
 * releaseCamera either releases at once or posts CLEAR_CAMERA for the time left until releaseTime,
 * and the handler retries it if lockCount is still zero when the message arrives.
 */
package com.melvolix.poppy.manager;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.hardware.Camera;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.melvolix.poppy.lib.LogUtils;
import com.melvolix.poppy.lib.camera.CameraException;
import com.melvolix.poppy.lib.camera.CameraUtils;

@SuppressLint("NewApi")
public class CameraHolder {
    private static final int CLEAR_CAMERA = 1;

    private final Handler handler;
    private int cameraCount;
    private android.hardware.Camera.CameraInfo cameraInfos[];
    private static CameraHolder instance;

    /**
     * Wall-clock milliseconds before which the device stays open; at 0 a release happens at once.
     */
    private long releaseTime = 0;
    /**
     * A release goes ahead only while this is 0.
     */
    private int lockCount = 0;
    /**
     * -1 while no device is held.
     */
    private int cameraId = -1;
    private Camera camera;

    private CameraHolder() {
        HandlerThread thread = new HandlerThread("CameraHolder");
        thread.start();
        handler = new ReleaseHandler(thread.getLooper());

        // Camera.getNumberOfCameras and CameraInfo exist only from API 9, so older devices report
        // one camera and cameraInfos stays null.
        if (Build.VERSION.SDK_INT <= 8) {
            cameraCount = 1;
        } else {
            this.cameraCount = Camera.getNumberOfCameras();
            this.cameraInfos = new android.hardware.Camera.CameraInfo[cameraCount];
            for (int i = 0; i < this.cameraCount; i++) {
                this.cameraInfos[i] = new android.hardware.Camera.CameraInfo();
                Camera.getCameraInfo(i, this.cameraInfos[i]);
            }
        }
    }

    private class ReleaseHandler extends android.os.Handler {
        ReleaseHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            LogUtils.logDebug("CameraManager", "handleMessage");
            switch (msg.what) {
                case CLEAR_CAMERA: {
                    // Takes the same monitor as the synchronized methods, so lockCount cannot
                    // change between this check and the release.
                    synchronized (CameraHolder.this) {
                        if (lockCount == 0)
                            releaseCamera();
                        break;
                    }
                }
            }
        }
    }

    public static synchronized CameraHolder getInstance() {
        if (instance == null) {
            instance = new CameraHolder();
        }
        return instance;
    }

    public int getNumberOfCameras() {
        return cameraCount;
    }

    /**
     * Facing and sensor orientation of one camera.
     */
    public static class FacingInfo extends Camera.CameraInfo {
    }

    /**
     * Opens the camera with the given id. The caller releases the returned device itself.
     */
    public synchronized Camera open(int id) throws CameraException {
        try {
            // If Camera.open throws, camera and cameraId keep their previous values and the
            // RuntimeException is wrapped in a CameraException.
            camera = Camera.open(id);
        } catch (RuntimeException e) {
            throw new CameraException(e);
        }
        cameraId = id;
        return camera;
    }

    public void getFacingInfo(int id, FacingInfo info) {
        Camera.getCameraInfo(id, info);
    }

    /**
     * The clockwise turn that makes the camera's frames upright on the activity's screen, before
     * any mirroring of the front camera.
     */
    public int getCameraRotation(Activity activity, int id) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(id, info);
        int degrees = CameraUtils.getDisplayRotation(activity);
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // Front camera example: orientation 270 on a display turned 90 gives (270 + 90) % 360
            // = 0.
            return (info.orientation + degrees) % 360;
        }
        // Back camera example: orientation 90 on a display turned 90 gives 0. Adding 360 keeps the
        // result non-negative, so orientation 0 on a display turned 270 gives 90.
        return (info.orientation - degrees + 360) % 360;
    }

    private synchronized void releaseCamera() {
        CameraUtils.assertTrue(lockCount == 0);
        CameraUtils.assertTrue(camera != null);

        long now = System.currentTimeMillis();
        LogUtils.logDebug("CameraManager", "before judge keepTime");
        // Keep the camera open until releaseTime, then release it.
        if (now < releaseTime) {
            // Example: a releaseTime 500 ms ahead posts CLEAR_CAMERA with a 500 ms delay, and the
            // handler repeats this check then.
            handler.sendEmptyMessageDelayed(CLEAR_CAMERA, releaseTime - now);
        } else {
            LogUtils.logDebug("CameraManager", "before real release");
            camera.release();
            LogUtils.logDebug("CameraManager", "after real release");
            camera = null;
            cameraId = -1;
        }
    }
}
