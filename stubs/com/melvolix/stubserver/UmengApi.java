package com.melvolix.stubserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stands in for Umeng's update and feedback services, which the SDK stand-ins call on
 * http://service.example (com.umeng.update.c_2 and com.umeng.fb.k): the latest version of the app
 * that the operator published (Store.latestVersion*, none until set), and each device's feedback
 * thread (Store.feedback), the texts it sent and the replies the operator added. Served by
 * StubServer; written from those stand-ins.
 */
final class UmengApi {
    private UmengApi() {
    }

    static void register(Map<String, StubServer.Endpoint> api) {
        api.put("/umeng/update", r -> Json.obj("version_code", r.store.latestVersionCode,
                "version", r.store.latestVersionName, "notes", r.store.latestVersionNotes, "url", r.store.latestVersionUrl));
        api.put("/umeng/feedback", UmengApi::feedback);
    }

    /** Keeps the text sent (a sync sends none) in the device's thread; answers the thread, oldest first. */
    static Object feedback(Req r) {
        if (r.p("device_id").isEmpty()) {
            return null;
        }
        List<String[]> thread = r.store.feedback.computeIfAbsent(r.p("device_id"), d -> new ArrayList<String[]>());
        if (r.params.containsKey("content")) {
            thread.add(new String[]{"user", r.p("content")});
        }
        List<Object> items = new ArrayList<Object>();
        for (String[] item : thread) {
            items.add(Json.obj("type", item[0], "content", item[1]));
        }
        return Json.obj("thread", items);
    }
}
