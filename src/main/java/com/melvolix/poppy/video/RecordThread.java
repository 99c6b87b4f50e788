/*
 * Background thread that builds and then starts the activity's recorder and audio capture off the
 * UI thread.
 */
package com.melvolix.poppy.video;

class RecordThread extends Thread {

    final RecordVideoNewActivity activity;

    RecordThread(RecordVideoNewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // 初始化FFmpegRecorder
        activity.prepareRecorder();
        // 启动视频录制器
        activity.startRecorder();
    }
}
