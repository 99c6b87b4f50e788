/*
 * Sends an ImageMessage after authentication. Its JSON becomes a Smack Message body, sent on
 * manager.chat when manager.connection is connected. A returned send gives onSuccess; a lost
 * connection, an XMPPException or failed authentication each give onFailure.
 */
package com.melvolix.poppy.manager;

import com.melvolix.poppy.account.message.ImageMessage;
import com.melvolix.poppy.lib.LogUtils;

import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Message;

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
    public void onAuthenticated() {
        try {
            final Message packet = new Message();
            packet.setBody(this.message.toJson());
            if (manager.connection.isConnected()) {
                manager.chat.sendMessage(packet);
                callback.onSuccess();
            } else {
                LogUtils.logDebug("CommManager", "send failed, Not connected to server！");
                callback.onFailure();
            }
            // manager.chat is reset after every attempt, so each send needs the manager to set a
            // chat first.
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
        this.callback.onFailure();
    }
}
