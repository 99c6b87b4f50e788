package com.melvolix.stubserver;

import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Part of the stand-in for the app's backend (see StubServer): what is shown to everyone. The
 * weekly toplist, the latest and real-shoot photos, the hall's cards (get_image), hearts,
 * flowers and dislikes sent to a photo (a more watch costs 30 flowers, 20 of them to the
 * owner), friends' moments and the banners. Written from
 * SpaceManager, DiscoverManager, MomentsManager, AdManager and their callbacks.
 */
final class DiscoverApi {
    private DiscoverApi() {
    }

    static final long WEEK_MS = 7L * 24 * 3600 * 1000;
    static final int HALL_CARDS = 20;

    static void register(Map<String, StubServer.Endpoint> api) {
        api.put("get_discover_toplist", DiscoverApi::toplist);
        api.put("get_discover_refreshimages", r -> latest(r, false));
        api.put("get_discover_realshootimages", r -> latest(r, true));
        api.put("get_image", DiscoverApi::hall);
        api.put("send_image_receipt", r -> receipt(r, Math.max(r.i("flower"), 0), 0));
        // The hall's more watch (FlingCardItemView's dialog): 30 flowers, 20 of them to the owner.
        api.put("send_image_receipt2", r -> receipt(r, 20, 10));
        api.put("send_image_receipt_bad", DiscoverApi::badReceipt);
        api.put("get_user_moments", DiscoverApi::moments);
        for (int page = 1; page <= 3; page++) {
            final int p = page;
            api.put("get_app_promotion_info" + page, r -> {
                List<Map<String, Object>> list = r.store.banners.get(p);
                return Req.ok("list", Json.obj("discover_banners", list == null ? new ArrayList<Object>() : list));
            });
        }
    }

    /** gender 0 or 1 keeps that gender, anything else all. */
    private static boolean genderMatches(Req r, Store.User u) {
        int g = r.params.containsKey("gender") ? r.i("gender") : 2;
        return (g != 0 && g != 1) || u.gender == g;
    }

    /** Users ranked by hearts and flowers (10 points each) received in the last seven days. */
    static Object toplist(Req r) {
        Store s = r.store;
        r.user();
        Map<String, Integer> score = new HashMap<String, Integer>();
        for (Store.Receipt rc : s.receipts) {
            if (rc.time > Store.now() - WEEK_MS) {
                score.merge(rc.to, rc.heart + 10 * rc.flower, Integer::sum);
            }
        }
        List<Store.User> ranked = new ArrayList<Store.User>();
        for (String kid : score.keySet()) {
            Store.User u = s.user(kid);
            if (u != null && score.get(kid) > 0 && genderMatches(r, u)) {
                ranked.add(u);
            }
        }
        ranked.sort((a, b) -> score.get(b.kid) - score.get(a.kid));
        List<Object> list = new ArrayList<Object>();
        for (int i = Math.max(r.i("rankfrom"), 1) - 1; i < ranked.size() && i < r.i("rankto"); i++) {
            Store.User u = ranked.get(i);
            int level = Store.charmLevel(u);
            list.add(Json.obj("KID", u.kid, "nickname", u.nickname, "avatar", u.avatar,
                    "charm_type", Store.charmType(level), "charm_level", level, "distance_level", 0,
                    "is_real_user", u.realStatus == 4 ? 1 : 0));
        }
        return Req.ok("list", list, "total", ranked.size());
    }

    /** The newest private photos (taken with the camera only, for real shoot), ranks rankfrom..rankto. */
    static Object latest(Req r, boolean realShoot) {
        Store s = r.store;
        Store.User me = r.user();
        List<Store.Media> all = new ArrayList<Store.Media>();
        for (Store.Media m : s.media.values()) {
            Store.User owner = s.user(m.kid);
            if (m.type.equals("space_private_photo") && !s.expired(m) && genderMatches(r, owner)
                    && (!realShoot || m.source == 1) && !s.blocked(m.kid, me.kid)) {
                all.add(m);
            }
        }
        Collections.reverse(all);
        List<Object> list = new ArrayList<Object>();
        for (int i = Math.max(r.i("rankfrom"), 1) - 1; i < all.size() && i < r.i("rankto"); i++) {
            Store.Media m = all.get(i);
            Map<String, Object> item = card(s, me, m);
            item.put("KID", m.kid);
            item.put("datetime", Store.dateTime(m.time));
            item.put("status", m.seenBy.contains(me.kid) ? 1 : 0);
            list.add(item);
        }
        return Req.ok("list", list, "total", all.size());
    }

