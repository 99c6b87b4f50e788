/*
 * Applies one playback progress value, in seconds from the player, to the progress bar on the
 * handler's thread.
 */
package com.melvolix.poppy.widget;

class ProgressUpdateRunnable implements Runnable {

	final int progress;

	@Override
	public void run() {
		owner.outer.progressBar.setProgress(progress);
	}

	final VoiceRecordView.PlayListener owner;

	ProgressUpdateRunnable(final VoiceRecordView.PlayListener playListener, int progress) {
		this.progress = progress;
		owner = playListener;
	}
}
