/*
 * Logs in each XMPP connection that Smack creates. When connecting is disabled it first stops
 * PushConnection on a new thread, but the login below still runs. It attaches the manager's
 * connection and chat listeners only while both are unset, then calls loginXmpp.
 */
package com.melvolix.poppy.manager;

import org.jivesoftware.smack.Connection;
import org.jivesoftware.smack.ConnectionCreationListener;
import org.jivesoftware.smack.XMPPException;

import com.melvolix.poppy.lib.LogUtils;

/**
 * Registered through Connection.addConnectionCreationListener in connect(). It attaches listeners
 * once, then logs in.
 */
class LoginListener implements ConnectionCreationListener {
    final CommManager manager;

    LoginListener(CommManager commManager) {
        manager = commManager;
    }

    @Override
    public void connectionCreated(Connection connection) {

        try {
            if (!manager.connectionEnabled) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        manager.stopService();
                    }
                }).start();
            }

            // Both fields must be null, so one pair is attached per connection until
            // removeListeners clears them.
            if(manager.chatListener == null &&
                    manager.connectionListener == null) {
                manager.connectionListener = manager.new ConnectionEventListener();
                connection.addConnectionListener(manager.connectionListener);
                LogUtils.logDebug("LoginListener", "[XmppConn] set listener success...");

                manager.chatListener = manager.new ChatListener();
                connection.getChatManager().addChatListener(manager.chatListener);
                LogUtils.logDebug("LoginListener", "[XmppConn] add chatListener success..." + connection.isConnected());
            }

            LogUtils.logDebug(CommManager.TAG,
                    "conn [before login] = "+connection.isConnected());
            manager.loginXmpp(connection);

        } catch (XMPPException e) {
            LogUtils.logDebug("LoginListener", "[XmppConn] login failed ...");
            e.printStackTrace();
        } catch (Exception e) {
        }
    }
}
