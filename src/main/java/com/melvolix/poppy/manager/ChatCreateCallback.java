/*
 * Finishes a chat that ChatManager.openChat saved with NEW status. On success it looks the chat up
 * by the friend's kid, copies the avatar, nickname and gender, marks it READY and saves it through
 * updateChat, which broadcasts the change. Errors are only logged.
 */
package com.melvolix.poppy.manager;

import com.melvolix.image.ResultCallback;
import com.melvolix.poppy.lib.LogUtils;
import com.melvolix.poppy.model.Chat;
import com.melvolix.poppy.model.FriendInfo;

class ChatCreateCallback implements ResultCallback {
    final ChatManager chatManager;

    ChatCreateCallback(ChatManager chatManager) {
        this.chatManager = chatManager;
    }

    @Override
    public void onSuccess(Object result) {
        FriendInfo friend = (FriendInfo) result;
        synchronized (friend) {
            Chat chat = this.chatManager.getChat(friend.kid);
            chat.setAvatar(friend.avatar);
            chat.setNickname(friend.nickname);
            chat.setGender(friend.gender);
            chat.setStatus(Chat.ChatStatus.READY);
            this.chatManager.updateChat(chat);
        }
    }

    @Override
    public void onError(String message) {
        LogUtils.logDebug("ChatManager", "ERROR:" + message);
    }
}
