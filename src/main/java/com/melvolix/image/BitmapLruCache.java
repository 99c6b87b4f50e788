package com.melvolix.image;

import android.graphics.Bitmap;

import com.melvolix.poppy.lib.LogUtils;

import java.lang.ref.SoftReference;

class BitmapLruCache extends android.support.v4.c.f {
    final ImageLoader owner;

    BitmapLruCache(ImageLoader loader, int size)
    {
        super(size);
        owner = loader;
    }

    protected int bitmapSize(String s, Bitmap bitmap)
    {
        return bitmap.getRowBytes() * bitmap.getHeight();
    }

    protected void cacheEvicted(boolean evicted, String s, Bitmap bitmap, Bitmap bitmap1)
    {
        super.a(evicted, s, bitmap, bitmap1);
        if (evicted && bitmap != null && !bitmap.isRecycled())
        {
            LogUtils.logDebug("ImageViewRequest", "put cache to softReference");
            owner.softCache.put(s, new SoftReference<Bitmap>(bitmap));
        }
    }

    @Override
    protected int b(Object key, Object value)
    {
        return bitmapSize((String)key, (Bitmap)value);
    }

    @Override
    protected void a(boolean evicted, Object key, Object oldValue, Object newValue)
    {
        cacheEvicted(evicted, (String)key, (Bitmap)oldValue, (Bitmap)newValue);
    }
}
