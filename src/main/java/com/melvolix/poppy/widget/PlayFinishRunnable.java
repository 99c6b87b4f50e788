/*
 * Runs on the handler's thread when playback completes and restores the idle state: an empty
 * progress bar, the play icon, the replay label, and the delete button re-enabled after being
 * disabled during playback.
 */
package com.melvolix.poppy.widget;

import com.melvolix.poppy.R;

class PlayFinishRunnable implements Runnable {

	@Override
	public void run() {
		owner.outer.progressBar.setProgress(0);
		owner.outer.playButton.setCompoundDrawablesWithIntrinsicBounds(
				null,
				owner.outer.getResources().getDrawable(
						R.drawable.ps_icon_voice_play_selector), null,
				null);
		owner.outer.stopPlay();
		owner.outer.playButton
				.setText(owner.outer.context.getString(R.string.ps_text_voice_replay));
		owner.outer.deleteButton.setEnabled(true);
	}

	final VoiceRecordView.PlayListener owner;

	PlayFinishRunnable(final VoiceRecordView.PlayListener playListener) {
		owner = playListener;
	}
}
