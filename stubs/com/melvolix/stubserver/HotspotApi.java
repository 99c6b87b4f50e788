package com.melvolix.stubserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Stands in for the two outside servers the Wi-Fi float SDK (com.garlevel.wifisdk) calls, which
 * can't be had: the hotspot service (POST http://api.hotspot-service.example/wifi/hotspots/any
 * ?appId=&sign= with a JSON array of the visible hotspots {bssid, capabilities, level, ssid}) and
 * the partner app's download (https://downloads.example/sdk/app.apk). Served by StubServer.
 * The sign is the lowercase hex MD5 of the sorted appId and bssids (the service issued no app
 * keys); a wrong sign is answered Success false. Count is how many of the hotspots sent the
 * service knows as free (Store.freeHotspots). Written from HttpDownloader, StatusPollTask,
 * ValidateTask and DownloadTask.
 */
final class HotspotApi {
    private static final Pattern BSSID = Pattern.compile("\"bssid\"\\s*:\\s*\"([^\"]*)\"");

    private HotspotApi() {
    }

    static void register(Map<String, StubServer.Endpoint> api) {
        api.put("/wifi/hotspots/any", HotspotApi::any);
        api.put("/sdk/app.apk", r -> new Req.Blob("application/vnd.android.package-archive", r.store.partnerApk));
    }

    static Object any(Req r) {
        List<String> signed = new ArrayList<String>();
        signed.add(r.p("appId"));
        int free = 0;
        Matcher m = BSSID.matcher(new String(r.body, StandardCharsets.UTF_8));
        while (m.find()) {
            signed.add(m.group(1));
            if (r.store.freeHotspots.contains(m.group(1))) {
                free++;
            }
        }
        Collections.sort(signed);
        boolean ok = md5(String.join("", signed)).equals(r.p("sign"));
        return Json.obj("Success", ok, "Data", Json.obj("Count", ok ? free : 0));
    }

    private static String md5(String s) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The partner app's package: a zip holding a manifest entry of 16 KB, made once from a fixed seed. */
    static byte[] partnerApk() {
        byte[] manifest = new byte[16 * 1024];
        new Random(250).nextBytes(manifest);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
            zip.write(manifest);
            zip.closeEntry();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }
}
