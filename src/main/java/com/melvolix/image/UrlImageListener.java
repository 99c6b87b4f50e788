/*
 * Finishes a loadWithCallbacks request: the result or failure fans out to every callback queued
 * under the MD5 key, which is then cleared.
 */
package com.melvolix.image;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.Iterator;

class UrlImageListener implements HttpRequest.ResponseListener<Bitmap> {
    final ImageLoader owner;
    final String url;

    UrlImageListener(ImageLoader loader, String s) {

        owner = loader;
        url = s;
    }

    @Override
    public void onError(int i, String s) {
        ArrayList list = owner.callbacks.getCallbacks(url);
        ImageLoader.ImageCallback callback;
        // The body reads the next callback and the update clause then calls it, so each is invoked
        // once, in registration order.
        for (Iterator iterator = list.iterator(); iterator.hasNext(); callback.onLoadFailed(url))
            callback = (ImageLoader.ImageCallback)iterator.next();

        owner.callbacks.removeCallbacks(url);
    }

    @Override
    public void onSuccess(Bitmap bitmap, boolean cached) {
        try
        {
            // The bitmap is cached before callbacks run; an exception ends the handler without
            // removing the key.
            owner.putMemoryCache(url, bitmap);
            ArrayList list = owner.callbacks.getCallbacks(url);
            ImageLoader.ImageCallback callback;
            for (Iterator iterator = list.iterator(); iterator.hasNext(); callback.onBitmapLoaded(bitmap, url))
                callback = (ImageLoader.ImageCallback)iterator.next();

            owner.callbacks.removeCallbacks(url);
        }
        catch (Exception exception)
        {
            return;
        }
    }
}
