package com.melvolix.stubserver;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Part of the stand-in for the app's backend (see StubServer): spaces and their photos and
 * videos. Uploading (send_image), the space page, private and public photo lists, counts,
 * charm, the heart and flower rankings, cover styles, deleting and renewing, and fetching one
 * photo (get_single_image, get_image_thumbnail). Written from SpaceManager, SendHelper,
 * ImageLoader, SquareLetterView, FlingCardItemView and SpaceImageViewer.
 */
final class SpaceApi {
    private SpaceApi() {
    }

    static final int PAGE = 20;

    static void register(Map<String, StubServer.Endpoint> api) {
        api.put("send_image", SpaceApi::sendImage);
        api.put("get_user_space", SpaceApi::userSpace);
        api.put("get_space_private_photo", SpaceApi::privatePhotos);
        api.put("get_space_public_photo", SpaceApi::publicPhotos);
        api.put("get_space_info", SpaceApi::spaceInfo);
        api.put("get_space_charm", SpaceApi::spaceCharm);
        api.put("get_space_top_list", SpaceApi::topList);
        api.put("get_space_cover_style", SpaceApi::coverStyles);
        api.put("update_space_cover_style", SpaceApi::updateCoverStyle);
        api.put("delete_image", SpaceApi::deleteImage);
        api.put("update_image_info", SpaceApi::updateImageInfo);
        api.put("get_single_image", SpaceApi::singleImage);
        api.put("get_image_thumbnail", SpaceApi::thumbnail);
    }

    /**
     * A photo (base64 "image", optional base64 "audio") or, with mtype 3, a video in the
     * multipart "uploadedfile", into the private (hall) or public part of the user's space; sent
     * without a type (PsActivity's other send types, e.g. a photo sent outside), kept apart from it.
     */
    static Object sendImage(Req r) {
        Store s = r.store;
        Store.User u = r.user();
        String type = r.p("type");
        if (!type.isEmpty() && !type.equals("space_private_photo") && !type.equals("space_public_photo")) {
            return Req.fail("参数错误");
        }
        Store.Media m = new Store.Media();
        m.kid = u.kid;
        m.type = type;
        m.mtype = r.i("mtype") == 3 ? 3 : 1;
        m.source = r.i("image_source_type");
        if (m.mtype == 3) {
            Req.Blob video = r.files.get("uploadedfile");
            if (video == null || video.data.length == 0) {
                return Req.fail("视频上传失败");
            }
            m.videoUrl = s.putFile(new Req.Blob("video/mp4", video.data), ".mp4");
        } else {
            m.image = decode(r.p("image"));
            if (m.image == null) {
                return Req.fail("图片上传失败");
            }
            m.imageUrl = s.putFile(new Req.Blob("image/jpeg", m.image), ".jpg");
            m.audio = decode(r.p("audio"));
        }
        m.id = s.nextId();
        m.time = Store.now();
        m.expire = m.time + Store.EXPIRE_MS;
        s.media.put(m.id, m);
        if (!type.isEmpty()) {
            s.moment(u, type.equals("space_private_photo") ? 1101 : 1102, m.mtype, Json.obj("image_id", String.valueOf(m.id)));
        }
        return Req.ok("id", m.id);
    }

    /** The space page of "user" ("" for me); a visit by someone else is counted. */
    static Object userSpace(Req r) {
        Store s = r.store;
        Store.User me = r.user();
        Store.User u = r.p("user").isEmpty() ? me : s.user(r.p("user"));
        if (u == null) {
            return Req.fail("用户不存在");
        }
        if (u != me) {
            if (s.blocked(u.kid, me.kid)) {
                return Req.fail("对方已将你拉黑");
            }
            s.charmChange(u, () -> {
                u.browse++;
                u.visitors.add(me.kid);
            });
            s.visits.merge(me.kid + ">" + u.kid, 1, Integer::sum);
        }
        int level = Store.charmLevel(u);
        int publicCount = s.mediaOf(u.kid, "space_public_photo").size();
        return Req.ok("info", Json.obj("kid", u.kid, "nickname", u.nickname, "avatar", u.avatar,
                "space_cover_url", s.coverUrl(u), "constellation", u.constellation, "age", age(u.birthDate),
                "gender", u.gender, "signature", u.signature, "relation", s.relation(me.kid, u.kid),
                "fans", s.count(u.kid, true), "follow", s.count(u.kid, false),
                "total_flower", u.flowersReceived, "total_heart", u.heart, "total_visit", u.browse,
                "total_private_photo", s.imageCount(u), "total_public_photo", publicCount,
                "is_real_user", u.realStatus == 4 ? 1 : 0, "charm_type", Store.charmType(level),
                "charm_level", level, "charm_point", Store.charmPoint(u),
                "charm_point_next_level", Store.charmLevelUp(level), "distance_level", 0));
    }

