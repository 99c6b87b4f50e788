/*
 * Runnable that, when run, reports a failed load with no more pages to the FreshImageAdapter
 * listener reached through the result handler.
 */
package com.melvolix.poppy.adapter;

class NotifyFailedRunnable implements Runnable {
    final FreshImageAdapter.ImageListResultHandler callback;

    NotifyFailedRunnable(FreshImageAdapter.ImageListResultHandler callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.adapter.listener.onLoaded(false, false);
    }
}
