/*
 * Passes HttpDownloader events on to a SquareLetterView's download progress display. Each event is
 * logged and then posted as a task to owner.mainHandler, so the view changes run on that handler's
 * thread in the order the events arrived. Start shows the progress display, progress updates it,
 * completion shows the image, and both error and cancel hide the progress.
 */
package com.melvolix.poppy.widget;

import com.melvolix.poppy.lib.HttpDownloader.DownloadListener;
import com.melvolix.poppy.lib.LogUtils;

class DownloadCallback implements DownloadListener {
    final SquareLetterView owner;

    DownloadCallback(SquareLetterView owner) {
        this.owner = owner;
    }

    @Override
    public void onStart() {
        LogUtils.logDebug("DownView==", "onStart");
        owner.mainHandler.post(new StartTask(this));
    }

    @Override
    public void onProgress(int done, int total) {
        LogUtils.logDebug("DownView==", "onProgress==" + done + "  " + total);
        // done and total travel with the task, so each update keeps its own values even after
        // later events are posted.
        owner.mainHandler.post(new SquareLetterProgressTask(this, done, total));
    }

    @Override
    public void onComplete() {
        LogUtils.logDebug("DownView==", "onFinish==");
        owner.mainHandler.post(new CompleteTask(this));
    }

    @Override
    public void onError(String msg) {
        LogUtils.logDebug("DownView==", "onError==" + msg);
        // Errors and cancels take the same path, so the user sees no difference between them.
        owner.mainHandler.post(new CancelTask(this));
    }

    @Override
    public void onCancel() {
        owner.mainHandler.post(new CancelTask(this));
    }
}
