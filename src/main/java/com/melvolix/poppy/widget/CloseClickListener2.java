package com.melvolix.poppy.widget;

import android.view.View;

class CloseClickListener2 implements View.OnClickListener {
	final ProgressDialogHelper dialogHelper;

	CloseClickListener2(ProgressDialogHelper dialogHelper) {
		this.dialogHelper = dialogHelper;
	}

	@Override
	public void onClick(View v) {
		// Dismisses through the helper, which skips a dialog no longer showing.
		dialogHelper.dismiss();
	}
}
