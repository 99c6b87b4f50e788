/*
 * Starts playback as soon as the player is prepared, then calls resumeWatching on
 * LetterStageView's listener if one is set.
 */
package com.melvolix.poppy.widget;

import android.media.MediaPlayer;

class VideoPreparedListener implements MediaPlayer.OnPreparedListener {
	final LetterStageView videoView;

	VideoPreparedListener(LetterStageView videoView) {
		this.videoView = videoView;
	}

	@Override
	public void onPrepared(MediaPlayer arg0) {
		videoView.mediaPlayer.start();

		if (videoView.listener == null)
			return;
		videoView.listener.resumeWatching();
	}
}
