/*
 * Click listener that closes the dialog held by its ProgressDialogHelper. The clicked view is
 * ignored.
 */
package com.melvolix.poppy.widget;

import android.view.View;

class ProgressCloseClickListener implements View.OnClickListener {
	final ProgressDialogHelper dialogHelper;

	ProgressCloseClickListener(ProgressDialogHelper dialogHelper) {
		this.dialogHelper = dialogHelper;
	}

	@Override
	public void onClick(View v) {
		// Dismisses through the helper, which skips a dialog no longer showing.
		dialogHelper.dismiss();
	}
}
