package com.melvolix.poppy.widget;

/**
 * Carries one recorder volume value onto the handler's thread for volumeView.
 */
class VolumeUpdateRunnable implements Runnable {

	@Override
	public void run() {
		owner.outer.volumeView.setVolume(volume);
	}

	final VoiceRecordView.RecordVolumeListener owner;
	final int volume;

	VolumeUpdateRunnable(final VoiceRecordView.RecordVolumeListener recordVolumeListener, int i) {
		volume = i;
		owner = recordVolumeListener;
	}
}
