package com.melvolix.poppy;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

class InputTextWatcher implements TextWatcher {
	final ChatConversationActivity activity;

	InputTextWatcher(ChatConversationActivity activity) {
		this.activity = activity;
	}

	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	/**
	 * Non-empty text shows Send, hides the keyboard toggle, clears the rotations and hides the
	 * tools box. Empty text swaps the buttons back.
	 */
	public void afterTextChanged(Editable s) {
		if (s.length() > 0) {
			activity.sendButton.setVisibility(View.VISIBLE);
			activity.switchButton.setVisibility(View.GONE);
			activity.switchButton.clearAnimation();
			activity.switchVoiceButton.clearAnimation();
			activity.toolsBox.dismiss();
		} else {
			activity.sendButton.setVisibility(View.GONE);
			activity.switchButton.setVisibility(View.VISIBLE);
		}
	}
}
