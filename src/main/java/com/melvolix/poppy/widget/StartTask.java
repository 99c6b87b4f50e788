/*
 * On download start, shows the space view's progress display at 0.
 */
package com.melvolix.poppy.widget;

class StartTask implements Runnable {
    final DownloadCallback owner;

    StartTask(DownloadCallback owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.owner.spaceView.showDownloadProgress(0);
    }
}
