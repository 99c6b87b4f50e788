package com.melvolix.stubserver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Part of the stand-in for the app's backend (see StubServer): people and relations. Friend,
 * follow and fan lists, following, blacklists, reports, search, contacts and outside friends,
 * one user's info and what two users gave each other. Written from FriendManager and its
 * callbacks. Relation codes as the app reads them: 1 stranger, 2 I follow, 3 follows me, 4 both.
 */
final class FriendApi {
    private FriendApi() {
    }

    static void register(Map<String, StubServer.Endpoint> api) {
        api.put("get_user_friend_list", FriendApi::friendList);
        api.put("update_user_relation", FriendApi::updateRelation);
        api.put("user_black_list", FriendApi::blackList);
        api.put("user_report", FriendApi::report);
        api.put("users_search", FriendApi::search);
        api.put("sync_contacts", FriendApi::syncContacts);
        api.put("sync_friends", FriendApi::syncFriends);
        api.put("get_user_info", FriendApi::userInfo);
        api.put("get_friend_relations", FriendApi::friendRelations);
    }

    /** A user as FriendManager.parseFriendInfo reads one, seen by viewer. */
    static Map<String, Object> userJson(Store s, String viewer, Store.User u) {
        long last = 0;
        int fresh = 0;
        for (Store.Media m : s.mediaOf(u.kid, "space_private_photo")) {
            if (!s.expired(m)) {
                last = Math.max(last, m.time);
                if (m.time > Store.now() - 24L * 3600 * 1000) {
                    fresh++;
                }
            }
        }
        int level = Store.charmLevel(u);
        return Json.obj("kid", u.kid, "avatar", u.avatar, "nickname", u.nickname,
                "space_cover_url", s.coverUrl(u), "relation", s.relation(viewer, u.kid),
                "gender", u.gender, "constellation", u.constellation, "charm_level", level,
                "charm_type", Store.charmType(level), "charm_point", Store.charmPoint(u),
                "charm_point_next_level", Store.charmLevelUp(level),
                "discussion_online", StubServer.online(u.kid) ? 1 : 0, "image_cnt", s.imageCount(u),
                "new_image", fresh, "is_same_city", 0, "is_real_user", u.realStatus == 4 ? 1 : 0,
                "flower", u.flower, "heart", u.heart, "fans", s.count(u.kid, true),
                "follow", s.count(u.kid, false), "browse", u.browse, "distance_level", 0,
                "lastimage_time", last / 1000);
    }

    /** type friend, follow or fans, newest relation first, paged, filtered by nnquery. */
    static Object friendList(Req r) {
        Store s = r.store;
        Store.User me = r.user();
        String type = r.p("type");
        List<Store.User> all = new ArrayList<Store.User>();
        List<String> edges = new ArrayList<String>(s.follows);
        for (int i = edges.size() - 1; i >= 0; i--) {
            String[] e = edges.get(i).split(">");
            String other = type.equals("fans") ? (e[1].equals(me.kid) ? e[0] : null) : (e[0].equals(me.kid) ? e[1] : null);
            if (other == null || (type.equals("friend") && s.relation(me.kid, other) != 4)) {
                continue;
            }
            Store.User u = s.user(other);
            if (u != null && u.nickname.contains(r.p("nnquery"))) {
                all.add(u);
            }
        }
        int per = r.i("itemperpage") > 0 ? r.i("itemperpage") : all.size() + 1;
        int page = Math.max(r.i("page"), 1);
        List<Object> list = new ArrayList<Object>();
        for (int i = (page - 1) * per; i < all.size() && i < page * per; i++) {
            list.add(userJson(s, me.kid, all.get(i)));
        }
        Map<String, Object> answer = Req.ok("totalcount", all.size(), "currentcount", list.size(), "list", list);
        if (r.i("withstat") == 1) {
            int friends = 0;
            for (String f : s.follows) {
                if (f.startsWith(me.kid + ">") && s.follows(f.substring(f.indexOf('>') + 1), me.kid)) {
                    friends++;
                }
            }
            answer.put("stat", Json.obj("total_friend", friends, "total_fans", s.count(me.kid, true),
                    "total_follow", s.count(me.kid, false)));
        }
        return answer;
    }

    static Object updateRelation(Req r) {
        Store s = r.store;
        Store.User me = r.user();
        Store.User other = s.user(r.p("user"));
        if (other == null || other == me) {
            return Req.fail("用户不存在");
        }
        switch (r.p("type")) {
            case "follow":
                if (s.blocked(other.kid, me.kid)) {
                    return Req.fail("对方已将你拉黑");
                }
                s.follows.add(me.kid + ">" + other.kid);
                return Req.ok("relation", s.relation(me.kid, other.kid));
            case "cancel":
                s.follows.remove(me.kid + ">" + other.kid);
                return Req.ok("relation", s.relation(me.kid, other.kid));
            case "cancel_fans":
                s.follows.remove(other.kid + ">" + me.kid);
                return Req.ok("relation", s.relation(me.kid, other.kid));
            default:
                return Req.fail("未知的请求类型");
        }
    }

