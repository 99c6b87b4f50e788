/*
 * Receives asynchronous bitmap loads for one grid cell of the public image adapter. A loaded
 * bitmap is shown only if the cell still expects it, and onLoadFailed does nothing.
 */
package com.melvolix.poppy;

import android.graphics.Bitmap;

import com.melvolix.image.ImageLoader;

class SpaceImageLoadCallback implements ImageLoader.ImageCallback {
    final MySpaceActivity.PublicImageAdapter outer;
    final MySpaceActivity.PublicImageAdapter.ImageViewHolder holder;

    SpaceImageLoadCallback(MySpaceActivity.PublicImageAdapter outer, MySpaceActivity.PublicImageAdapter.ImageViewHolder holder) {
        this.outer = outer;
        this.holder = holder;
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap, String arg) {
        // The view may have been bound to another image since this load began. The bitmap is
        // therefore applied only while the view's tag still equals the key this load reports.
        if (holder.image.getTag().equals(arg)) {
            holder.image.setImageBitmap(bitmap);
        }
    }

    @Override
    public void onLoadFailed(String error) {

    }
}
