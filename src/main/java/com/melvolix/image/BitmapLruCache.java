/*
 * Keeps decoded bitmaps under a byte budget and, when the size limit pushes an entry out, hands
 * its still-usable bitmap to the owner's soft-reference map rather than dropping it.
 */
package com.melvolix.image;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import com.melvolix.poppy.lib.LogUtils;

import java.lang.ref.SoftReference;

class BitmapLruCache extends LruCache<String, Bitmap> {
    final ImageLoader owner;

    BitmapLruCache(ImageLoader loader, int size)
    {
        super(size);
        owner = loader;
    }

    @Override
    protected int sizeOf(String s, Bitmap bitmap)
    {
        // Cost is row stride times height in bytes, e.g. 400 bytes per row × 150 rows = 60000.
        return bitmap.getRowBytes() * bitmap.getHeight();
    }

    @Override
    protected void entryRemoved(boolean evicted, String s, Bitmap bitmap, Bitmap bitmap1)
    {
        super.entryRemoved(evicted, s, bitmap, bitmap1);
        // Only size-driven evictions spill over; explicit remove or replacement arrives with
        // evicted=false.
        if (evicted && bitmap != null && !bitmap.isRecycled())
        {
            LogUtils.logDebug("ImageViewRequest", "put cache to softReference");
            owner.softCache.put(s, new SoftReference<Bitmap>(bitmap));
        }
    }
}
