/*
 * Delivers a loaded private photo to one moment row, showing a 75 by 75 center crop only when the
 * row's image view still carries the loaded URL as its tag, or the placeholder on failure.
 */
package com.melvolix.poppy.adapter;

import android.graphics.Bitmap;

import com.melvolix.image.ImageLoader;
import com.melvolix.poppy.R;
import com.melvolix.poppy.lib.ImageUtils;

class MomentEventImageCallback implements ImageLoader.ImageCallback {
    final MomentEventAdapter adapter;
    final MomentEventAdapter.MomentEventViewHolder holder;

    MomentEventImageCallback(MomentEventAdapter adapter, MomentEventAdapter.MomentEventViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public void onBitmapLoaded(Bitmap image, String imageUrl) {
        // Reused rows may already show another event, so a late bitmap whose URL no longer matches
        // the tag is ignored; the tag must be non-null.
        if (holder.image.getTag().equals(imageUrl)) {
            holder.image.setImageBitmap(ImageUtils.centerCrop(image, 75, 75));
        }
    }

    @Override
    public void onLoadFailed(String sourceUrl) {
        // Failure sets the placeholder with no tag check.
        holder.image.setImageResource(R.drawable.general_img_default_placeholder);
    }
}
