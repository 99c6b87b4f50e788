/*
 * Runs for each newly created Smack connection, replacing the shared PushConnection.instance with
 * a wrapper for it and registering that wrapper as the connection's listener.
 */
package com.melvolix.poppy.manager;

import org.jivesoftware.smack.Connection;
import org.jivesoftware.smack.ConnectionCreationListener;

final class ConnectionCallback implements ConnectionCreationListener {

    @Override
    public void connectionCreated(Connection connection) {
        PushConnection.instance = new PushConnection(connection);
        connection.addConnectionListener(PushConnection.instance);
    }
}
