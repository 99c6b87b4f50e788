/*
 * Sends an ImageAudioMessage after authentication and logs it under a caller-supplied tag. The
 * JSON body goes out on manager.chat only while manager.connection is connected, and manager.chat
 * is cleared afterwards on either outcome. Failed authentication reports onFailure.
 */
package com.melvolix.poppy.manager;

import com.melvolix.poppy.account.message.ImageAudioMessage;
import com.melvolix.poppy.lib.LogUtils;

import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Message;

class TextSendAction implements CommManager.AuthCallback
{
    final CommManager.SendCallback callback;
    final ImageAudioMessage message;
    /**
     * Label printed in the debug log before the body; it does not change what is sent.
     */
    final String tag;

    final CommManager manager;

    TextSendAction(final CommManager manager, final ImageAudioMessage message, final String s, final CommManager.SendCallback imageSendCallback) {
        this.manager = manager;
        this.message = message;
        this.tag = s;
        this.callback = imageSendCallback;
    }

    @Override
    public void onAuthenticated() {
        // onFailure follows a failed connection check or a thrown XMPPException; onSuccess follows only
        // after manager.chat.sendMessage returns.
        try {
            final Message packet = new Message();
            packet.setBody(message.toJson());
            LogUtils.logDebug("CommManager", "-----" + this.tag + "---" + message.toJson());
            if (manager.connection.isConnected()) {
                manager.chat.sendMessage(packet);
                callback.onSuccess();
            } else {
                LogUtils.logDebug("CommManager", "send failed, Not connected to server！");
                callback.onFailure();
            }
            // Cleared on both outcomes, so the next send needs a chat set on the manager again.
            manager.chat = null;
        }
        catch (XMPPException e) {
            manager.chat = null;
            e.printStackTrace();
            callback.onFailure();
        }
    }

    @Override
    public void onAuthFailed() {
        callback.onFailure();
    }
}
