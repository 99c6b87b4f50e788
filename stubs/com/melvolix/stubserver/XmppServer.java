/*
 * Does less than a full XMPP server as the protocol standard describes one: it offers no STARTTLS,
 * sends no stream errors, keeps no rosters, and ignores presence priority. An undirected presence
 * only marks the session available and releases kept messages; it is not broadcast to contacts,
 * and a closing session tells only its directed-presence targets that it is unavailable.
 */
package com.melvolix.stubserver;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stands in for the app's chat server (xmpp.example:15222), which can't be had. A small XMPP
 * server for the Smack client the app uses: stream without TLS, SASL PLAIN or the older
 * jabber:iq:auth, resource binding and session, an empty roster, routing of messages, presence
 * and iqs between connected users, and messages to users not online kept until they next send
 * their presence (marked with jabber:x:delay, which the app reads for the sending time). An
 * account is a user of the HTTP stand-in: the username is the kid and the password a token that
 * has a session for that kid (see CommManager.loginXmpp).
 */
final class XmppServer {
    static final String DOMAIN = "xmpp.example";

    /** A parsed XML element; children are Els or text Strings. */
    static final class El {
        final String name;
        final Map<String, String> attrs = new LinkedHashMap<String, String>();
        final List<Object> children = new ArrayList<Object>();

        El(String name) {
            this.name = name;
        }

        String attr(String key) {
            String v = attrs.get(key);
            return v == null ? "" : v;
        }

        El child(String childName) {
            for (Object c : children) {
                if (c instanceof El && ((El) c).name.equals(childName)) {
                    return (El) c;
                }
            }
            return null;
        }

        El add(El c) {
            children.add(c);
            return this;
        }

        String text() {
            StringBuilder sb = new StringBuilder();
            for (Object c : children) {
                if (c instanceof String) {
                    sb.append(c);
                }
            }
            return sb.toString();
        }

        String xml() {
            StringBuilder sb = new StringBuilder();
            write(sb);
            return sb.toString();
        }

        private void write(StringBuilder sb) {
            sb.append('<').append(name);
            for (Map.Entry<String, String> a : attrs.entrySet()) {
                sb.append(' ').append(a.getKey()).append("=\"").append(escape(a.getValue())).append('"');
            }
            if (children.isEmpty()) {
                sb.append("/>");
                return;
            }
            sb.append('>');
            for (Object c : children) {
                if (c instanceof El) {
                    ((El) c).write(sb);
                } else {
                    sb.append(escape((String) c));
                }
            }
            sb.append("</").append(name).append('>');
        }
    }

    private final Store store;
    private final InetAddress address;
    private final int port;
    private ServerSocket server;
    final List<Session> sessions = new CopyOnWriteArrayList<Session>();
    /** Messages kept for users who were offline, by username (kid). */
    final Map<String, List<El>> offline = new HashMap<String, List<El>>();

    XmppServer(Store store, InetAddress address, int port) {
        this.store = store;
        this.address = address;
        this.port = port;
    }

    void start() throws IOException {
        server = new ServerSocket(port, 50, address);
        Thread t = new Thread(() -> {
            while (!server.isClosed()) {
                try {
                    Socket s = server.accept();
                    Thread c = new Thread(new Session(s), "xmpp-session");
                    c.setDaemon(true);
                    c.start();
                } catch (IOException e) {
                    // closed
                }
            }
        }, "xmpp-accept");
        t.setDaemon(true);
        t.start();
    }

    void stop() {
        try {
            server.close();
        } catch (IOException e) {
            // already closed
        }
        for (Session s : sessions) {
            s.close();
        }
    }

    /** The usernames with at least one session that has sent its presence. */
    Set<String> onlineUsers() {
        Set<String> users = new LinkedHashSet<String>();
        for (Session s : sessions) {
            if (s.available) {
                users.add(s.user);
            }
        }
        return users;
    }

    final class Session implements Runnable {
        final Socket socket;
        final OutputStream out;
        String user;
        String resource;
        boolean available;
        final Set<String> directedTo = new LinkedHashSet<String>();

        Session(Socket socket) throws IOException {
            this.socket = socket;
            this.out = socket.getOutputStream();
        }

        String jid() {
            return user + "@" + DOMAIN + "/" + resource;
        }

        public void run() {
            try {
                XmlReader in = new XmlReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
                El e;
                while ((e = in.next()) != null) {
                    if (e.name.equals("stream:stream")) {
                        openStream();
                    } else if (e.name.equals("/stream:stream")) {
                        send("</stream:stream>");
                        break;
                    } else {
                        stanza(e);
                    }
                }
            } catch (IOException e) {
                // connection lost
            } finally {
                close();
            }
        }

