package com.melvolix.stubserver;

import java.util.Map;

/**
 * Part of the stand-in for the app's backend (see StubServer): the media of chat messages. The
 * app uploads a message's picture, voice or video here (send_message, to friends; or
 * send_message_outsite, shared as a link outside the app), sends the oid over XMPP, and the
 * receiver fetches the media by oid. Also the pages behind the shared links (/api/redirect/,
 * which opens the app's poppy://source/... link), the sign-in callback (/api/callback/) and
 * Weibo's status API, where such a link is posted.
 * Written from SendHelper, MessageImageLoader, ChatMessageImage and ChatOutsiteMessageActivity.
 */
final class MessageApi {
    private MessageApi() {
    }

    static void register(Map<String, StubServer.Endpoint> api) {
        api.put("send_message", r -> send(r, false));
        api.put("send_message_outsite", r -> send(r, true));
        api.put("get_message_image", r -> media(r, "image"));
        api.put("get_message_thumbnail", r -> media(r, "image"));
        api.put("get_message_audio", r -> media(r, "audio"));
        api.put("get_message_video", MessageApi::video);
        api.put("get_single_message_outsite", MessageApi::outsite);
        api.put("/api/redirect", MessageApi::redirect);
        api.put("/api/callback", r -> "<html><body>ok</body></html>");
        api.put("/2/statuses/upload.json", MessageApi::weiboStatus);
        api.put("/2/statuses/update.json", MessageApi::weiboStatus);
    }

    /** Weibo's status API, where the app posts the link to a message it shares there. */
    static Object weiboStatus(Req r) {
        if (r.p("access_token").isEmpty() || r.p("status").isEmpty()) {
            return Json.obj("error", "invalid_request", "error_code", 10008);
        }
        r.store.weiboStatuses.add(new String[]{r.p("uid"), r.p("status")});
        return Json.obj("id", r.store.nextId(), "text", r.p("status"));
    }

    /**
     * base64 "image" and "audio", or with mtype 3 a video in "uploadedfile"; to the friends in
     * kidList (who haven't blacklisted the sender and, if they take messages only from people
     * they follow, follow the sender), or outside under the app's own oid "id".
     */
    static Object send(Req r, boolean outsite) {
        Store s = r.store;
        Store.User me = r.user();
        Store.Message m = new Store.Message();
        m.sender = me.kid;
        m.mtype = r.i("mtype") == 3 ? 3 : 1;
        m.source = r.i("image_source_type");
        m.validTime = r.i("validTime");
        m.anonymous = Boolean.parseBoolean(r.p("isAnonymous"));
        m.time = Store.now();
        if (m.mtype == 3) {
            Req.Blob video = r.files.get("uploadedfile");
            if (video != null && video.data.length > 0) {
                m.videoUrl = s.putFile(new Req.Blob("video/mp4", video.data), ".mp4");
            } else {
                return Req.fail("视频上传失败");
            }
        } else {
            m.image = SpaceApi.decode(r.p("image"));
            if (m.image == null) {
                return Req.fail("图片上传失败");
            }
            m.audio = SpaceApi.decode(r.p("audio"));
        }
        if (outsite) {
            if (r.p("id").isEmpty() || s.messages.containsKey(r.p("id"))) {
                return Req.fail("参数错误");
            }
            m.oid = r.p("id");
        } else {
            for (String kid : r.p("kidList").split(",")) {
                Store.User to = s.user(kid.trim());
                if (to != null && to != me && !s.blocked(to.kid, me.kid)
                        && !(to.privacy[4].equals("1") && !s.follows(to.kid, me.kid))) {
                    m.receivers.add(to.kid);
                }
            }
            if (m.receivers.isEmpty()) {
                return Req.fail("对方设置了权限，无法发送");
            }
            m.oid = String.valueOf(s.nextId());
        }
        s.messages.put(m.oid, m);
        return Req.ok("oid", m.oid);
    }

    /** The message "o" if the caller may read it: sender, receiver, or anyone for an outside one. */
    private static Store.Message readable(Req r) {
        Store.User me = r.user();
        Store.Message m = r.store.messages.get(r.p("o"));
        if (m == null || !(m.sender.equals(me.kid) || m.receivers.contains(me.kid) || m.receivers.isEmpty())) {
            return null;
        }
        return m;
    }

    static Object media(Req r, String kind) {
        Store.Message m = readable(r);
        byte[] data = m == null ? null : kind.equals("image") ? m.image : m.audio;
        return data == null ? null : new Req.Blob(kind.equals("image") ? "image/jpeg" : "audio/amr", data);
    }

    static Object video(Req r) {
        Store.Message m = readable(r);
        if (m == null || m.videoUrl.isEmpty()) {
            return Req.fail("视频不存在");
        }
        return SpaceApi.resumed(r, Req.ok("data", Json.obj("VideoUrl", m.videoUrl)));
    }

    static Object outsite(Req r) {
        Store.User me = r.user();
        Store.Message m = r.store.messages.get(r.p("o"));
        if (m == null || !m.receivers.isEmpty()) {
            return Req.fail("消息不存在");
        }
        if (m.sender.equals(me.kid)) {
            return Req.fail("不能接收自己发送的消息");
        }
        return Req.ok("valid_time", m.validTime, "audio", m.audio != null ? 1 : 0,
                "is_anonymous", m.anonymous ? 1 : 0, "image_source_type", m.source, "mtype", m.mtype);
    }

    /** source qq, weibo or wxtimeline; the page links to the app's receiving screen. */
    static Object redirect(Req r) {
        String path;
        switch (r.p("source")) {
            case "qq":
                path = "qq";
                break;
            case "weibo":
                path = "weibo";
                break;
            case "wxtimeline":
                path = "wxtimeline";
                break;
            default:
                path = "sms";
        }
        String link = "poppy://source/" + path + "?id=" + java.net.URLEncoder.encode(r.p("id"), java.nio.charset.StandardCharsets.UTF_8);
        return "<html><head><meta http-equiv=\"refresh\" content=\"0;url=" + link + "\"></head><body><a href=\""
                + link + "\">" + link + "</a></body></html>";
    }
}
