/*
 * Confirms clearing every conversation. It deletes all ChatModel and BaseMessage records, empties
 * the list adapter and then broadcasts the chat-update action.
 */
package com.melvolix.poppy;

import android.content.DialogInterface;
import android.content.Intent;

import com.melvolix.poppy.model.ChatModel;
import com.melvolix.poppy.account.message.BaseMessage;

class UpdateChatDialogClickListener implements DialogInterface.OnClickListener {
    final ChatFragment owner;

    UpdateChatDialogClickListener(ChatFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ChatModel.deleteAll();
        BaseMessage.deleteAll();
        owner.adapter.clear();
        // 删除对话之后, 发送广播告知数据变更
        Intent intent = new Intent("com.melvolix.poppy.UPDATE_CHAT_ACTION");
        // Broadcast only after the stored records and the visible list are both cleared, so
        // receivers see the empty state.
        owner.activity.sendBroadcast(intent);
    }
}
