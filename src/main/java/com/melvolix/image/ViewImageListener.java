/*
 * Finishes a displayImageWithPlaceholder request: caches the bitmap under its MD5 key and sets it
 * on the view only if the view's tag still equals the raw URL.
 */
package com.melvolix.image;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.melvolix.poppy.lib.LogUtils;

class ViewImageListener implements HttpRequest.ResponseListener<Bitmap> {
    final ImageLoader owner;
    final String tagUrl;
    final String url;
    final ImageView view;

    ViewImageListener(ImageLoader loader, String s, ImageView imageView, String s1) {
        owner = loader;
        url = s;
        view = imageView;
        tagUrl = s1;
    }

    /**
     * Errors are ignored, so the view keeps its placeholder.
     */
    @Override
    public void onError(int i, String s) {
    }

    @Override
    public void onSuccess(Bitmap bitmap, boolean cached) {
        try {
            owner.putMemoryCache(url, bitmap);
            LogUtils.logDebug("ImageViewRequest", (new StringBuilder()).append("image load success (url): ").append(view.getTag()).toString());
            String s = (String) view.getTag();
            if (tagUrl.equals(s)) {
                view.setImageBitmap(bitmap);
            }
        }
        catch (Exception exception) {
        }
    }
}
