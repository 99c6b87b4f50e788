/*
 * Smack MessageListener that hands each non-null incoming chat message to handleIncomingMessage on
 * the manager reached through the ChatListener; the Chat argument is ignored.
 */
package com.melvolix.poppy.manager;

import com.melvolix.poppy.lib.LogUtils;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.MessageListener;
import org.jivesoftware.smack.packet.Message;

class MessageReceiver implements MessageListener
{

    final CommManager.ChatListener receiver;

    MessageReceiver(final CommManager.ChatListener receiver) {
        this.receiver = receiver;
    }

    @Override
    public void processMessage(final Chat chat, final Message msg) {
        LogUtils.logDebug("MessageReceiver", "[Message] receiver success ... ");
        LogUtils.logDebug("MessageReceiver", "[Message] msg = " + msg);
        // A null message is only logged and never forwarded.
        if (msg != null) {
            this.receiver.manager.handleIncomingMessage(msg);
        }
    }
}
