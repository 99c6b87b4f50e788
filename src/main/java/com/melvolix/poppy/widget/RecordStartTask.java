/*
 * Posted 500 ms after touch-down; if it runs before release, it starts the recorder on its own
 * thread, flags it as recording and vibrates even when haptic feedback is turned off.
 */
package com.melvolix.poppy.widget;

import android.view.HapticFeedbackConstants;

class RecordStartTask implements Runnable {

	final VoiceRecordView owner;

	RecordStartTask(VoiceRecordView voiceRecordView) {
		owner = voiceRecordView;
	}

	@Override
	public void run() {
		owner.recordThread = new Thread(owner.recorder);
		owner.recordThread.start();
		owner.recorder.setRecording(true);
		owner.recordButton.performHapticFeedback(
				HapticFeedbackConstants.VIRTUAL_KEY,
				HapticFeedbackConstants.FLAG_IGNORE_VIEW_SETTING
						| HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
	}
}
