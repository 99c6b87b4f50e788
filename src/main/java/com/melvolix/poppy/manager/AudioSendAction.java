package com.melvolix.poppy.manager;

import com.melvolix.poppy.account.message.AudioMessage;
import com.melvolix.poppy.lib.LogUtils;

class AudioSendAction implements CommManager.AuthCallback
{

    final CommManager.SendCallback callback;
    final CommManager manager;
    final AudioMessage message;

    AudioSendAction(final CommManager manager, final AudioMessage message, final CommManager.SendCallback imageSendCallback) {
        this.manager = manager;
        this.message = message;
        this.callback = imageSendCallback;
    }

    @Override
    public void onAuthSuccess() {
        // The callback gets onFailure if the connection check fails or b.b.a.ag is thrown, and
        // onSuccess only after manager.chat.a returns.
        try {
            final b.b.a.d.e packet = new b.b.a.d.e();
            packet.c(this.message.toJson());
            if (manager.connection.g()) {
                LogUtils.logDebug("[audio] == " + message.toJson().toString());
                manager.chat.a(packet);
                callback.onSuccess();
            } else {
                LogUtils.logDebug("CommManager", "send failed, Not connected to server！");
                callback.onFailure();
            }
            // manager.chat is cleared after every attempt, so each later send needs a new chat set
            // first.
            manager.chat =null;
        }
        catch (b.b.a.ag e) {
            manager.chat =null;
            e.printStackTrace();
            callback.onFailure();
        }
    }

    @Override
    public void onAuthFailure() {
        this.callback.onFailure();
    }
}
