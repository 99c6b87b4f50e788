/*
 * Delivers a loaded public photo to one moment row without cropping, applying it only when the
 * image view's tag still equals the loaded URL and showing the placeholder on failure.
 */
package com.melvolix.poppy.adapter;

import android.graphics.Bitmap;

import com.melvolix.image.ImageLoader;
import com.melvolix.poppy.R;

class MomentEventPlainImageCallback implements ImageLoader.ImageCallback {
    final MomentEventAdapter adapter;
    final MomentEventAdapter.MomentEventViewHolder holder;

    MomentEventPlainImageCallback(MomentEventAdapter adapter, MomentEventAdapter.MomentEventViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public void onBitmapLoaded(Bitmap image, String imageUrl) {
        // The tag match drops results meant for a row that has since been recycled; a null tag
        // would throw here.
        if (holder.image.getTag().equals(imageUrl)) {
            holder.image.setImageBitmap(image);
        }
    }

    @Override
    public void onLoadFailed(String sourceUrl) {
        holder.image.setImageResource(R.drawable.general_img_default_placeholder);
    }
}
