/*
 * Passes the audio encoder's finished output to the activity through encodeFrames, and does
 * nothing when encoding starts.
 */
package com.melvolix.poppy.video;

import com.melvolix.poppy.video.recorder.AudioEncoderManager;

class AudioEncodeCallback implements AudioEncoderManager.EncodeCallback {

    final AudioEncodeThread thread;

    AudioEncodeCallback(AudioEncodeThread thread) {
        this.thread = thread;
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onEncoded(byte[] encodedData) {
        // encodedData can be null here, because EncodeWorker passes null when encoding throws.
        thread.activity.encodeFrames(encodedData);
    }
}
