/*
 * Runnable carrying one done/total pair. It reaches the view to update through
 * owner.owner.spaceView.
 */
package com.melvolix.poppy.widget;

/**
 * Shows download progress as a whole percent.
 */
class SquareLetterProgressTask implements Runnable {
    final DownloadCallback owner;
    final int done;
    final int total;

    SquareLetterProgressTask(DownloadCallback owner, int done, int total) {
        this.owner = owner;
        this.done = done;
        this.total = total;
    }

    @Override
    public void run() {
        // Truncates toward zero: 50 of 120 gives 41.
        int percent = (int) (done / (total + 0.0) * 100);
        owner.owner.spaceView.showDownloadProgress(percent);
    }
}
