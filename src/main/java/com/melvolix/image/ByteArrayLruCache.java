/*
 * LRU cache of byte arrays keyed by string, with capacity counted in total stored bytes.
 */
package com.melvolix.image;

import android.support.v4.util.LruCache;

final class ByteArrayLruCache extends LruCache<String, byte[]>
{   
    ByteArrayLruCache(int size)
    {
        super(size);
    }

    @Override
    protected int sizeOf(String key, byte[] value)
    {
        return value.length;
    }
}