        synchronized void send(String xml) {
            try {
                out.write(xml.getBytes(StandardCharsets.UTF_8));
                out.flush();
            } catch (IOException e) {
                close();
            }
        }

        void close() {
            boolean wasBound = sessions.remove(this);
            try {
                socket.close();
            } catch (IOException e) {
                // already closed
            }
            if (wasBound && available) {
                available = false;
                for (String to : directedTo) {
                    El p = new El("presence");
                    p.attrs.put("type", "unavailable");
                    p.attrs.put("to", to);
                    route(this, p);
                }
            }
        }

        private void openStream() {
            String features;
            if (user == null) {
                features = "<mechanisms xmlns=\"urn:ietf:params:xml:ns:xmpp-sasl\"><mechanism>PLAIN</mechanism></mechanisms>"
                        + "<auth xmlns=\"http://jabber.org/features/iq-auth\"/>";
            } else {
                features = "<bind xmlns=\"urn:ietf:params:xml:ns:xmpp-bind\"/>"
                        + "<session xmlns=\"urn:ietf:params:xml:ns:xmpp-session\"/>";
            }
            send("<?xml version=\"1.0\" encoding=\"UTF-8\"?><stream:stream xmlns=\"jabber:client\""
                    + " xmlns:stream=\"http://etherx.jabber.org/streams\" from=\"" + DOMAIN + "\" id=\""
                    + Long.toHexString(store.random.nextLong()) + "\" version=\"1.0\">"
                    + "<stream:features>" + features + "</stream:features>");
        }

        private void stanza(El e) {
            if (e.name.equals("auth")) {
                saslPlain(e);
            } else if (resource == null) {
                if (e.name.equals("iq")) {
                    iqBeforeBind(e);
                }
            } else if (e.name.equals("iq")) {
                iq(e);
            } else if (e.name.equals("message")) {
                route(this, e);
            } else if (e.name.equals("presence")) {
                presence(e);
            }
        }

        private void saslPlain(El e) {
            String[] parts;
            try {
                parts = new String(Base64.getDecoder().decode(e.text().trim()), StandardCharsets.UTF_8).split("\0", -1);
            } catch (IllegalArgumentException ex) {
                parts = new String[0];
            }
            // A PLAIN message is authzid, authcid and password separated by NUL bytes. Here the
            // authzid (parts[0]) is ignored and parts[1] alone becomes the user, where a standard
            // server would check that the authenticated user may act as that identity.
            if (user == null && parts.length == 3 && store.checkSession(parts[1], parts[2])) {
                user = parts[1];
                send("<success xmlns=\"urn:ietf:params:xml:ns:xmpp-sasl\"/>");
            } else {
                send("<failure xmlns=\"urn:ietf:params:xml:ns:xmpp-sasl\"><not-authorized/></failure>");
            }
        }

        /** Binding after SASL, or the whole login by jabber:iq:auth. */
        private void iqBeforeBind(El e) {
            El bind = e.child("bind");
            El query = e.child("query");
            if (user != null && bind != null && e.attr("type").equals("set")) {
                El res = bind.child("resource");
                bind(res == null || res.text().isEmpty() ? "smack" : res.text());
                El jid = new El("jid");
                jid.children.add(jid());
                El b = new El("bind");
                b.attrs.put("xmlns", "urn:ietf:params:xml:ns:xmpp-bind");
                reply(e, b.add(jid));
            } else if (query != null && query.attr("xmlns").equals("jabber:iq:auth")) {
                if (e.attr("type").equals("get")) {
                    El q = new El("query");
                    q.attrs.put("xmlns", "jabber:iq:auth");
                    q.add(new El("username")).add(new El("password")).add(new El("resource"));
                    reply(e, q);
                    return;
                }
                String name = textOf(query, "username");
                String password = textOf(query, "password");
                String res = textOf(query, "resource");
                if (store.checkSession(name, password) && !res.isEmpty()) {
                    user = name;
                    bind(res);
                    reply(e, null);
                } else {
                    error(e, "auth", "not-authorized");
                }
            } else if (e.attr("type").equals("get") || e.attr("type").equals("set")) {
                error(e, "auth", "not-authorized");
            }
        }

        /** A newer session with the same full JID replaces the older one. */
        private void bind(String res) {
            resource = res;
            for (Session s : sessions) {
                if (s.jid().equals(jid())) {
                    s.close();
                }
            }
            sessions.add(this);
        }

