/*
 * Shows a loaded avatar bitmap in a row holder's image view, but only if that view still expects
 * the same URL. Load failures are ignored and leave the current image as it is.
 */
package com.melvolix.poppy.widget;

import android.graphics.Bitmap;

import com.melvolix.image.ImageLoader.ImageCallback;
import com.melvolix.poppy.lib.ImageUtils;

class AvatarLoadCallback implements ImageCallback {
    final SquareLetterView.HallView holder;

    AvatarLoadCallback(SquareLetterView.HallView holder) {
        this.holder = holder;
    }

    @Override
    public void onBitmapLoaded(Bitmap image, String url) {
        // The view's tag holds the URL it currently expects, so a late result for a recycled row
        // is dropped; the tag must be non-null here.
        if (holder.letterImage.getTag().equals(url)) {
            // Images are center-cropped to a 100 by 100 bitmap before display.
            holder.letterImage.setImageBitmap(ImageUtils.centerCrop(image, 100, 100));
        }
    }

    @Override
    public void onLoadFailed(String key) {
    }
}
