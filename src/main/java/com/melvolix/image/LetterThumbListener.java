/*
 * Receives a downloaded letter thumbnail, redraws it into a fixed width × height ARGB_8888 bitmap,
 * caches that under the MD5 key and, if the view still waits for this URL, shows it, desaturated
 * when the flag is set.
 */
package com.melvolix.image;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.widget.ImageView;

import com.melvolix.poppy.lib.BitmapUtils;
import com.melvolix.poppy.lib.LogUtils;

class LetterThumbListener implements HttpRequest.ResponseListener<Bitmap> {
    final boolean circle;
    final ImageLoader owner;
    final String tagUrl;
    final int width;
    final int height;
    final String url;
    final ImageView view;

    /**
     * url receives the MD5 cache key and tagUrl the raw URL the view was tagged with.
     */
    LetterThumbListener(ImageLoader loader, int w, int h, String s, ImageView imageView, String s1, boolean b) {

        owner = loader;
        width = w;
        height = h;
        url = s;
        view = imageView;
        tagUrl = s1;
        circle = b;
    }

    /**
     * Failures leave the view unchanged and cache nothing.
     */
    @Override
    public void onError(int i, String s) {
    }

    @Override
    public void onSuccess(Bitmap bitmap, boolean cached) {
        // Any exception is swallowed, leaving the view as it was.
        try
        {
            Paint paint;
            Bitmap heapBm;
            paint = new Paint();
            try
            {
                // Allocation failure ends the handler before drawing or caching.
                heapBm = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            }
            catch(OutOfMemoryError error)
            {
                error.printStackTrace();
                return;
            }

            if(heapBm == null)
            {
                bitmap.recycle();
                return;
            }

            Canvas canvas = new Canvas(heapBm);
            Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
            Rect rect1 = new Rect(0, 0, width, height);
            // The whole source maps onto the whole target, so aspect ratio is not kept: a 400×400
            // download becomes 200×300.
            canvas.drawBitmap(bitmap, rect, rect1, paint);
            bitmap.recycle();
            owner.putMemoryCache(url, heapBm);
            LogUtils.logDebug("ImageViewRequest", (new StringBuilder()).append("image load success (url): ").append(url).toString());

            // A different tag means the view was rebound; the bitmap stays cached but is not
            // shown.
            String s = (String)view.getTag();
            if(tagUrl.equals(s))
                if(circle)
                {
                    // When circle is set a desaturated copy is shown, while the cached heapBm
                    // stays in colour.
                    Bitmap bmp = BitmapUtils.desaturate(heapBm);
                    if(heapBm.isRecycled())
                        heapBm.recycle();
                    view.setImageBitmap(bmp);
                    return;
                } else
                {
                    view.setImageBitmap(heapBm);
                    return;
                }
        }
        catch(Exception exception)
        {
        }
    }
}