        private void iq(El e) {
            String to = e.attr("to");
            if (!to.isEmpty() && !to.equals(DOMAIN) && !to.equals(user + "@" + DOMAIN)) {
                route(this, e);
                return;
            }
            String type = e.attr("type");
            if (!type.equals("get") && !type.equals("set")) {
                return;
            }
            if (e.child("session") != null) {
                reply(e, null);
            } else if (e.child("query") != null && e.child("query").attr("xmlns").equals("jabber:iq:roster")) {
                El q = new El("query");
                q.attrs.put("xmlns", "jabber:iq:roster");
                // A roster get always answers an empty roster, and a set is acknowledged but
                // nothing is stored or pushed to other sessions. A standard server keeps the
                // user's roster and sends roster pushes.
                reply(e, type.equals("get") ? q : null);
            } else if (e.child("ping") != null) {
                reply(e, null);
            } else {
                error(e, "cancel", "service-unavailable");
            }
        }

        private void presence(El e) {
            String to = e.attr("to");
            if (!to.isEmpty()) {
                if (!e.attr("type").equals("unavailable")) {
                    directedTo.add(to);
                } else {
                    directedTo.remove(to);
                }
                route(this, e);
                return;
            }
            // Presence priority and the show/status children are not read at all. A standard
            // server would also broadcast this presence to subscribed contacts and send it their
            // presences in return.
            boolean wasAvailable = available;
            available = !e.attr("type").equals("unavailable");
            if (available && !wasAvailable) {
                List<El> kept;
                synchronized (offline) {
                    kept = offline.remove(user);
                }
                if (kept != null) {
                    for (El m : kept) {
                        send(m.xml());
                    }
                }
            }
        }

        private void reply(El e, El payload) {
            El r = new El("iq");
            r.attrs.put("type", "result");
            if (!e.attr("id").isEmpty()) {
                r.attrs.put("id", e.attr("id"));
            }
            if (resource != null) {
                r.attrs.put("to", jid());
            }
            if (payload != null) {
                r.add(payload);
            }
            send(r.xml());
        }

        void error(El e, String type, String condition) {
            El r = new El("iq");
            r.attrs.put("type", "error");
            if (!e.attr("id").isEmpty()) {
                r.attrs.put("id", e.attr("id"));
            }
            if (!e.attr("to").isEmpty()) {
                r.attrs.put("from", e.attr("to"));
            }
            El err = new El("error");
            err.attrs.put("type", type);
            El c = new El(condition);
            c.attrs.put("xmlns", "urn:ietf:params:xml:ns:xmpp-stanzas");
            send(r.add(err.add(c)).xml());
        }
    }

    /**
     * Delivers a stanza from a session to its "to": a full JID goes to that session, a bare one
     * to every session of the user that has sent its presence. A message for a user with no such
     * session is kept; an iq for one is answered with an error.
     */
    void route(Session from, El e) {
        String to = e.attr("to");
        int at = to.indexOf('@');
        if (at <= 0) {
            if (e.name.equals("iq")) {
                from.error(e, "cancel", "service-unavailable");
            }
            return;
        }
        String user = to.substring(0, at);
        int slash = to.indexOf('/');
        String res = slash < 0 ? null : to.substring(slash + 1);
        e.attrs.put("from", from.jid());
        String xml = e.xml();
        boolean delivered = false;
        for (Session s : sessions) {
            // A bare-JID message goes to every available session, whatever their priority. A
            // bare-JID iq is passed to the first available session, whereas a standard server
            // answers such an iq itself on the user's behalf. A message to a full JID whose
            // resource has no session is not handed to the user's other online sessions, as a
            // standard server would do; it is kept below for the next available presence.
            if (s.user.equals(user) && (res != null ? res.equals(s.resource) : s.available)) {
                s.send(xml);
                delivered = true;
                if (e.name.equals("iq")) {
                    break;
                }
            }
        }
        if (delivered) {
            return;
        }
        if (e.name.equals("message") && !e.attr("type").equals("error") && !e.attr("type").equals("groupchat")
                && store.user(user) != null) {
            SimpleDateFormat f = new SimpleDateFormat("yyyyMMdd'T'HH:mm:ss");
            f.setTimeZone(TimeZone.getTimeZone("UTC"));
            El delay = new El("x");
            delay.attrs.put("xmlns", "jabber:x:delay");
            delay.attrs.put("from", DOMAIN);
            delay.attrs.put("stamp", f.format(new Date(Store.now())));
            e.add(delay);
            synchronized (offline) {
                offline.computeIfAbsent(user, k -> new ArrayList<El>()).add(e);
            }
        } else if (e.name.equals("iq") && (e.attr("type").equals("get") || e.attr("type").equals("set"))) {
            from.error(e, "cancel", "service-unavailable");
        }
    }

