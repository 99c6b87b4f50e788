/*
 * Runs a download error on the main thread: it passes the message to the owner's listener, or,
 * with no listener, asks the FloatWindow to show its permission tip.
 */
package com.garlevel.wifisdk;

class ErrorRunnable implements Runnable {
    final UiDownloadListener owner;
    final String error;

    ErrorRunnable(UiDownloadListener owner,
                  String error)
    {
        this.owner = owner;
        this.error = error;
    }

    @Override
    public void run() {
        if (owner.listener != null)
            owner.listener.onError(error);
        else
            owner.callback.showPermissionTip();
    }
}
