/*
 * Passes the bitmap from the crop view to the doodle view, whether the crop was completed or
 * cancelled, so the doodle always shows the bitmap returned.
 */
package com.melvolix.poppy;

import android.graphics.Bitmap;

import com.melvolix.poppy.widget.CropView;

class PsBitmapCallback implements CropView.CropListener {
    final PsActivity activity;

    PsBitmapCallback(PsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCropped(Bitmap bitmap) {
        activity.doodleView.fitBitmap(bitmap);
    }


    @Override
    public void onCancelled(Bitmap bitmap) {
        activity.doodleView.fitBitmap(bitmap);
    }
}
