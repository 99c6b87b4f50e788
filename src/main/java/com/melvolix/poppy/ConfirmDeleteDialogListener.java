/*
 * Confirms deleting one conversation from the chat list. It removes the stored conversation by id,
 * then deletes its messages by key for the signed-in user's kid. After that it drops the row from
 * the adapter and broadcasts the chat-update action.
 */
package com.melvolix.poppy;

import android.content.DialogInterface;
import android.content.Intent;

import com.melvolix.poppy.model.Chat;
import com.melvolix.poppy.model.ChatModel;
import com.melvolix.poppy.account.message.BaseMessage;

class ConfirmDeleteDialogListener implements DialogInterface.OnClickListener {
    final ChatFragment.ItemLongClickListener outer;
    final Long conversationId;
    final String key;
    final Chat item;

    ConfirmDeleteDialogListener(ChatFragment.ItemLongClickListener outer, Long conversationId, String key, Chat item) {
        this.outer = outer;
        this.conversationId = conversationId;
        this.key = key;
        this.item = item;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ChatModel.deleteById(conversationId);
        // Messages are deleted by the conversation key paired with the current user's kid, not by
        // the id used for the conversation record.
        BaseMessage.deleteConversation(key, outer.fragment.userInfo.kid);
        outer.fragment.adapter.remove(item);
        // 删除对话之后, 发送广播告知数据变更
        Intent intent = new Intent("com.melvolix.poppy.UPDATE_CHAT_ACTION");
        // The broadcast is sent last, after the stored data and the visible list have both been
        // updated.
        outer.fragment.activity.sendBroadcast(intent);
    }
}
