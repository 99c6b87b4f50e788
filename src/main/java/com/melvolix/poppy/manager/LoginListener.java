package com.melvolix.poppy.manager;

import b.b.a.h_2;

import com.melvolix.poppy.lib.LogUtils;

/**
 * Registered through h_2.a in connect(). It attaches listeners once, then logs in.
 */
class LoginListener implements b.b.a.j {
    final CommManager manager;

    LoginListener(CommManager commManager) {
        manager = commManager;
    }

    @Override
    public void a(h_2 connection) {

        try {
            // stopService runs on a new thread, but the login below is still attempted.
            if (!manager.connectionEnabled) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        manager.stopService();
                    }
                }).start();
            }

            // The listeners are registered only when both are null; removeListeners resets them so
            // a later connection gets fresh ones.
            if(manager.chatListener == null &&
                    manager.connectionListener == null) {
                manager.connectionListener = manager.new ConnectionEventListener();
                connection.a(manager.connectionListener);
                LogUtils.logDebug("[XmppConn] set listener success...");

                manager.chatListener = manager.new ChatListener();
                connection.l().a(manager.chatListener);
                LogUtils.logDebug( "[XmppConn] add chatListener success..." + connection.g());
            }

            LogUtils.logDebug(CommManager.TAG,
                    "conn [before login] = "+connection.g());
            manager.loginXmpp(connection);

        } catch (b.b.a.ag e) {
            LogUtils.logDebug("[XmppConn] login failed ...");
            e.printStackTrace();
        } catch (Exception e) {
        }
    }
}