    private static String textOf(El parent, String name) {
        El c = parent.child(name);
        return c == null ? "" : c.text();
    }

    static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /**
     * Reads a client's stream: each next() gives the stream's opening tag (as an element named
     * "stream:stream", also when the stream restarts after SASL), a whole top-level stanza, or
     * "/stream:stream" when the client ends the stream; null at the end of input.
     */
    static final class XmlReader {
        private final Reader in;

        XmlReader(Reader in) {
            this.in = in;
        }

        El next() throws IOException {
            while (true) {
                int c = read();
                if (c < 0) {
                    return null;
                }
                if (c != '<') {
                    continue;
                }
                El tag = tag();
                if (tag == null) {
                    continue;
                }
                if (tag.name.equals("stream:stream") || tag.name.startsWith("/")) {
                    return tag;
                }
                if (!tag.attrs.containsKey("/")) {
                    content(tag);
                }
                tag.attrs.remove("/");
                return tag;
            }
        }

        /** Reads children until the element's end tag. */
        private void content(El parent) throws IOException {
            StringBuilder text = new StringBuilder();
            while (true) {
                int c = read();
                if (c < 0) {
                    throw new IOException("end of stream inside <" + parent.name + ">");
                }
                if (c != '<') {
                    text.append((char) c);
                    continue;
                }
                if (text.length() > 0) {
                    parent.children.add(unescape(text.toString()));
                    text.setLength(0);
                }
                El tag = tag();
                if (tag == null) {
                    continue;
                }
                if (tag.name.startsWith("/")) {
                    return;
                }
                if (!tag.attrs.containsKey("/")) {
                    content(tag);
                }
                tag.attrs.remove("/");
                parent.children.add(tag);
            }
        }

        /** Reads a tag after '<'; null for declarations, comments and processing instructions. */
        private El tag() throws IOException {
            int c = read();
            if (c == '?' || c == '!') {
                while ((c = read()) >= 0 && c != '>') {
                    // skipped
                }
                return null;
            }
            StringBuilder name = new StringBuilder();
            while (c >= 0 && c != '>' && c != '/' && !Character.isWhitespace(c)) {
                name.append((char) c);
                c = read();
            }
            if (name.length() == 0 && c == '/') {
                name.append('/');
                while ((c = read()) >= 0 && c != '>') {
                    if (!Character.isWhitespace(c)) {
                        name.append((char) c);
                    }
                }
                return new El(name.toString());
            }
            El el = new El(name.toString());
            while (c >= 0 && c != '>') {
                if (c == '/') {
                    el.attrs.put("/", "");
                } else if (!Character.isWhitespace(c)) {
                    StringBuilder key = new StringBuilder();
                    while (c >= 0 && c != '=' && !Character.isWhitespace(c)) {
                        key.append((char) c);
                        c = read();
                    }
                    while (c >= 0 && c != '"' && c != '\'') {
                        c = read();
                    }
                    int quote = c;
                    StringBuilder value = new StringBuilder();
                    while ((c = read()) >= 0 && c != quote) {
                        value.append((char) c);
                    }
                    el.attrs.put(key.toString(), unescape(value.toString()));
                }
                c = read();
            }
            if (c < 0) {
                throw new IOException("end of stream inside a tag");
            }
            return el;
        }

        private int read() throws IOException {
            return in.read();
        }

        static String unescape(String s) {
            if (s.indexOf('&') < 0) {
                return s;
            }
            StringBuilder sb = new StringBuilder();
            int i = 0;
            while (i < s.length()) {
                char c = s.charAt(i);
                int semi = c == '&' ? s.indexOf(';', i) : -1;
                if (semi < 0) {
                    sb.append(c);
                    i++;
                    continue;
                }
                String ent = s.substring(i + 1, semi);
                switch (ent) {
                    case "lt":
                        sb.append('<');
                        break;
                    case "gt":
                        sb.append('>');
                        break;
                    case "amp":
                        sb.append('&');
                        break;
                    case "quot":
                        sb.append('"');
                        break;
                    case "apos":
                        sb.append('\'');
                        break;
                    default:
                        if (ent.startsWith("#x")) {
                            sb.appendCodePoint(Integer.parseInt(ent.substring(2), 16));
                        } else if (ent.startsWith("#")) {
                            sb.appendCodePoint(Integer.parseInt(ent.substring(1)));
                        } else {
                            sb.append('&').append(ent).append(';');
                        }
                }
                i = semi + 1;
            }
            return sb.toString();
        }
    }
}
