/*
 * Receives the result of an asynchronous image load for one photo grid cell and puts the bitmap
 * into that cell's image view. A failed load is ignored, so the view keeps whatever image it
 * already shows.
 */
package com.melvolix.poppy;

import android.graphics.Bitmap;

import com.melvolix.image.ImageLoader;

class AvatarLoadCallback implements ImageLoader.ImageCallback {

    final FriendSpaceActivity.PhotoGridAdapter owner;
    /**
     * The recycled grid cell. Its image view's tag holds the url the cell currently wants, so a
     * result that arrives late for another url can be dropped.
     */
    final FriendSpaceActivity.PhotoGridAdapter.PhotoViewHolder holder;
    AvatarLoadCallback(FriendSpaceActivity.PhotoGridAdapter owner,FriendSpaceActivity.PhotoGridAdapter.PhotoViewHolder holder){
        this.owner = owner;
        this.holder = holder;
    }


    @Override
    public void onBitmapLoaded(Bitmap image, String url) {
        // Only apply the bitmap if the view still shows the requested url
        if (holder.image.getTag().equals(url)) {
            holder.image.setImageBitmap(image);
        }
    }

    @Override
    public void onLoadFailed(String errorMsg) {

    }
}
