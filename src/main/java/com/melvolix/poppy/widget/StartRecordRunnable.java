/*
 * Runnable that starts recording for a RecordButton. It notifies the listener, resets and shows
 * the status view, starts the recorder thread, stamps the start time, sets the recorder's flag and
 * calls ScreenUtils.performFeedback, in that order.
 */
package com.melvolix.poppy.widget;

import android.view.View;

import com.melvolix.poppy.lib.ScreenUtils;

// 点启动录音界面
class StartRecordRunnable implements Runnable {
	final RecordButton button;

	StartRecordRunnable(RecordButton button) {
		this.button = button;
	}

	@Override
	public void run() {
		if (this.button.recordListener != null)
			this.button.recordListener.onRecordStarted();

		this.button.statusView.resetWave();
		this.button.statusView.setVisibility(View.VISIBLE);
		this.button.statusView.showRecording();
		// A new Thread is made on each run, wrapping the same recorder.
		this.button.recordThread = new Thread(this.button.recorder);
		this.button.recordThread.start();

		// The start time is taken after the thread is already running.
		this.button.startTime = System.currentTimeMillis();

		this.button.recorder.setRecording(true);

		ScreenUtils.performFeedback(this.button);
	}
}
