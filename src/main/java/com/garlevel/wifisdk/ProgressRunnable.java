/*
 * Runs one progress report on the main thread, carrying the byte counts captured on the download
 * thread to the owner's listener if one is set.
 */
package com.garlevel.wifisdk;

class ProgressRunnable implements Runnable {
    final UiDownloadListener owner;
    final int curSize;
    final int totalSize;

    ProgressRunnable(UiDownloadListener owner,
              int curSize, int totalSize)
    {
        this.owner = owner;
        this.curSize = curSize;
        this.totalSize = totalSize;
    }

    @Override
    public void run() {
        if (owner.listener != null)
            owner.listener.onProgress(curSize,
                    totalSize);
    }
}
