/*
 * Image-loader callback that puts a loaded bitmap into a video layout's cover image; failed loads
 * are ignored.
 */
package com.melvolix.poppy.widget;

import android.graphics.Bitmap;

import com.melvolix.image.ImageLoader;

class CoverImageCallback implements ImageLoader.ImageCallback {

	final VideoPlayerLayout videoView;
	CoverImageCallback(VideoPlayerLayout videoView){
		this.videoView = videoView;
	}
	@Override
	public void onBitmapLoaded(Bitmap bitmap, String imagePath) {
		// The tag check drops bitmaps for a path the cover view no longer shows, so a slow earlier
		// load cannot overwrite a newer cover.
		if(videoView.coverView.getTag().equals(imagePath)){
			videoView.coverView.setImageBitmap(bitmap);			   
		} 
	}

	@Override
	public void onLoadFailed(String imagePath) {
		
	}
}
