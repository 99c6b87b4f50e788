/*
 * Process-wide singleton that hands a whole audio buffer to the native encoder in one call. It
 * then starts an EncodeWorker, which waits for the encoder to report completion and delivers the
 * output through the callback. release closes the encoder and drops the callback.
 */
package com.melvolix.poppy.video.recorder;

import clib.AudioEncoder;

public class AudioEncoderManager {

    private static AudioEncoderManager instance;
    EncodeCallback callback;
    AudioEncoder encoder = null;

    private AudioEncoderManager() {

    }

    public static AudioEncoderManager getInstance() {
        if (instance == null) {
            instance = new AudioEncoderManager();
        }
        return instance;
    }

    public int encode(byte[] buffer, EncodeCallback callback) {
        if (buffer == null) {
            return -1;
        }
        this.callback = callback;
        encoder = new AudioEncoder();
        encoder.open();
        int len = buffer.length;
        int len2 = 0;
        // The output buffer holds a quarter of the input, rounded up: 10 input bytes give 3, and 8
        // give 2.
        if (len % 4 != 0) {
            len2 = len / 4 + 1;
        } else {
            len2 = len / 4;
        }

        byte[] encodeData = new byte[len2];
        int status = encoder.encode(buffer, len, encodeData);
        // A negative status closes the encoder and returns -1 without calling any callback method.
        if (status < 0) {
            encoder.close();
            encoder = null;
            return -1;
        }
        Thread worker = new EncodeWorker(this, encodeData);
        // onStart runs on the calling thread before the worker starts, so it comes before
        // onEncoded.
        if (this.callback != null) {
            this.callback.onStart();
        }
        worker.start();

        return 0;
    }

    public void release() {
        if (encoder != null) {
            encoder.close();
            encoder = null;
        }
        callback = null;
    }

    public static interface EncodeCallback {
        void onStart();

        void onEncoded(byte[] encodedData);
    }
}
