package com.melvolix.poppy.manager;

import android.content.Context;
import android.os.Build;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smackx.provider.DelayInformationProvider;

import com.melvolix.poppy.lib.LogUtils;

import java.io.File;

/**
 * Holds one static connection shared by every caller. getInstance keeps the first context it is
 * given.
 */
public class XmppConnectionManager {
    private Context context;
    private static XmppConnectionManager instance = null;
    private static volatile XMPPConnection connection = null;
    private static String host = "xmpp.example";
    private static int port = 15222;
    private static String domain = "xmpp.example";

    public static XmppConnectionManager getInstance(Context context) {
        if (instance == null) {
            instance = new XmppConnectionManager(context);
        }
        LogUtils.logDebug("XmppConnectionManager", "retrun connManager = " + instance);
        return instance;
    }

    private XmppConnectionManager(Context context) {
        this.context = context;
    }

    /**
     * Providers are registered on every call, but a new connection is built only when none is
     * stored or the stored one is not connected.
     */
    private void connect() {
        registerProviders(ProviderManager.getInstance());

        try {
            if (connection == null || !connection.isConnected()) {
                XMPPConnection.DEBUG_ENABLED = false;

                // 1,setup the basic xmpp connection configuration
                ConnectionConfiguration config = new ConnectionConfiguration(host, port);
                config.setReconnectionAllowed(true);
                config.setSendPresence(true);
                config.setServiceName(domain);
                config.setSASLAuthenticationEnabled(true);

                // 2,setup the ssl related configuration
                if (Build.VERSION.SDK_INT >= 14) {
                    // ICS. use embedded keystore
                    config.setTruststoreType("AndroidCAStore");
                    config.setTruststorePassword(null);
                    config.setTruststorePath(null);
                } else {
                    config.setTruststoreType("BKS");
                    // With no trustStore property set, this falls back to
                    // <java.home>/etc/security/cacerts.bks.
                    String path = System.getProperty("javax.net.ssl.trustStore");
                    if (path == null)
                        path = System.getProperty("java.home") + File.separator + "etc" + File.separator + "security" +
                                File.separator + "cacerts.bks";
                    config.setTruststorePath(path);
                }

                // connection is stored before connect() runs, so if connect() throws the object stays set.
                // XMPPException is printed; other exceptions are dropped.
                connection = new XMPPConnection(config);
                connection.connect();
            }
        } catch (XMPPException ex) {
            ex.printStackTrace();
        } catch (Exception ex) {
        }
    }

    /**
     * Synchronized so concurrent callers don't both run connect. connect is called when connection
     * is null or isConnected() returns false.
     */
    public synchronized XMPPConnection getConnection() {
        if (connection == null || !connection.isConnected()) {
            connect();
        }
        return connection;
    }

    public void disconnect() {
        if (connection != null) {
            connection.disconnect();
            // Cleared so the next getConnection builds a new connection.
            connection = null;
        }
    }

    public void registerProviders(ProviderManager pm) {
        pm.addExtensionProvider("x", "jabber:x:delay", new DelayInformationProvider());
    }
}
