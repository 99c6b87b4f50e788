/*
 * Runs on the UI thread when a merge ends. It hides the progress indicator, then opens the video
 * preview on success or shows a failure toast otherwise.
 */
package com.melvolix.poppy.video;

import com.melvolix.poppy.lib.IntentLauncher;
import com.melvolix.poppy.lib.ToastUtil;

class MergeFinishRunnable implements Runnable {

    final MergeThread mergeThread;
    final int resultCode;
    final String outputPath;

    MergeFinishRunnable(MergeThread mergeThread, int resultCode, String outputPath) {
        this.mergeThread = mergeThread;
        this.resultCode = resultCode;
        this.outputPath = outputPath;
    }

    @Override
    public void run() {
        mergeThread.activity.dismissProgress();
        // 0 is the merger's success code, and MergeThread passes -1 when there was no audio to
        // merge.
        if (resultCode == 0) {
            // The source type comes from the launching intent and is passed to the preview
            // unchanged.
            RecordVideoSource.RecordSourceType recordSource = (RecordVideoSource.RecordSourceType) mergeThread.activity.getIntent().getSerializableExtra("KEY_RECORD_VIDEO_FROM");
            IntentLauncher.startPreviewVideo(mergeThread.activity, outputPath, mergeThread.activity.thumbFileName, recordSource);
        } else {
            ToastUtil.show(mergeThread.activity.getApplicationContext(), "录制失败~");
        }
    }
}
