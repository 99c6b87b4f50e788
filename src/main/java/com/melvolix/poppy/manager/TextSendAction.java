package com.melvolix.poppy.manager;

import com.melvolix.poppy.account.message.ImageAudioMessage;
import com.melvolix.poppy.lib.LogUtils;

class TextSendAction implements CommManager.AuthCallback
{
    final CommManager.SendCallback callback;
    final ImageAudioMessage message;
    final String tag;

    final CommManager manager;

    /**
     * The tag s is used only to label the debug log line.
     */
    TextSendAction(final CommManager manager, final ImageAudioMessage message, final String s, final CommManager.SendCallback imageSendCallback) {
        this.manager = manager;
        this.message = message;
        this.tag = s;
        this.callback = imageSendCallback;
    }

    @Override
    public void onAuthSuccess() {
        // onFailure follows a failed connection check or a thrown b.b.a.ag; onSuccess follows only
        // after manager.chat.a returns.
        try {
            final b.b.a.d.e packet = new b.b.a.d.e();
            packet.c(message.toJson());
            LogUtils.logDebug("CommManager", "-----" + this.tag + "---" + message.toJson());
            if (manager.connection.g()) {
                manager.chat.a(packet);
                callback.onSuccess();
            } else {
                LogUtils.logDebug("CommManager", "send failed, Not connected to server！");
                callback.onFailure();
            }
            // Clearing manager.chat here means the next send must set a new chat first.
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
