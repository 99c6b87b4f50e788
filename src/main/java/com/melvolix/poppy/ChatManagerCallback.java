/*
 * Result callback that copies a fetched friend's avatar, nickname and signature into the stored
 * chat for that kid and writes the chat back. Errors are only logged and leave the chat untouched.
 */
package com.melvolix.poppy;

import java.util.Date;

import com.melvolix.image.ResultCallback;
import com.melvolix.poppy.model.Chat;
import com.melvolix.poppy.model.FriendInfo;
import com.melvolix.poppy.lib.LogUtils;

class ChatManagerCallback implements ResultCallback {
	final ChatFragment host;

	ChatManagerCallback(ChatFragment host) {
		this.host = host;
	}

	public void onSuccess(Object result) {
		FriendInfo friend = (FriendInfo) result;

		Chat chat = host.chatStore.getChat(friend.kid);
		chat.setAvatar(friend.avatar);
		chat.setNickname(friend.nickname);
		chat.setSignature(friend.signature);
		// Marks the chat READY and stamps it with the current time in epoch milliseconds before
		// the store writes it back.
		chat.setStatus(Chat.ChatStatus.READY);
		chat.setUpdateTime(new Date().getTime());
		host.chatStore.updateChat(chat);
	}

	public void onError(String result) {
		LogUtils.logDebug("ChatManager", "ERROR:" + result);
	}
}
