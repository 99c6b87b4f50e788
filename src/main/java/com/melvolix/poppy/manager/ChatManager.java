/*
 * Keeps chat rows in ChatModel and announces each change with a NEW_CHAT, UPDATE_CHAT or
 * DELETE_CHAT broadcast carrying the chat's kid. openChat handles an incoming message in one of
 * three ways. It refreshes an existing chat, creates an anonymous chat for a kid starting with
 * "#", or saves a NEW placeholder and asks FriendManager for the profile, which ChatCreateCallback
 * fills in later. createTempKid and stripTempKid build and undo those "#" kids, and
 * nextAnonymousName numbers anonymous chats through a counter kept in shared preferences.
 */
package com.melvolix.poppy.manager;

import android.content.Context;
import android.content.Intent;

import java.text.SimpleDateFormat;
import java.util.Date;

import com.melvolix.poppy.lib.ContextHolder;
import com.melvolix.poppy.lib.LogUtils;
import com.melvolix.poppy.lib.SharedPrefsHelper;
import com.melvolix.poppy.model.Chat;
import com.melvolix.poppy.model.ChatModel;
import com.melvolix.poppy.account.message.BaseMessage;

public class ChatManager extends ContextHolder {
    private FriendManager chatService;

    public ChatManager(Context context) {
        super(context);
        chatService = new FriendManager(context);
    }

    public synchronized void createChat(Chat chat) {
        LogUtils.logDebug("ChatManager", "create chat:" + chat.getNickname());
        ChatModel.save(chat);
        broadcastNewChat(chat);
    }

    public Chat getChat(String kid) {
        return ChatModel.findByKid(kid);
    }

    public synchronized void updateChat(Chat chat) {
        LogUtils.logDebug("ChatManager", "update chat:" + chat.getNickname());
        ChatModel.update(chat);
        broadcastChatUpdate(chat);
    }

    public void addMessage(String ckid, String mkid, String senderName, int messageType) {
        ChatModel.updateByKid(ckid, mkid, senderName, messageType);
        // broadcastChatUpdate sends nothing when no chat matches ckid.
        Chat chat = ChatManager.this.getChat(ckid);
        broadcastChatUpdate(chat);
    }

    public void deleteChat(Chat chat) {
        ChatModel.delete(chat);
        broadcastChatDelete(chat);
    }

    public synchronized void openChat(final String kid, final long mid) {
        LogUtils.logDebug("ChatManager", "create chat, kid:" + kid + ", mid:" + mid);

        Chat chat = getChat(kid);
        // For an existing chat, the badge is recounted from unread messages and the update time is
        // taken from the message with id mid.
        if (chat != null) {
            chat.setMid(mid);
            chat.setBadge(BaseMessage.countUnread(kid));
            BaseMessage message = BaseMessage.findById(mid);
            chat.setUpdateTime(message.getCreateTime());
            updateChat(chat);
        } else {
            // Kids made by createTempKid start with "#". Such chats get a generated name, an empty
            // avatar and gender -1, and go straight to READY with a NEW_CHAT broadcast.
            if (kid.startsWith("#")) {
                Chat chat_obj = new Chat();
                chat_obj.setKid(kid);
                chat_obj.setAvatar("");
                chat_obj.setBadge(1);
                chat_obj.setMid(mid);
                chat_obj.setNickname(nextAnonymousName());
                chat_obj.setGender(-1);
                chat_obj.setStatus(Chat.ChatStatus.READY);
                chat_obj.setUpdateTime(new Date().getTime());
                createChat(chat_obj);
            } else {
                chat = new Chat();
                chat.setKid(kid);
                chat.setBadge(1);
                chat.setMid(mid);
                chat.setStatus(Chat.ChatStatus.NEW);
                chat.setUpdateTime(new Date().getTime());
                // The chat is saved before the profile request and without a broadcast. This lets
                // ChatCreateCallback find it by kid, and that callback's updateChat sends the
                // broadcast.
                ChatModel.save(chat);
                chatService.getFriendInfo(kid, new ChatCreateCallback(this));
            }
        }
    }

    private void broadcastNewChat(Chat chat) {
        Intent intent = new Intent("com.melvolix.poppy.NEW_CHAT_ACTION");
        intent.putExtra("kid", chat.getKid());
        getContext().sendBroadcast(intent);
    }

    private void broadcastChatUpdate(Chat chat) {
        if (chat != null) {
            Intent intent = new Intent("com.melvolix.poppy.UPDATE_CHAT_ACTION");
            intent.putExtra("kid", chat.getKid());
            getContext().sendBroadcast(intent);
        }
    }

    private void broadcastChatDelete(Chat chat) {
        Intent intent = new Intent("com.melvolix.poppy.DELETE_CHAT_ACTION");
        intent.putExtra("kid", chat.getKid());
        getContext().sendBroadcast(intent);
    }

    // Temporary kid: "#" followed by the current date as ddyyyyMM, then the kid.
    public static String createTempKid(String kid) {
        SimpleDateFormat time_format = new SimpleDateFormat("ddyyyyMM");
        String pre_part = time_format.format(new Date());
        // Example: kid "abc" becomes "#", then eight date digits, then "abc", 12 characters in
        // all; stripTempKid cuts the first 9 back off.
        return String.format("#%s%s", pre_part, kid);
    }

    // Drops the "#" and the 8-character date prefix added by createTempKid.
    public static String stripTempKid(String tempKid) {
        // Only strings starting with "#" are cut; any other string is returned unchanged.
        return tempKid.startsWith("#") ? tempKid.substring(9) : tempKid;
    }

    public String nextAnonymousName() {
        // A stored value below 1, such as 0, is treated as 1. The next number is saved before
        // returning, so a stored 3 puts 3 in this name and saves 4.
        int count = SharedPrefsHelper.getIntPreference(getContext(), "anonymous_count");
        count = count >= 1 ? count : 1;
        SharedPrefsHelper.putIntPreference(getContext(), "anonymous_count", count + 1);
        return "神秘人" + count + "号";
    }
}
