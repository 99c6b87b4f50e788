/*
 * Handles taps on a chat message view. Your own message opens your space, while another user's
 * opens that friend's space, built from the chat's kid, nickname and gender; kids starting with
 * "#" open nothing. The context must be an Activity. The final call runs whenever chat is
 * non-null, even when no space opens.
 */
package com.melvolix.poppy.widget;

import android.app.Activity;
import android.view.View;
import android.view.View.OnClickListener;

import com.melvolix.poppy.model.FriendInfo;
import com.melvolix.poppy.lib.IntentLauncher;

class ChatViewClickListener implements OnClickListener {
	
	final ChatMessageView owner;
	
	
	ChatViewClickListener(ChatMessageView owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		if (owner.chat == null) return;
		
		if (owner.mine) {
			IntentLauncher.openMySpace((Activity)owner.context);
		} else {
			if (!owner.chat.getKid().startsWith("#")) {
				FriendInfo friend = new FriendInfo();
				friend.kid = owner.chat.getKid();
				friend.nickname = owner.chat.getNickname();
				friend.gender = owner.chat.getGender();
				IntentLauncher.openFriendSpace((Activity)owner.context, friend);
			}
		}
		com.umeng.a.f.a(owner.context, "V4_Chat_Conversation_ToSpace");
	}
}
