package com.melvolix.poppy.widget;

/**
 * Carries one recorder volume value onto the handler's thread for volumeView, when the voice
 * popup has one (its layout, ps_voice, has none).
 */
class VolumeUpdateRunnable implements Runnable {

	@Override
	public void run() {
		if (owner.outer.volumeView != null) {
			owner.outer.volumeView.setVolume(volume);
		}
	}

	final VoiceRecordView.RecordVolumeListener owner;
	final int volume;

	VolumeUpdateRunnable(final VoiceRecordView.RecordVolumeListener recordVolumeListener, int i) {
		volume = i;
		owner = recordVolumeListener;
	}
}