    /**
     * type "available" or "expired" (own space only), newest first, PAGE a page; deletedelta
     * photos deleted since page 1 was read shift the pages back. have_expired tells the owner
     * whether expired photos are kept.
     */
    static Object privatePhotos(Req r) {
        Store s = r.store;
        Store.User me = r.user();
        Store.User u = r.p("user").isEmpty() ? me : s.user(r.p("user"));
        if (u == null) {
            return Req.fail("用户不存在");
        }
        boolean expired = r.p("type").equals("expired");
        if (expired && u != me) {
            return Req.fail("无权查看");
        }
        List<Store.Media> all = new ArrayList<Store.Media>();
        boolean haveExpired = false;
        for (Store.Media m : s.mediaOf(u.kid, "space_private_photo")) {
            if (s.expired(m) == expired) {
                all.add(m);
            }
            haveExpired |= s.expired(m);
        }
        int from = Math.max((Math.max(r.i("page"), 1) - 1) * PAGE - r.i("deletedelta"), 0);
        List<Object> list = new ArrayList<Object>();
        for (int i = from; i < all.size() && i < from + PAGE; i++) {
            Store.Media m = all.get(i);
            int status = s.expired(m) ? 2 : m.seenBy.contains(me.kid) ? 1 : 0;
            list.add(Json.obj("id", m.id, "nickname", u.nickname, "avatar", u.avatar, "heart", m.heart,
                    "flower", m.flower, "browse", m.browse, "flower_person", m.flowerPersons.size(),
                    "is_same_city", "0", "is_real_user", u.realStatus == 4 ? "1" : "0",
                    "expire_time", Store.dateTime(m.expire), "time", Store.dateTime(m.time),
                    "has_audio", m.audio != null ? "1" : "0", "is_prison", "0", "mtype", m.mtype,
                    "image_source_type", m.source, "status", status));
        }
        return Req.ok("list", list, "totalpage", (all.size() + PAGE - 1) / PAGE,
                "have_expired", u == me && haveExpired ? 1 : 0);
    }

    static Object publicPhotos(Req r) {
        Store s = r.store;
        Store.User me = r.user();
        String kid = r.p("user").isEmpty() ? me.kid : r.p("user");
        List<Object> list = new ArrayList<Object>();
        for (Store.Media m : s.mediaOf(kid, "space_public_photo")) {
            list.add(Json.obj("id", String.valueOf(m.id), "mtype", String.valueOf(m.mtype)));
        }
        return Req.ok("list", list);
    }

    static Object spaceInfo(Req r) {
        Store s = r.store;
        Store.User u = r.user();
        java.util.Set<String> flowerPersons = new java.util.HashSet<String>();
        for (Store.Receipt rc : s.receipts) {
            if (rc.to.equals(u.kid) && rc.flower > 0) {
                flowerPersons.add(rc.from);
            }
        }
        return Req.ok("image", s.imageCount(u), "flower_person", flowerPersons.size(),
                "browse_person", u.visitors.size(), "heart", u.heart, "browse", u.browse, "flower", u.flowersReceived);
    }

    static Object spaceCharm(Req r) {
        Store.User u = r.user();
        int level = Store.charmLevel(u);
        int point = Store.charmPoint(u);
        return Req.ok("charm_level", level, "charm_type", Store.charmType(level), "charm_point", point,
                "charm_levelup", Store.charmLevelUp(level), "charm_need", Store.charmLevelUp(level) - point,
                "list", Store.charmItems(u));
    }

    /** Who gave me the most hearts (type heart) or flowers (type flower). */
    static Object topList(Req r) {
        Store s = r.store;
        Store.User me = r.user();
        boolean flowers = r.p("type").equals("flower");
        Map<String, Integer> counts = new HashMap<String, Integer>();
        for (Store.Receipt rc : s.receipts) {
            int n = flowers ? rc.flower : rc.heart;
            if (rc.to.equals(me.kid) && n > 0) {
                counts.merge(rc.from, n, Integer::sum);
            }
        }
        List<Map.Entry<String, Integer>> ranked = new ArrayList<Map.Entry<String, Integer>>(counts.entrySet());
        ranked.sort((a, b) -> b.getValue() - a.getValue());
        List<Object> list = new ArrayList<Object>();
        for (Map.Entry<String, Integer> e : ranked) {
            Store.User u = s.user(e.getKey());
            list.add(Json.obj("KID", u.kid, "nickname", u.nickname, "avatar", u.avatar, "cnt", e.getValue(),
                    "relation", s.relation(me.kid, u.kid)));
        }
        return Req.ok("list", list);
    }

