package com.melvolix.poppy.manager;

import com.melvolix.poppy.lib.LogUtils;

class MessageReceiver implements b.b.a.l
{

    final CommManager.ChatListener receiver;

    MessageReceiver(final CommManager.ChatListener receiver) {
        this.receiver = receiver;
    }

    /**
     * A null msg is ignored; any other message goes to the manager behind the listener.
     */
    @Override
    public void a(final b.b.a.c_2 chat, final b.b.a.d.e msg) {
        LogUtils.logDebug("[Message] receiver success ... ");
        LogUtils.logDebug("[Message] msg = " + msg);
        if (msg != null) {
            this.receiver.manager.handleIncomingMessage(msg);
        }
    }
}
