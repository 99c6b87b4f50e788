/*
 * Sends a TextMessage after authentication and asks the peer for a delivery receipt. The body is
 * the message's JSON, sent on manager.chat only while manager.connection is connected. A lost
 * connection, an XMPPException or failed authentication each end in onFailure, and a returned send
 * ends in onSuccess.
 */
package com.melvolix.poppy.manager;

import com.melvolix.poppy.account.message.TextMessage;
import com.melvolix.poppy.lib.LogUtils;

import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.DefaultPacketExtension;
import org.jivesoftware.smack.packet.Message;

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
    public void onAuthenticated() {
        // Logs the current chat first, which shows whether the manager supplied one before this
        // send.
        LogUtils.logDebug("CommManager", "chat == " + String.valueOf(manager.chat));
        try {
            final Message packet = new Message();
            packet.setBody(this.textMessage.toJson());
            if (manager.connection.isConnected()) {
                // Asks for a delivery receipt (XEP-0184); added ahead of manager.chat.sendMessage.
                packet.addExtension(new DefaultPacketExtension("request", "urn:xmpp:receipts"));

                manager.chat.sendMessage(packet);
                LogUtils.logDebug("CommManager", "[encodemessage] " + this.textMessage.toJson());
                callback.onSuccess();
            } else {
                LogUtils.logDebug("CommManager", "-----tMessage.encodeMessage()");
                LogUtils.logDebug("CommManager", "send failed, Not connected to server！");
                callback.onFailure();
            }
            // manager.chat is cleared on both outcomes, so every send needs a fresh chat on the
            // manager.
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
