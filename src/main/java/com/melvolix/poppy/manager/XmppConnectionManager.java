package com.melvolix.poppy.manager;

import android.content.Context;
import android.os.Build;

import b.b.a.af;
import b.b.a.ag;
import b.b.a.i_2;
import b.b.a.f.c_2;
import b.b.b.c.a_2;

import com.melvolix.poppy.lib.LogUtils;

import java.io.File;

/**
 * Holds one static connection shared by every caller. getInstance keeps the first context it is
 * given.
 */
public class XmppConnectionManager {
    private Context context;
    private static XmppConnectionManager instance = null;
    private static volatile af connection = null;
    private static String host = "xmpp.example";
    private static int port = 15222;
    private static String domain = "xmpp.example";

    public static XmppConnectionManager getInstance(Context context) {
        if (instance == null) {
            instance = new XmppConnectionManager(context);
        }
        LogUtils.logDebug("retrun connManager = " + instance);
        return instance;
    }

    private XmppConnectionManager(Context context) {
        this.context = context;
    }

    /**
     * Providers are registered on every call, but a new connection is built only when none is
     * stored.
     */
    private void connect() {
        registerProviders(c_2.a());

        try {
            if (connection == null) {
                af.b_4 = false;

                // 1,setup the basic xmpp connection configuration
                i_2 config = new i_2(host, port);
                config.c(true);
                config.d(true);
                config.a(domain);
                config.b(true);

                // 2,setup the ssl related configuration
                if (Build.VERSION.SDK_INT >= 14) {
                    // ICS. use embedded keystore
                    config.c("AndroidCAStore");
                    config.d(null);
                    config.b(null);
                } else {
                    config.c("BKS");
                    // With no trustStore property set, this falls back to
                    // <java.home>/etc/security/cacerts.bks.
                    String path = System.getProperty("javax.net.ssl.trustStore");
                    if (path == null)
                        path = System.getProperty("java.home") + File.separator + "etc" + File.separator + "security" +
                                File.separator + "cacerts.bks";
                    config.b(path);
                }

                // connection is stored before j() runs, so if j() throws the object stays set. ag
                // is printed; other exceptions are dropped.
                connection = new af(config);
                connection.j();
            }
        } catch (ag ex) {
            ex.printStackTrace();
        } catch (Exception ex) {
        }
    }

    /**
     * Synchronized so concurrent callers don't both run connect. connect is called when connection
     * is null or g() returns false.
     */
    public synchronized af getConnection() {
        if (connection == null || !connection.g()) {
            connect();
        }
        return connection;
    }

    public void disconnect() {
        if (connection != null) {
            connection.n();
            // Cleared so the next getConnection builds a new connection.
            connection = null;
        }
    }

    public void registerProviders(c_2 pm) {
        pm.a("x", "jabber:x:delay", new a_2());
    }
}
