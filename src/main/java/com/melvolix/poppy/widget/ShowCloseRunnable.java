/*
 * Delayed task from ProgressDialogHelper.show that reveals the close button only when the dialog
 * is still showing and autoClose is true.
 */
package com.melvolix.poppy.widget;

class ShowCloseRunnable implements Runnable {
	final ProgressDialogHelper dialogHelper;

	ShowCloseRunnable(ProgressDialogHelper dialogHelper) {
		this.dialogHelper = dialogHelper;
	}

	@Override
	public void run() {
		if (this.dialogHelper.dialog.isShowing() && this.dialogHelper.getAutoClose())
			this.dialogHelper.showCloseButton();
	}
}
