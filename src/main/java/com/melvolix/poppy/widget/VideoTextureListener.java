/*
 * Gives LetterStageView's player a Surface built on a TextureView's texture when that texture
 * becomes available, and releases the Surface when the texture is destroyed; size changes and
 * frame updates need no action.
 */
package com.melvolix.poppy.widget;

import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.TextureView;

class VideoTextureListener implements TextureView.SurfaceTextureListener {
	final LetterStageView videoView;
	private Surface outputSurface;

	VideoTextureListener(LetterStageView videoView) {
		this.videoView = videoView;
	}

	@Override
	public void onSurfaceTextureUpdated(SurfaceTexture arg0) {
	}

	@Override
	public void onSurfaceTextureSizeChanged(SurfaceTexture arg0, int arg1, int arg2) {
	}

	@Override
	public boolean onSurfaceTextureDestroyed(SurfaceTexture arg0) {
		if (outputSurface != null) {
			outputSurface.release();
			outputSurface = null;
		}
		// Returning true tells the TextureView to release the SurfaceTexture itself.
		return true;
	}

	@Override
	public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
		Surface s = new Surface(surface);
		// Kept so the destroy callback can release it.
		outputSurface = s;
		videoView.mediaPlayer.setSurface(s);
	}
}
