package com.melvolix.poppy.manager;

import com.melvolix.poppy.account.message.ImageMessage;
import com.melvolix.poppy.lib.LogUtils;

class SendAction implements CommManager.AuthCallback
{

    final CommManager.SendCallback callback;
    final CommManager manager;
    final ImageMessage message;

    SendAction(final CommManager manager, final ImageMessage message, final CommManager.SendCallback imageSendCallback) {
        this.manager = manager;
        this.message = message;
        this.callback = imageSendCallback;
    }

    @Override
    public void onAuthSuccess() {
        // Same flow as the audio send, without logging the message.
        try {
            final b.b.a.d.e packet = new b.b.a.d.e();
            packet.c(this.message.toJson());
            if (manager.connection.g()) {
                manager.chat.a(packet);
                callback.onSuccess();
            } else {
                LogUtils.logDebug("CommManager", "send failed, Not connected to server！");
                callback.onFailure();
            }
            // Cleared on both paths, so a chat is never reused after a send attempt.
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
        this.callback.onFailure();
    }
}
