/*
 * Runs fetchBitmap on a pool thread and posts the result to the shared handler, unless onError
 * already posted an error for this request.
 */
package com.melvolix.image;

import android.graphics.Bitmap;

class BitmapFetchTask implements Runnable {
    final HttpRequest request;

    BitmapFetchTask(HttpRequest request) {
        this.request = request;
    }

    @Override
    public void run() {
        Bitmap data = request.fetchBitmap();
        if (HttpRequest.handler != null && !request.errorReported) {
            HttpRequest.handler.post(new BitmapResultTask(this, data));
        }
    }
}
