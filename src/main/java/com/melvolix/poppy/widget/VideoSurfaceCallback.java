/*
 * SurfaceView callback that hands the layout's media player the surface once it is created; the
 * changed and destroyed events are only logged.
 */
package com.melvolix.poppy.widget;

import android.util.Log;
import android.view.SurfaceHolder;

class VideoSurfaceCallback implements SurfaceHolder.Callback {
	
	final VideoPlayerLayout videoView;
	VideoSurfaceCallback(VideoPlayerLayout videoView){
		this.videoView = videoView;
	}
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		Log.e("LianXiuListViewAdapter", "surfaceDestroyed");
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int arg1, int arg2,
			int arg3) {
		Log.e("LianXiuListViewAdapter", "surfaceChanged");
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		Log.e("LianXiuListViewAdapter", "surfaceCreated");
		// Needs a non-null player when the surface appears; video on a SurfaceView cannot show
		// before this runs.
		videoView.mediaPlayer.setDisplay(holder);
	}
}
