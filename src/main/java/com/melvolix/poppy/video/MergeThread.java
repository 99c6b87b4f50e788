/*
 * Combines the recorded raw video and the encoded audio into one output file on a background
 * thread, then reports the result to the UI. It releases the recorder first and runs the native
 * merger. It then removes the raw file and restarts recording if the merge failed. Finally it
 * renames the output to a ".show" path and posts MergeFinishRunnable with the result code.
 */
package com.melvolix.poppy.video;

import clib.Merger;

import com.melvolix.poppy.lib.AppUtils;
import com.melvolix.poppy.lib.StoragePaths;

import java.io.File;

class MergeThread extends Thread {

    final RecordVideoNewActivity activity;
    final byte[] audioData;

    MergeThread(RecordVideoNewActivity activity, byte[] audioData) {
        this.activity = activity;
        this.audioData = audioData;
    }

    @Override
    public void run() {
        activity.releaseRecorder();

        // This stays -1 when audioData is null, which the steps below treat as a failed merge.
        int code = -1;
        if (audioData != null) {
            Merger merge = new Merger();
            merge.open();
            code = merge.encode(activity.videoFileName, activity.videoOutputName,
                    audioData, audioData.length);
            // The wait happens only after a successful start, and the loop spins until status()
            // becomes nonzero.
            if (code == 0) {
                while (merge.status() == 0) ;
            }
            merge.close();
        }

        // The raw video is deleted whether the merge succeeded or not, before a restarted
        // recorder writes that file anew.
        StoragePaths.deleteRecursively(activity.videoFileName);
        //恢复录制
        if (code != 0) {    //表示视频跟音频合并失败，就恢复录像，并给出提示
            activity.prepareRecorder();
            activity.startRecorder();
        }

        final String outputPath = AppUtils.getVideoFilePath(activity.recordFrom) + ".show";
        new File(activity.videoOutputName).renameTo(new File(outputPath));
        activity.runOnUiThread(new MergeFinishRunnable(this, code, outputPath));
    }
}
