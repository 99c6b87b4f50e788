/*
 * Background thread that opens the XMPP connection for CommManager. A non-zero delay first removes
 * listeners, creates the connection storage if it is missing, disconnects and waits; in every case
 * manager.connection then takes storage.getConnection().
 */
package com.melvolix.poppy.manager;

import com.melvolix.poppy.lib.LogUtils;

class ConnectThread extends Thread
{
    final long delay;

    final CommManager manager;

    ConnectThread(final CommManager manager, final long delay) {
        this.manager = manager;
        this.delay = delay;
    }

    @Override
    public void run() {
        // With a delay of 0 the teardown is skipped, so manager.storage must already be set. A
        // delay of 3000 disconnects, waits three seconds, then reconnects.
        if (this.delay != 0) {
            manager.removeListeners();
            if (manager.storage == null) {
                manager.storage = XmppConnectionManager.getInstance(manager.context);
            }
            manager.storage.disconnect();
            try {
                Thread.sleep(delay);
            } catch (InterruptedException e) {
                // An interrupted sleep is only logged, and the connection is still fetched.
                e.printStackTrace();
            }
        }
        LogUtils.logDebug("CommManager", "[connManager] = " + String.valueOf(manager.storage));
        manager.connection = manager.storage.getConnection();
    }
}
