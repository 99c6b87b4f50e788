/*
 * Polls every 50 ms until the manager's encoder reports 100 percent progress, then passes the
 * encoded bytes to the callback, or null if anything throws. With no callback set, it releases the
 * manager instead.
 */
package com.melvolix.poppy.video.recorder;

class EncodeWorker extends Thread {

    final AudioEncoderManager manager;
    final byte[] data;

    EncodeWorker(AudioEncoderManager manager, byte[] data) {
        this.manager = manager;
        this.data = data;
    }

    @Override
    public void run() {
        try {
            while (manager.encoder.progress() < 100) {
                sleep(50);
            }
            if (manager.callback != null) {
                manager.callback.onEncoded(data);
            } else {
                manager.release();
            }
        } catch (Exception e) {
            if (manager.callback != null) {
                manager.callback.onEncoded(null);
            } else {
                manager.release();
            }
        }
    }
}
