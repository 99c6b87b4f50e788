/*
 * Finishes a coalesced thumbnail request by notifying every callback queued under the MD5 key,
 * then clearing the key.
 */
package com.melvolix.image;

import android.graphics.Bitmap;

import java.util.ArrayList;

class SpaceImageListener implements HttpRequest.ResponseListener<Bitmap> {
    final ImageLoader owner;
    final String url;

    SpaceImageListener(ImageLoader loader, String s) {
        owner = loader;
        url = s;
    }

    @Override
    public void onError(int i, String s) {
        // Every waiting callback learns of the failure, and clearing the key makes the next
        // request download again.
        ArrayList<ImageLoader.ImageCallback> registered = owner.callbacks.getCallbacks(url);
        ArrayList<ImageLoader.ImageCallback> list = registered;
        for(ImageLoader.ImageCallback cb : list) {
            cb.onLoadFailed(url);
        }
        owner.callbacks.removeCallbacks(url);
    }

    @Override
    public void onSuccess(Bitmap bitmap, boolean cached) {
        try {
            // The bitmap is cached before callbacks run; an exception from any step is swallowed,
            // skipping the remaining callbacks and the removal.
            owner.putMemoryCache(url, bitmap);
            ArrayList<ImageLoader.ImageCallback> registered = owner.callbacks.getCallbacks(url);
            ArrayList<ImageLoader.ImageCallback> list = registered;
            for(ImageLoader.ImageCallback cb1 : list) {
                cb1.onBitmapLoaded(bitmap, url);
            }
            owner.callbacks.removeCallbacks(url);
        }
        catch (Exception exception) {
        }
    }
}
