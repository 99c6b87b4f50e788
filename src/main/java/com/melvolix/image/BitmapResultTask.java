/*
 * Runs on the handler's thread and passes the bitmap, which may be null, and the fromCache flag to
 * the request's callback, cast to a Bitmap listener.
 */
package com.melvolix.image;

import android.graphics.Bitmap;

class BitmapResultTask implements Runnable {
    final BitmapFetchTask task;
    final Bitmap bitmap;

    BitmapResultTask(BitmapFetchTask task, Bitmap bitmap) {
        this.task = task;
        this.bitmap = bitmap;
    }

    @Override
    public void run() {
        if (task.request.callback != null) {
            ((HttpRequest.ResponseListener<Bitmap>) task.request.callback).onSuccess(bitmap, task.request.fromCache);
        }
    }
}
