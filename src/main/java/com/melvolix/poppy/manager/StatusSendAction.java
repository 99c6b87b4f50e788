/*
 * Sends a ReceiptMessage as JSON on manager.chat once authenticated, without any callback. A
 * missing connection or an XMPPException is only logged, and failed authentication is ignored.
 */
package com.melvolix.poppy.manager;

import com.melvolix.poppy.account.message.ReceiptMessage;
import com.melvolix.poppy.lib.LogUtils;

import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Message;

class StatusSendAction implements CommManager.AuthCallback
{

    final ReceiptMessage status;
    final CommManager manager;

    StatusSendAction(final CommManager manager, final ReceiptMessage status) {
        this.manager = manager;
        this.status = status;
    }

    @Override
    public void onAuthenticated() {
        try {
            final Message packet = new Message();
            packet.setBody(this.status.toJson());
            // No delivery-receipt request is added to this packet.
            if (manager.connection.isConnected()) {
                manager.chat.sendMessage(packet);
                LogUtils.logDebug("CommManager", "-----" + this.status.toJson());
            } else {
                LogUtils.logDebug("CommManager", "send failed, Not connected to server！");
            }
            // Cleared only on this path; the catch below leaves manager.chat as it was.
            manager.chat =null;
        }
        catch (XMPPException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAuthFailed() {
    }
}
