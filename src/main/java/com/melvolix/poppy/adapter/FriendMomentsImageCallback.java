/*
 * Handles the asynchronous private-photo result for one friend-moments row, showing a 75 by 75
 * center crop when the row still expects that image and a placeholder when loading fails.
 */
package com.melvolix.poppy.adapter;

import android.graphics.Bitmap;

import com.melvolix.image.ImageLoader;
import com.melvolix.poppy.R;
import com.melvolix.poppy.lib.ImageUtils;

class FriendMomentsImageCallback implements ImageLoader.ImageCallback {
    final FriendMomentsAdapter adapter;
    final FriendMomentsAdapter.FriendViewHolder holder;

    FriendMomentsImageCallback(FriendMomentsAdapter adapter, FriendMomentsAdapter.FriendViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public void onBitmapLoaded(Bitmap image, String imageUrl) {
        // Rows are recycled, so the tag is compared with the loaded URL to drop late results;
        // getTag() must not be null here.
        if (holder.image.getTag().equals(imageUrl)) {
            holder.image.setImageBitmap(ImageUtils.centerCrop(image, 75, 75));
        }
    }

    @Override
    public void onLoadFailed(String sourceUrl) {
        // No tag comparison is made on failure; the placeholder is set on whatever row the holder
        // currently shows.
        holder.image.setImageResource(R.drawable.general_img_default_placeholder);
    }
}
