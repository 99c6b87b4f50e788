/*
 * Runnable that carries a volume level from the recorder callback to the RecordButton's status
 * view, then runs the button's timeout check each time.
 */
package com.melvolix.poppy.widget;

class SetVolumeRunnable implements Runnable {
	final RecordButton.RecorderCallback owner;

	final int volume;

	SetVolumeRunnable(RecordButton.RecorderCallback owner, int volume) {
		this.owner = owner;
		this.volume = volume;
	}

	@Override
	public void run() {
		this.owner.recordButton.statusView.setVolume(this.volume);
		this.owner.recordButton.checkTimeout();
	}
}
