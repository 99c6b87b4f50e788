/*
 * Whatever button index arrives, shows the activity's loading indicator, then reports the friend's
 * kid through friendApi; the result goes to a new AccusationCallback bound to the activity.
 */
package com.melvolix.poppy;

import android.content.DialogInterface;

class AccusationDialogListener implements DialogInterface.OnClickListener {
  final ChatConversationActivity activity;
  
  AccusationDialogListener(ChatConversationActivity acivity) {
    this.activity = acivity;
  }
  
  public void onClick(DialogInterface dialog, int which) {
	activity.showLoading(activity.getString(R.string.friends_alert_accusation_info));
	activity.friendApi.reportUser(activity.friend.kid, activity.new AccusationCallback());
  }
}