    static Object coverStyles(Req r) {
        Store.User u = r.user();
        return Req.ok("current_id", u.coverId, "list", r.store.coverStyles);
    }

    static Object updateCoverStyle(Req r) {
        Store.User u = r.user();
        for (Map<String, Object> style : r.store.coverStyles) {
            if (String.valueOf(style.get("id")).equals(r.p("id"))) {
                u.coverId = r.i("id");
                return Req.ok();
            }
        }
        return Req.fail("封面不存在");
    }

    static Object deleteImage(Req r) {
        Store.User u = r.user();
        Store.Media m = r.store.media.get(r.l("id"));
        if (m == null || !m.kid.equals(u.kid)) {
            return Req.fail("照片不存在");
        }
        r.store.media.remove(m.id);
        return Req.ok();
    }

    /** action extend_expire: 50 flowers for 30 more days. */
    static Object updateImageInfo(Req r) {
        Store.User u = r.user();
        Store.Media m = r.store.media.get(r.l("id"));
        if (m == null || !m.kid.equals(u.kid) || !m.type.equals("space_private_photo")) {
            return Req.fail("照片不存在");
        }
        if (!r.p("action").equals("extend_expire")) {
            return Req.fail("未知的请求类型");
        }
        if (u.flower < 50) {
            return Req.fail("你的花数不够");
        }
        u.flower -= 50;
        m.expire = Math.max(m.expire, Store.now()) + Store.EXPIRE_MS;
        return Req.ok("expire_time", Store.dateTime(m.expire));
    }

    /**
     * A GET (ImageLoader) answers the picture itself. A POST answers the picture and voice as
     * base64 ("img", "audio"), their URLs ("imagePath", "videoPath") and a lucky flower for every
     * LUCKY_EVERY photos of others watched; watching counts a view and takes the photo out of the
     * viewer's hall. A POST with "offset" (a resumed AsyncHttpConnection) gets the answer's text
     * from that character on.
     */
    static Object singleImage(Req r) {
        Store s = r.store;
        Store.User me = r.user();
        Store.Media m = s.media.get(r.l("id"));
        if (r.method.equals("GET")) {
            return m == null || m.image == null ? null : new Req.Blob("image/jpeg", m.image);
        }
        if (m == null) {
            return Req.fail("照片不存在");
        }
        int lucky = 0;
        if (!m.kid.equals(me.kid)) {
            if (s.blocked(m.kid, me.kid)) {
                return Req.fail("对方已将你拉黑");
            }
            if (s.expired(m)) {
                return Req.fail("照片已过期");
            }
            if (!r.params.containsKey("offset")) {
                m.browse++;
                m.seenBy.add(me.kid);
                me.views++;
                if (me.views % Store.LUCKY_EVERY == 0) {
                    lucky = 1;
                    me.flower += lucky;
                }
            }
        }
        Map<String, Object> answer = Req.ok("img", m.image == null ? "" : Base64.getEncoder().encodeToString(m.image),
                "audio", m.audio == null ? "" : Base64.getEncoder().encodeToString(m.audio),
                "luck_flower", lucky, "imagePath", m.imageUrl, "videoPath", m.videoUrl);
        return resumed(r, answer);
    }

    static Object thumbnail(Req r) {
        r.user();
        Store.Media m = r.store.media.get(r.l("id"));
        return m == null || m.image == null ? null : new Req.Blob("image/jpeg", m.image);
    }

    /** The JSON answer, or with "offset" its text from that character on. */
    static Object resumed(Req r, Map<String, Object> answer) {
        String text = Json.write(answer);
        int offset = Math.min(Math.max(r.i("offset"), 0), text.length());
        return new Req.Blob("application/json; charset=utf-8", text.substring(offset).getBytes(StandardCharsets.UTF_8));
    }

    static byte[] decode(String base64) {
        if (base64.isEmpty()) {
            return null;
        }
        try {
            byte[] data = Base64.getMimeDecoder().decode(base64);
            return data.length == 0 ? null : data;
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /** Whole years since a "yyyy-MM-dd" birth date; 0 when unset. */
    static int age(String birthDate) {
        try {
            String[] p = birthDate.split("-");
            int y = Integer.parseInt(p[0]);
            if (y == 0) {
                return 0;
            }
            Calendar now = Calendar.getInstance();
            int age = now.get(Calendar.YEAR) - y;
            int md = Integer.parseInt(p[1]) * 100 + Integer.parseInt(p[2]);
            if ((now.get(Calendar.MONTH) + 1) * 100 + now.get(Calendar.DAY_OF_MONTH) < md) {
                age--;
            }
            return Math.max(age, 0);
        } catch (RuntimeException e) {
            return 0;
        }
    }
}
