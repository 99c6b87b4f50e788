/*
 * Sends an AudioMessage once the manager reports authentication. The message's JSON becomes the
 * body of a Smack Message sent on manager.chat, and the outcome goes to the SendCallback; failed
 * authentication is reported as a send failure.
 */
package com.melvolix.poppy.manager;

import com.melvolix.poppy.account.message.AudioMessage;
import com.melvolix.poppy.lib.LogUtils;

import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Message;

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
    public void onAuthenticated() {
        // The callback gets onFailure if the connection check fails or XMPPException is thrown, and
        // onSuccess only after manager.chat.sendMessage returns.
        try {
            final Message packet = new Message();
            packet.setBody(this.message.toJson());
            // The body is built before the connection check, so toJson runs even when the send is
            // then refused.
            if (manager.connection.isConnected()) {
                LogUtils.logDebug("AudioSendAction", "[audio] == " + message.toJson().toString());
                manager.chat.sendMessage(packet);
                callback.onSuccess();
            } else {
                LogUtils.logDebug("CommManager", "send failed, Not connected to server！");
                callback.onFailure();
            }
            // manager.chat is cleared after every attempt, success or not, so the next send
            // depends on a chat being set on the manager again.
            manager.chat =null;
        }
        catch (XMPPException e) {
            manager.chat =null;
            e.printStackTrace();
            callback.onFailure();
        }
    }

    @Override
    public void onAuthFailed() {
        this.callback.onFailure();
    }
}
