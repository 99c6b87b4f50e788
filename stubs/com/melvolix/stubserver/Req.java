package com.melvolix.stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Part of the stand-in for the app's backend (see StubServer): one API request as the app sends
 * it. Parameters come from the query string and from a form-encoded or multipart body (the app's
 * ApiRequest puts token, dv, app_ver and kid into the body); multipart file parts go to files.
 */
final class Req {
    /** A file sent in a multipart body, or a file answered as is. */
    static final class Blob {
        final String type;
        final byte[] data;

        Blob(String type, byte[] data) {
            this.type = type;
            this.data = data;
        }
    }

    /** Thrown to answer with another status than the endpoint's own, e.g. 301 (forced logout). */
    static final class Refusal extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final Map<String, Object> answer;

        Refusal(int status, String message) {
            super(message);
            this.answer = Json.obj("status", status, "message", message);
        }
    }

    final String method;
    final String host;
    final String path;
    final Map<String, String> params = new HashMap<String, String>();
    final Map<String, Blob> files = new HashMap<String, Blob>();
    /** The request's body as sent (a JSON body is not read as parameters). */
    final byte[] body;
    final Store store;

    Req(HttpExchange ex, Store store) throws IOException {
        this.store = store;
        this.method = ex.getRequestMethod();
        String h = ex.getRequestHeaders().getFirst("Host");
        this.host = h == null ? "" : h.replaceFirst(":\\d+$", "").toLowerCase();
        this.path = ex.getRequestURI().getRawPath();
        parseForm(ex.getRequestURI().getRawQuery());
        body = readAll(ex.getRequestBody());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.toLowerCase().startsWith("multipart/")) {
            Matcher m = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
            if (m.find()) {
                parseMultipart(body, m.group(1));
            }
        } else if (body.length > 0 && (type == null || !type.toLowerCase().contains("json"))) {
            parseForm(new String(body, StandardCharsets.UTF_8));
        }
    }

    /** The parameter, or "" when it wasn't sent. */
    String p(String name) {
        String v = params.get(name);
        return v == null ? "" : v;
    }

    int i(String name) {
        try {
            return Integer.parseInt(p(name).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    long l(String name) {
        try {
            return Long.parseLong(p(name).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** The user whose session the request's token names, or null. */
    Store.User userOrNull() {
        return store.userOfToken(p("token"));
    }

    /**
     * The signed-in user. Without a session the answer is 301, which makes the app log out; a
     * user serving a ban is answered 203 with the ban's end, which opens the app's ban page.
     */
    Store.User user() {
        Store.User u = userOrNull();
        if (u == null) {
            throw new Refusal(301, "登录已失效，请重新登录");
        }
        if (u.prisonFinishTime > Store.now()) {
            Refusal r = new Refusal(203, "账号已被封禁");
            r.answer.put("prison_finish_time", u.prisonFinishTime);
            throw r;
        }
        return u;
    }

    /** A success answer (status 100) with the given fields. */
    static Map<String, Object> ok(Object... kv) {
        Map<String, Object> m = Json.obj("status", 100, "message", "ok");
        m.putAll(Json.obj(kv));
        return m;
    }

    /** A refusal the app shows as a message (status 101). */
    static Map<String, Object> fail(String message) {
        return Json.obj("status", 101, "message", message);
    }

    private void parseForm(String s) {
        if (s == null || s.isEmpty()) {
            return;
        }
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    private void parseMultipart(byte[] body, String boundary) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            start += 2;
            int next = indexOf(body, delim, start);
            int headEnd = indexOf(body, blank, start);
            if (next < 0 || headEnd < 0 || headEnd > next) {
                break;
            }
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, next - 2));
            String name = headerAttr(head, "name");
            String filename = headerAttr(head, "filename");
            if (name != null) {
                if (filename == null) {
                    params.put(name, new String(content, StandardCharsets.UTF_8));
                } else {
                    Matcher m = Pattern.compile("(?im)^Content-Type:\\s*(\\S+)").matcher(head);
                    files.put(name, new Blob(m.find() ? m.group(1) : "application/octet-stream", content));
                }
            }
            pos = next;
        }
    }

    private static String headerAttr(String head, String attr) {
        Matcher m = Pattern.compile("(?i)[;\\s]" + attr + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
