/*
 * Runnable that, when run, reports a successful load and the hasMore value fixed when it was
 * posted to the FreshImageAdapter listener reached through the result handler.
 */
package com.melvolix.poppy.adapter;

class NotifyLoadedRunnable implements Runnable {
    final boolean hasMore;
    final FreshImageAdapter.ImageListResultHandler callback;

    NotifyLoadedRunnable(FreshImageAdapter.ImageListResultHandler callback, boolean hasMore) {
        this.callback = callback;
        this.hasMore = hasMore;
    }

    @Override
    public void run() {
        callback.adapter.listener.onLoaded(true, hasMore);
    }
}
