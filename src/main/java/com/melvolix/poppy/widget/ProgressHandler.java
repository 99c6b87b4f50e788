/*
 * Handles message 1, which RecordTickTask sends once a second, on the handler's thread, turning
 * recordSeconds into progress and status text.
 */
package com.melvolix.poppy.widget;

import android.os.Handler;
import android.os.Message;

import com.melvolix.poppy.R;

class ProgressHandler extends Handler {

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			// 开始录音时，Handler获得该消息
			if (owner.recordSeconds >= 10) {
				// Ten seconds is the cap: recording and the tick timer stop, and the text shows
				// the limit plus the elapsed seconds.
				owner.stopRecord();
				owner.recordTimer.cancel();
				owner.stateText.setText(owner.context.getString(
						R.string.ps_text_voice_max,
						10)
						+ ","
						+ owner.context.getString(R.string.ps_text_voice_ed,
								owner.recordSeconds));
				owner.progressBar.setProgress(0);
			} else if (owner.recordSeconds >= 1) {
				// From 1 to 9 seconds the bar follows the count against the maximum of 10 set on
				// touch-down.
				owner.progressBar.setProgress(owner.recordSeconds);
				owner.stateText.setText(owner.context.getString(
						R.string.ps_text_voice_ed, owner.recordSeconds));
			} else {
				owner.progressBar.setProgress(0);
				owner.stateText.setText(owner.context.getString(
						R.string.ps_text_voice_max,
						10));
			}
			break;
		default:
			break;
		}
	}

	final VoiceRecordView owner;
	
	ProgressHandler(VoiceRecordView owner) {
		this.owner = owner;
	}
}
