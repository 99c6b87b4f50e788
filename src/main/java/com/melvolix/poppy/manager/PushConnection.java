/*
 * Watches a Smack connection and starts a daemon reconnection thread when the connection closes
 * with an error. The done flag is the shared stop signal: connectionClosed and stop() set it, an
 * error close clears it, and shouldReconnect reads it together with the live connection state. The
 * static instance is exposed through getInstance.
 */
package com.melvolix.poppy.manager;

import com.melvolix.poppy.lib.LogUtils;

import org.jivesoftware.smack.Connection;
import org.jivesoftware.smack.ConnectionListener;

import java.util.Random;

/**
 * Reconnects a connection that was closed on error. Loading the class registers a
 * ConnectionCallback, which builds one instance per new connection; stop() ends the reconnection.
 */
public class PushConnection implements ConnectionListener {
    /**
     * Read by getInstance; nothing in this class assigns it.
     */
    static PushConnection instance;
    static int remainingSeconds = 0;

    final Connection connection;
    /**
     * Fixed per instance in the range 5 to 15: nextInt(11) gives 0..10, plus 5.
     */
    final int baseDelay = new Random().nextInt(11) + 5;
    /**
     * volatile so writes from the connection's callbacks are seen by other threads that call
     * shouldReconnect.
     */
    private volatile boolean done = false;
    private Thread reconnectionThread;

    static {
        Connection.addConnectionCreationListener(new ConnectionCallback());
    }

    PushConnection(Connection connection) {
        this.connection = connection;
    }

    public static PushConnection getInstance() {
        return instance;
    }

    public void stop() {
        done = true;
    }

    boolean shouldReconnect() {
        return !done && !connection.isConnected();
    }

    void notifyCountdown(int seconds) {
        LogUtils.logDebug("ReconnectionManager", "reconnecting in " + seconds);
    }

    void notifyError(Exception e) {
        LogUtils.logDebug("ReconnectionManager", "reconnection failed: " + e);
    }

    private synchronized void reconnect() {
        // The alive check runs under the lock, so two error closes in a row start at most one
        // thread.
        if (shouldReconnect() && (reconnectionThread == null || !reconnectionThread.isAlive())) {
            reconnectionThread = new ReconnectionThread(this);
            // Daemon, so the thread does not keep the JVM alive.
            reconnectionThread.setDaemon(true);
            reconnectionThread.start();
        }
    }

    @Override
    public void connectionClosed() {
        // A normal close turns reconnection off.
        done = true;
    }

    @Override
    public void connectionClosedOnError(Exception e) {
        // An error close turns reconnection back on, even after an earlier stop().
        done = false;
        reconnect();
    }

    @Override
    public void reconnectingIn(int seconds) {
    }

    @Override
    public void reconnectionSuccessful() {
    }

    @Override
    public void reconnectionFailed(Exception e) {
    }
}
