package com.melvolix.poppy;

import android.content.DialogInterface;

class ReportDialogListener implements DialogInterface.OnClickListener {
	final FriendSpaceActivity activity;
	ReportDialogListener(FriendSpaceActivity activity){
		this.activity = activity;
	}
	@Override
	public void onClick(DialogInterface dialogInterface, int i) {
		activity.showProgress("正在举报，请稍候…");
		// Reports the shown friend by id; the dialog button that was pressed is not checked.
		activity.friendActionManager.report(activity.friend.id, activity.new ReportCallback());
	}
}
