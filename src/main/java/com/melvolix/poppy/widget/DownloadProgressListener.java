package com.melvolix.poppy.widget;

import com.melvolix.poppy.lib.HttpDownloader;
import com.melvolix.poppy.lib.LogUtils;

/**
 * Every view change is posted to uiHandler instead of being made inside the callback. An error is
 * logged and then handled as a cancel.
 */
class DownloadProgressListener implements HttpDownloader.DownloadListener {

    final ChatMessageImage image;

    DownloadProgressListener(ChatMessageImage image) {
        this.image = image;
    }

    @Override
    public void onStart() {
        LogUtils.logDebug("DownView==", "onStart");
        image.uiHandler.post(new ShowVideoViewTask(this));
    }

    @Override
    public void onProgress(int progress, int fileSize) {
        LogUtils.logDebug("DownView==", "onProgress==" + progress + "  " + fileSize);
        image.uiHandler.post(new ProgressTask(this, progress, fileSize));
    }

    @Override
    public void onComplete() {
        LogUtils.logDebug("DownView==", "onFinish==");
        image.uiHandler.post(new DownloadCompleteTask(this));
    }

    @Override
    public void onError(String error) {
        LogUtils.logDebug("DownView==", "onError==" + error);
        image.uiHandler.post(new HideProgressTask(this));
    }

    @Override
    public void onCancel() {
        // A cancelled download hides the progress display.
        image.uiHandler.post(new HideProgressTask(this));
    }

}
