/*
 * Registered as an idle handler that does nothing; returning false removes it after its first idle
 * call.
 */
package com.melvolix.poppy;

import android.os.MessageQueue;

class CameraIdleHandler implements MessageQueue.IdleHandler {
    final CameraActivity activity;

    CameraIdleHandler(CameraActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean queueIdle() {
        return false;
    }
}
