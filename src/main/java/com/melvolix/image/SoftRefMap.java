/*
 * Access-ordered map capped at 40 entries, holding soft references to bitmaps evicted from the
 * LRU.
 */
package com.melvolix.image;

import android.graphics.Bitmap;

import java.lang.ref.SoftReference;
import java.util.LinkedHashMap;
import java.util.Map;

final class SoftRefMap extends LinkedHashMap {
    SoftRefMap(int i, float f, boolean accessOrder) {
        super(i, f, accessOrder);
    }

    /**
     * Checked after each insert; past 40 entries the least recently accessed one is dropped.
     */
    @Override
    protected boolean removeEldestEntry(Map.Entry entry) {
        return size() > 40;
    }

    public SoftReference<Bitmap> putReference(String s, SoftReference<Bitmap> reference) {
        return (SoftReference) super.put(s, reference);
    }

    /**
     * Every put goes through putReference's casts, so keys must be Strings and values
     * SoftReferences.
     */
    @Override
    public Object put(Object key, Object value) {
        return putReference((String) key, (SoftReference) value);
    }
}
