/*
 * Loader callback for one pager page: it shows the loaded bitmap in the page's image view and
 * hides the page's spinner once loading ends.
 */
package com.melvolix.poppy.widget;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.melvolix.image.ImageLoader;

class ImageLoadCallbackView implements ImageLoader.ImageCallback {

    final ImageView imageView;
    final ProgressBar progressBar;

    final SpaceImageViewer.ImagePagerAdapter adapter;

    ImageLoadCallbackView(SpaceImageViewer.ImagePagerAdapter adapter,ImageView imageView,ProgressBar progressBar){
        this.adapter = adapter;
        this.imageView = imageView;
        this.progressBar = progressBar;
    }
    @Override
    public void onBitmapLoaded(Bitmap bitmap, String imagePath) {
        // A path mismatch means the view now shows a different image, so both bitmap and spinner
        // are left alone; a failure, by contrast, always hides the spinner.
        if (imageView.getTag().equals(imagePath)) {
            imageView.setImageBitmap(bitmap);
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onLoadFailed(String imagePath) {
        progressBar.setVisibility(View.GONE);
    }
}
