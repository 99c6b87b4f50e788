package com.melvolix.poppy.manager;

import com.melvolix.poppy.account.message.TextMessage;
import com.melvolix.poppy.lib.LogUtils;

class ChatSendAction implements CommManager.AuthCallback
{

    final TextMessage textMessage;
    final CommManager.SendCallback callback;
    final CommManager manager;

    ChatSendAction(final CommManager manager, final TextMessage textMessage, final CommManager.SendCallback textSendCallback) {
        this.manager = manager;
        this.textMessage = textMessage;
        this.callback = textSendCallback;
    }

    @Override
    public void onAuthSuccess() {
        // Logs the chat before the send, since it is set to null once the send has been tried.
        LogUtils.logDebug("CommManager", "chat == " + String.valueOf(manager.chat));
        try {
            final b.b.a.d.e packet = new b.b.a.d.e();
            packet.c(this.textMessage.toJson());
            if (manager.connection.g()) {
                // The packet goes through b.b.b.d.b_2.a before it is sent; keep this call ahead of
                // manager.chat.a.
                b.b.b.d.b_2.a(packet);

                manager.chat.a(packet);
                LogUtils.logDebug("CommManager", "[encodemessage] " + this.textMessage.toJson());
                callback.onSuccess();
            } else {
                LogUtils.logDebug("CommManager", "-----tMessage.encodeMessage()");
                LogUtils.logDebug("CommManager", "send failed, Not connected to server！");
                callback.onFailure();
            }
            // Cleared after success or failure alike, as in the other send actions.
            manager.chat = null;
        }

        catch (b.b.a.ag e) {

            manager.chat = null;
            e.printStackTrace();
            callback.onFailure();
        }
    }

    @Override
    public void onAuthFailure() {
        callback.onFailure();
    }
}
