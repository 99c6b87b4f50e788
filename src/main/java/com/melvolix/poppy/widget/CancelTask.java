package com.melvolix.poppy.widget;

/**
 * Hides the progress display when a download is cancelled or fails.
 */
class CancelTask implements Runnable {
    final DownloadCallback owner;

    CancelTask(DownloadCallback owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.owner.spaceView.hideDownloadProgress();
    }
}
