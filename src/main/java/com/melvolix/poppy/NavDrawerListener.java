/*
 * Popup callback that refreshes the relation row and the anonymity row each time the navigation
 * drawer opens, using the activity's current friend and anonymous flag. Both show and dismiss are
 * logged under activity.className.
 */
package com.melvolix.poppy;

import com.melvolix.poppy.lib.LogUtils;
import com.melvolix.poppy.widget.DropDownPopup;

class NavDrawerListener implements DropDownPopup.PopupCallback {
	final ChatConversationActivity activity;

	NavDrawerListener(ChatConversationActivity activity) {
		this.activity = activity;
	}

	public void onShow() {
		LogUtils.logDebug(activity.className, "navdrawer show");

		// 初始化relations
		if (activity.friend != null) {
			if (activity.friend.relation == 1) {
				activity.relationsIcon
						.setImageResource(R.drawable.general_icon_menu_relation_stranger);
				activity.relationsText.setText(activity
						.getString(R.string.friends_button_alert_follow));
			} else if (activity.friend.relation == 2) {
				activity.relationsIcon
						.setImageResource(R.drawable.general_icon_menu_relation_myfollowing);
				activity.relationsText.setText(activity
						.getString(R.string.friends_button_alert_unfollow));
			} else if (activity.friend.relation == 3) {
				activity.relationsIcon
						.setImageResource(R.drawable.general_icon_menu_relation_myfans);
				activity.relationsText.setText(activity
						.getString(R.string.friends_button_alert_follow));
			} else if (activity.friend.relation == 4) {
				activity.relationsIcon
						.setImageResource(R.drawable.general_icon_menu_relation_friend);
				activity.relationsText.setText(activity
						.getString(R.string.friends_button_alert_unfollow));
			} else {
				activity.relationsIcon
						.setImageResource(R.drawable.general_icon_menu_relation_stranger);
				activity.relationsText.setText(activity
						.getString(R.string.friends_button_alert_follow));
			}
		} else {
			// Without a friend record, the row falls back to the stranger icon and the follow
			// label.
			activity.relationsIcon
					.setImageResource(R.drawable.general_icon_menu_relation_stranger);
			activity.relationsText.setText(activity
					.getString(R.string.friends_button_alert_follow));
		}

		// 匿名初始化
		if (activity.anonymous == true) {
			activity.anonymousText.setText("匿名");
			activity.anonymousIcon.setImageResource(R.drawable.ps_icon_anonymous);
		}else{
			activity.anonymousText.setText("非匿名");
			activity.anonymousIcon.setImageResource(R.drawable.ps_icon_non_anonymous);
		}
	}

	public void onDismiss() {
		LogUtils.logDebug(activity.className, "navdrawer hide");
	}
}