    /**
     * The hall: private photos the viewer has not watched or answered yet (the viewer's own
     * included, which the card lets its owner view), newest first.
     * gender "female"/"male", mtype "1" pictures or "3" videos, stype "1" camera shots only.
     * Each load is the next page of the viewer's query: cards handed out before under the same
     * filter are left out; when none are left the answer is empty and the next load starts over.
     */
    static Object hall(Req r) {
        Store s = r.store;
        Store.User me = r.user();
        String gender = r.p("gender");
        Set<Long> served = s.hallServed.computeIfAbsent(me.kid + "|" + gender + "|" + r.p("mtype") + "|" + r.p("stype"),
                k -> new HashSet<Long>());
        List<Object> d = new ArrayList<Object>();
        List<Store.Media> all = new ArrayList<Store.Media>(s.media.values());
        Collections.reverse(all);
        for (Store.Media m : all) {
            Store.User owner = s.user(m.kid);
            if (d.size() >= HALL_CARDS || !m.type.equals("space_private_photo") || s.expired(m)
                    || served.contains(m.id) || m.seenBy.contains(me.kid) || s.blocked(m.kid, me.kid) || s.blocked(me.kid, m.kid)
                    || (gender.equals("female") && owner.gender != 0) || (gender.equals("male") && owner.gender != 1)
                    || (r.p("mtype").equals("1") && m.mtype == 3) || (r.p("mtype").equals("3") && m.mtype != 3)
                    || (r.p("stype").equals("1") && m.source != 1)) {
                continue;
            }
            Map<String, Object> item = card(s, me, m);
            item.put("kid", m.kid);
            // The viewer's watches of the card: the hall holds only unwatched ones.
            item.put("browsecnt", 0);
            d.add(item);
            served.add(m.id);
        }
        if (d.isEmpty()) {
            served.clear();
        }
        return Req.ok("d", d);
    }

    /** The fields parseDiscoverImages and parseImageList share. */
    private static Map<String, Object> card(Store s, Store.User me, Store.Media m) {
        Store.User owner = s.user(m.kid);
        int level = Store.charmLevel(owner);
        return Json.obj("id", m.id, "nickname", owner.nickname, "avatar", owner.avatar,
                "gender", String.valueOf(owner.gender), "charm_level", level, "charm_type", Store.charmType(level),
                "distance_level", 0, "heart", m.heart, "flower", m.flower, "browse", m.browse, "mtype", m.mtype,
                "flower_person", m.flowerPersons.size(), "is_same_city", "0",
                "is_real_user", owner.realStatus == 4 ? "1" : "0", "time", Store.dateTime(m.time),
                "audio", m.audio != null ? "1" : "0",
                "img", m.image == null ? "" : Base64.getEncoder().encodeToString(m.image),
                "is_prison", "0", "image_source_type", m.source);
    }

    /** Hearts and flowers (from the sender's flowers) to a photo's owner; the sender pays fee flowers more. */
    static Object receipt(Req r, int flower, int fee) {
        Store s = r.store;
        Store.User me = r.user();
        Store.Media m = s.media.get(r.l("id"));
        if (m == null) {
            return Req.fail("照片不存在");
        }
        int heart = Math.max(r.i("heart"), 0);
        Store.User owner = s.user(m.kid);
        if (owner == me) {
            return Req.ok();
        }
        if (s.blocked(owner.kid, me.kid)) {
            return Req.fail("对方已将你拉黑");
        }
        if (flower + fee > me.flower) {
            return Req.fail("没有足够的花");
        }
        me.flower -= flower + fee;
        s.charmChange(owner, () -> {
            owner.heart += heart;
            owner.flower += flower;
            owner.flowersReceived += flower;
        });
        m.heart += heart;
        m.flower += flower;
        if (flower > 0) {
            m.flowerPersons.add(me.kid);
        }
        m.seenBy.add(me.kid);
        Store.Receipt rc = new Store.Receipt();
        rc.from = me.kid;
        rc.to = owner.kid;
        rc.mediaId = m.id;
        rc.heart = heart;
        rc.flower = flower;
        rc.time = Store.now();
        s.receipts.add(rc);
        return Req.ok("heart", m.heart, "flower", m.flower);
    }

    static Object badReceipt(Req r) {
        Store.User me = r.user();
        Store.Media m = r.store.media.get(r.l("id"));
        if (m == null) {
            return Req.fail("照片不存在");
        }
        m.bad++;
        m.seenBy.add(me.kid);
        return Req.ok();
    }

    /**
     * Moments of the users I follow and my own from the last 30 days, newest first, 20 at a time;
     * start_time is the id of the last moment shown (0 for the newest).
     */
    static Object moments(Req r) {
        Store s = r.store;
        Store.User me = r.user();
        long before = r.l("start_time");
        List<Object> list = new ArrayList<Object>();
        for (int i = s.moments.size() - 1; i >= 0 && list.size() < 20; i--) {
            Store.Moment m = s.moments.get(i);
            Store.User u = s.user(m.kid);
            if ((before > 0 && m.id >= before) || m.time < Store.now() - 30L * 24 * 3600 * 1000
                    || u == null || !(u == me || s.follows(me.kid, u.kid))) {
                continue;
            }
            list.add(Json.obj("id", m.id, "type", m.type, "time", m.time / 1000, "mtype", m.mtype, "content", m.content,
                    "user", Json.obj("kid", u.kid, "nickname", u.nickname, "avatar", u.avatar, "gender", u.gender,
                            "distance_level", 0, "is_real_user", u.realStatus == 4 ? 1 : 0)));
        }
        return Req.ok("moments", list);
    }
}
