package com.melvolix.stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stands in for the app's own backend, which can't be had: the HTTP(S) API under
 * /api/appsecure/*.php, /api/callback/ and /api/redirect/ on the .example hosts the app names
 * (ports 80 and 443), the help page /help/apphowto (Store.pages), and, through XmppServer, its
 * chat server xmpp.example:15222. Everything
 * is kept in memory (Store); the endpoints are grouped by area in the *Api classes.
 *
 * The app reaches it by name: the test JVM gets -Djdk.net.hosts.file=stubs/com/melvolix/stubserver/hosts
 * (every host at 127.0.0.1; the server binds where that file points) and -Djavax.net.ssl.trustStore=stubs/com/melvolix/stubserver/trust.jks
 * (password "stubserver") for the https hosts. The server's key is server.p12 beside it, found
 * from the working directory (the project root) or the property stubserver.keystore.
 *
 * In-process: StubServer.start() (idempotent) returns the Store. Alone, from the project root:
 * java -cp target/classes com.melvolix.stubserver.StubServer
 * The sign-in APIs the app calls directly (api.weibo.com, graph.qq.com) are mapped here too, so
 * nothing leaves the machine; OutsiteApi answers their friend lists, user lookups, QQ posts and
 * QQ avatars.
 * HotspotApi stands in for the Wi-Fi SDK's hotspot service and the partner app's download host,
 * UmengApi for Umeng's update check and feedback services.
 */
public final class StubServer {
    /** An endpoint answers a Map (written as JSON), a Req.Blob (written as is) or null (404). */
    interface Endpoint {
        Object call(Req r) throws IOException;
    }

    static final String KEYSTORE = "stubs/com/melvolix/stubserver/server.p12";
    static final String PASSWORD = "stubserver";

    /** Endpoints by name: "user_verify" for /api/appsecure/user_verify.php, or a path. */
    static final Map<String, Endpoint> API = new HashMap<String, Endpoint>();

    static {
        AccountApi.register(API);
        FriendApi.register(API);
        SpaceApi.register(API);
        DiscoverApi.register(API);
        MessageApi.register(API);
        OutsiteApi.register(API);
        HotspotApi.register(API);
        UmengApi.register(API);
        API.put("/files", r -> r.store.files.get(r.path.substring("/files/".length())));
        API.put("/help/apphowto", r -> r.store.pages.get(r.path));
    }

    /** While set, HTTP(S) connections are closed unanswered, as when the device has no network. */
    public static volatile boolean offline;

    private static Store store;
    private static HttpServer http;
    private static HttpsServer https;
    private static XmppServer xmpp;

    private StubServer() {
    }

    public static synchronized Store start() throws IOException {
        if (store != null) {
            return store;
        }
        Store s = new Store();
        InetAddress at = address();
        HttpServer h = HttpServer.create(new InetSocketAddress(at, 80), 0);
        HttpsServer hs = HttpsServer.create(new InetSocketAddress(at, 443), 0);
        hs.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        XmppServer x = new XmppServer(s, at, 15222);
        for (HttpServer server : new HttpServer[]{h, hs}) {
            server.createContext("/", StubServer::handle);
            server.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "stubserver-http");
                t.setDaemon(true);
                return t;
            }));
            server.start();
        }
        x.start();
        http = h;
        https = hs;
        xmpp = x;
        store = s;
        return s;
    }

    /**
     * The loopback address the hosts file names for the app's hosts (so that runs side by side can
     * each have their own, e.g. 127.0.0.2), else 127.0.0.1.
     */
    static InetAddress address() {
        try {
            InetAddress a = InetAddress.getByName("api.example");
            return a.isLoopbackAddress() ? a : InetAddress.getLoopbackAddress();
        } catch (UnknownHostException e) {
            return InetAddress.getLoopbackAddress();
        }
    }

    public static synchronized void stop() {
        if (store == null) {
            return;
        }
        http.stop(0);
        https.stop(0);
        xmpp.stop();
        store = null;
    }

    /** Whether the user has an XMPP session that has sent its presence. */
    public static boolean online(String kid) {
        XmppServer x = xmpp;
        return x != null && x.onlineUsers().contains(kid);
    }

    /** The state of the running server, or null when it is not started. */
    public static synchronized Store store() {
        return store;
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("stub server: http :80, https :443, xmpp :15222 on " + address().getHostAddress());
        Thread.currentThread().join();
    }

    private static SSLContext sslContext() throws IOException {
        try (InputStream in = new FileInputStream(System.getProperty("stubserver.keystore", KEYSTORE))) {
            KeyStore ks = KeyStore.getInstance("PKCS12");
            ks.load(in, PASSWORD.toCharArray());
            KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
            kmf.init(ks, PASSWORD.toCharArray());
            SSLContext ctx = SSLContext.getInstance("TLS", "SunJSSE");
            ctx.init(kmf.getKeyManagers(), null, null);
            return ctx;
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    private static void handle(HttpExchange ex) throws IOException {
        if (offline) {
            ex.close();
            return;
        }
        Store s = store;
        Object answer = null;
        try {
            Req r = new Req(ex, s);
            Endpoint e = API.get(route(r));
            if (e != null && s != null) {
                synchronized (s) {
                    answer = e.call(r);
                }
            }
        } catch (Req.Refusal refusal) {
            answer = refusal.answer;
        } catch (RuntimeException e) {
            e.printStackTrace();
            ex.sendResponseHeaders(500, -1);
            ex.close();
            return;
        }
        byte[] body;
        String type;
        if (answer instanceof Req.Blob) {
            body = ((Req.Blob) answer).data;
            type = ((Req.Blob) answer).type;
        } else if (answer instanceof String) {
            body = ((String) answer).getBytes(StandardCharsets.UTF_8);
            type = "text/html; charset=utf-8";
        } else if (answer != null) {
            body = Json.write(answer).getBytes(StandardCharsets.UTF_8);
            type = "application/json; charset=utf-8";
        } else {
            ex.sendResponseHeaders(404, -1);
            ex.close();
            return;
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /** "name" for /api/appsecure/name.php; the path itself for anything else. */
    private static String route(Req r) {
        String p = r.path;
        if (p.startsWith("/api/appsecure/") && p.endsWith(".php")) {
            return p.substring("/api/appsecure/".length(), p.length() - 4);
        }
        if (p.startsWith("/files/")) {
            return "/files";
        }
        if (p.startsWith("/qzapp/")) {
            return "/qzapp";
        }
        return p.endsWith("/") && p.length() > 1 ? p.substring(0, p.length() - 1) : p;
    }
}
