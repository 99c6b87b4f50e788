/*
 * When playback ends, tells LetterStageView's listener that watching stopped, then clears it so a
 * later completion or error callback finds no listener to notify.
 */
package com.melvolix.poppy.widget;

import android.media.MediaPlayer;

class VideoCompletionListener implements MediaPlayer.OnCompletionListener {
	final LetterStageView videoView;

	VideoCompletionListener(LetterStageView videoView) {
		this.videoView = videoView;
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		if (videoView.listener != null)
			videoView.listener.onWatchStopped();
		videoView.listener = null;
	}
}
