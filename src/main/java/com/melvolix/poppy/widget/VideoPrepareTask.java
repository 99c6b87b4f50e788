/*
 * Runnable that binds LetterStageView's MediaPlayer to a SurfaceView holder or a TextureView
 * surface, then prepares it synchronously, blocking the thread it runs on until preparation ends.
 * Failures are logged and swallowed, so a failed prepare leaves the player unstarted with no
 * callback from here.
 */
package com.melvolix.poppy.widget;

import android.graphics.PixelFormat;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;

class VideoPrepareTask implements Runnable {
	final LetterStageView videoView;
	final View target;

	VideoPrepareTask(LetterStageView videoView, View target) {
		this.videoView = videoView;
		this.target = target;
	}

	@Override
	public void run() {
		try {
			if (target instanceof SurfaceView) {
				SurfaceView surfaceView = (SurfaceView) target;
				surfaceView.getHolder().setFormat(PixelFormat.TRANSPARENT);
				// The holder format is set twice and ends as OPAQUE.
				surfaceView.getHolder().setFormat(PixelFormat.OPAQUE);

				videoView.mediaPlayer.setDisplay(surfaceView.getHolder());
			} else if (target instanceof TextureView) {
				// Uses the texture's current SurfaceTexture, so the TextureView must already have
				// one available.
				videoView.mediaPlayer.setSurface(new Surface(((TextureView) target).getSurfaceTexture()));
			}
			Log.e("LianXiuListViewAdapter", "prepare");
			videoView.mediaPlayer.setScreenOnWhilePlaying(true);
			videoView.mediaPlayer.prepare();
		} catch (Exception e) {
			Log.e("LianXiuListViewAdapter", "222", e);
		}
	}
}
