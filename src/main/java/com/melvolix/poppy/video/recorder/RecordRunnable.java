/*
 * Runs AudioRecorder.recordLoop on the thread that prepareRecording creates, passing along the
 * reset choice made for that session.
 */
package com.melvolix.poppy.video.recorder;

class RecordRunnable implements Runnable {

    final AudioRecorder recorder;
    final boolean resetBuffer;

    RecordRunnable(AudioRecorder recorder, boolean resetBuffer) {
        this.recorder = recorder;
        this.resetBuffer = resetBuffer;
    }

    @Override
    public void run() {
        recorder.recordLoop(resetBuffer);
    }
}
