/*
 * Caps the invite message box at 140 characters. onTextChanged updates the counter as length/140,
 * for example "37/140". afterTextChanged reads the cursor and, when the text is longer than 140,
 * deletes one character and shows a limit toast.
 */
package com.melvolix.poppy;

import android.text.Editable;
import android.text.TextWatcher;

class CharLimitTextWatcher implements TextWatcher {
	final FriendInviteSendActivity activity;
	/**
	 * The sequence passed to beforeTextChanged. afterTextChanged checks its length to decide
	 * whether to trim.
	 */
	private CharSequence text;
	private int selectionStart;
	private int selectionEnd;
	CharLimitTextWatcher(FriendInviteSendActivity activity){
		this.activity = activity;
	}
	@Override
	public void beforeTextChanged(CharSequence charSequence, int start, int i1,int i2) {
		text = charSequence;
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		activity.contentSizeView.setText(s.length()+"/140");
	}

	@Override
	public void afterTextChanged(Editable editable) {
		selectionStart = activity.contentEdit.getSelectionStart();
		selectionEnd = activity.contentEdit.getSelectionEnd();
		if (text.length() > 140) {
			// Deletes from one before the selection start through the selection end. For example,
			// with the cursor at 141 and no selection, index 140 is removed: the last character
			// typed.
			editable.delete(selectionStart-1, selectionEnd);
			activity.showToast(activity.getString(R.string.friends_alert_limit_text));
		}
	}
}
