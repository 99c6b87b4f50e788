/*
 * Runs on the Timer's thread once a second while the record button is held; it only bumps
 * recordSeconds and sends message 1, leaving view changes to ProgressHandler.
 */
package com.melvolix.poppy.widget;

import android.os.Message;

import java.util.TimerTask;

/**
 * 时间进度任务
 */
class RecordTickTask extends TimerTask {

	final VoiceRecordView.TouchListener owner;

	@Override
	public void run() {
		owner.outer.recordSeconds++;
		Message message = new Message();
		message.what = 1;
		owner.outer.handler.sendMessage(message);

	}

	RecordTickTask(final VoiceRecordView.TouchListener touchListener) {
		owner = touchListener;
	}
}
