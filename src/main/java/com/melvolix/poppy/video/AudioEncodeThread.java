/*
 * Background step that waits for the frame encoder to finish, then takes the recorder's captured
 * audio and hands it to the shared audio encoder.
 */
package com.melvolix.poppy.video;

import com.melvolix.poppy.video.recorder.AudioEncoderManager;

class AudioEncodeThread extends Thread {

    final RecordVideoNewActivity activity;

    AudioEncodeThread(RecordVideoNewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // busy-wait until the frame encoder has drained its queue
        while (activity.frameProcessor != null && !activity.frameProcessor.isFinished()) ;
        if (activity.audioRecorder == null) {
            activity.audioRecorder = AudioEncoderManager.getInstance();
        }
        // The data is read before clearBuffer runs, so recording can go on into an empty buffer
        // while this data is encoded.
        final byte[] audioData = activity.videoRecorder.getRecordedData();
        activity.videoRecorder.clearBuffer();
        activity.audioRecorder.encode(audioData, new AudioEncodeCallback(this));
    }
}
