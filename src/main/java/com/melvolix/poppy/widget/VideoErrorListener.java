/*
 * On a player error, tells LetterStageView's listener that watching was aborted, then clears it so
 * it is not notified again.
 */
package com.melvolix.poppy.widget;

import android.media.MediaPlayer;

class VideoErrorListener implements MediaPlayer.OnErrorListener {
	final LetterStageView videoView;

	VideoErrorListener(LetterStageView videoView) {
		this.videoView = videoView;
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		if (videoView.listener != null)
			videoView.listener.onWatchAborted();
		videoView.listener = null;
		// Returning true marks the error as handled, so MediaPlayer does not also call the
		// completion listener.
		return true;
	}
}
