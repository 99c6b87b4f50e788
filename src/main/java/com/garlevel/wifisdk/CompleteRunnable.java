/*
 * Runs the download-start event on the main thread by calling onDownloadStart on the owner's
 * listener, if one is set.
 */
package com.garlevel.wifisdk;

class CompleteRunnable implements Runnable {
    final UiDownloadListener owner;

    CompleteRunnable(UiDownloadListener owner)
    {
        this.owner = owner;
    }

    @Override
    public void run() {
        if (owner.listener != null)
            owner.listener.onDownloadStart();
    }
}
