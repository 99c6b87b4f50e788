package com.melvolix.poppy;

import android.content.DialogInterface;

class ReportDialogListener implements DialogInterface.OnClickListener {
	final FriendSpaceActivity activity;
	ReportDialogListener(FriendSpaceActivity activity){
		this.activity = activity;
	}
	@Override
	public void onClick(DialogInterface dialogInterface, int i) {
		activity.showLoading("正在举报，请稍候…");
		// Reports the shown friend by kid; the dialog button that was pressed is not checked.
		activity.friendManager.reportUser(activity.friend.kid, activity.new ReportCallback());
	}
}
