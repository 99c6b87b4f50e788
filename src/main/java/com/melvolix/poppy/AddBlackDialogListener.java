/*
 * Whatever button index arrives, shows the activity's loading indicator, then adds the friend's
 * kid to the blacklist through friendApi; the result goes to a new BlacklistCallback bound to the
 * activity.
 */
package com.melvolix.poppy;

import android.content.DialogInterface;

class AddBlackDialogListener implements DialogInterface.OnClickListener {
  final ChatConversationActivity activity;
  
  AddBlackDialogListener(ChatConversationActivity acivity) {
    this.activity = acivity;
  }
  
  public void onClick(DialogInterface dialog, int which) {
	activity.showLoading(activity.getString(R.string.friends_alert_addblack_info));
	activity.friendApi.addToBlackList(activity.friend.kid, activity.new BlacklistCallback());
  }
}