    /** type list (paged like the friend list, {kid, nickname, avatar}), add or delete. */
    static Object blackList(Req r) {
        Store s = r.store;
        Store.User me = r.user();
        Set<String> black = s.blacklists.computeIfAbsent(me.kid, k -> new LinkedHashSet<String>());
        switch (r.p("type")) {
            case "list": {
                int per = 20;
                int page = Math.max(r.i("page"), 1);
                List<String> kids = new ArrayList<String>(black);
                List<Object> list = new ArrayList<Object>();
                for (int i = (page - 1) * per; i < kids.size() && i < page * per; i++) {
                    Store.User u = s.user(kids.get(i));
                    list.add(Json.obj("kid", u.kid, "nickname", u.nickname, "avatar", u.avatar));
                }
                return Req.ok("list", list, "next_page", kids.size() > page * per ? page + 1 : 0);
            }
            case "add": {
                Store.User other = s.user(r.p("user"));
                if (other == null || other == me) {
                    return Req.fail("用户不存在");
                }
                black.add(other.kid);
                s.follows.remove(me.kid + ">" + other.kid);
                s.follows.remove(other.kid + ">" + me.kid);
                return Req.ok();
            }
            case "delete":
                black.remove(r.p("user"));
                return Req.ok();
            default:
                return Req.fail("未知的请求类型");
        }
    }

    static Object report(Req r) {
        Store.User me = r.user();
        if (r.store.user(r.p("reportedKid")) == null) {
            return Req.fail("用户不存在");
        }
        r.store.reports.add(new String[]{me.kid, r.p("reportedKid"), Long.toString(Store.now())});
        return Req.ok();
    }

    /** Users whose nickname contains the query, answered under "data". */
    static Object search(Req r) {
        Store s = r.store;
        Store.User me = r.user();
        String q = r.p("nickname").trim();
        List<Object> data = new ArrayList<Object>();
        for (Store.User u : s.allUsers()) {
            if (!q.isEmpty() && u != me && u.nickname.contains(q) && !s.blocked(u.kid, me.kid)) {
                data.add(userJson(s, me.kid, u));
            }
        }
        return Req.ok(data.isEmpty() ? new Object[]{"message", "没有找到相关用户", "data", data} : new Object[]{"data", data});
    }

    /** The users among the given phone numbers who let themselves be found by phone. */
    static Object syncContacts(Req r) {
        Store s = r.store;
        Store.User me = r.user();
        Set<String> numbers = new HashSet<String>(Arrays.asList(r.p("numberList").split(",")));
        List<Object> list = new ArrayList<Object>();
        for (Store.User u : s.allUsers()) {
            if (u != me && !u.phone.isEmpty() && numbers.contains(u.phone) && u.privacy[1].equals("1")) {
                list.add(Json.obj("number", u.phone, "nickname", u.nickname, "relation", s.relation(me.kid, u.kid), "kid", u.kid));
            }
        }
        return Req.ok("list", list);
    }

    /** The users bound to the given QQ or Weibo uids. */
    static Object syncFriends(Req r) {
        Store s = r.store;
        Store.User me = r.user();
        Set<String> ids = new HashSet<String>(Arrays.asList(r.p("idList").split(",")));
        List<Object> users = new ArrayList<Object>();
        for (Store.User u : s.allUsers()) {
            for (String[] b : u.outsite.values()) {
                if (u != me && ids.contains(b[0])) {
                    users.add(Json.obj("outsite_id", b[0], "nickname", u.nickname, "relation", s.relation(me.kid, u.kid), "kid", u.kid));
                }
            }
        }
        return Req.ok("users", users);
    }

    static Object userInfo(Req r) {
        Store.User me = r.user();
        Store.User u = r.store.user(r.p("user_kid"));
        if (u == null) {
            return Req.fail("用户不存在");
        }
        return Req.ok("user", userJson(r.store, me.kid, u));
    }

    /** Hearts, flowers and visits each way between me and the user. */
    static Object friendRelations(Req r) {
        Store s = r.store;
        Store.User me = r.user();
        Store.User u = s.user(r.p("user"));
        if (u == null) {
            return Req.fail("用户不存在");
        }
        int level = Store.charmLevel(u);
        return Req.ok("contribute_to_him", given(s, me.kid, u.kid), "contribute_to_me", given(s, u.kid, me.kid),
                "user", Json.obj("charm_level", level, "constellation", u.constellation,
                        "is_realme", u.realStatus == 4 ? 1 : 0, "nickname", u.nickname, "is_same_city", 0,
                        "gender", u.gender, "avatar", u.avatar, "charm_type", Store.charmType(level), "kid", u.kid));
    }

    private static Map<String, Object> given(Store s, String from, String to) {
        int heart = 0;
        int flower = 0;
        for (Store.Receipt rc : s.receipts) {
            if (rc.from.equals(from) && rc.to.equals(to)) {
                heart += rc.heart;
                flower += rc.flower;
            }
        }
        Integer browse = s.visits.get(from + ">" + to);
        return Json.obj("heart", heart, "flower", flower, "browse", browse == null ? 0 : browse);
    }
}
