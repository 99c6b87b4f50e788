package com.melvolix.stubserver;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Part of the stand-in for the outside sign-in sites the app calls directly (graph.qq.com and
 * api.weibo.com, mapped to this server by the hosts file; Weibo posts are in MessageApi): their
 * friend lists, Weibo's user lookup and QQ posts with a picture (t/add_pic_t, kept in
 * Store.qqPosts). No QQ or Weibo graph exists here, so a site's users are the server's own
 * users who bound that site, known by the uid they bound. A call must carry a
 * uid (openid) and access token that a user bound. Names follow the sign-in stand-ins
 * (com.tencent.tauth.Tencent: "QQ用户" and the openid's first six characters). Also QQ avatars
 * (/qzapp/ on graph.qq.com, Tencent's figureurl_qq_2), for any openid: a PNG in a colour of its
 * own. Written from QqPlatform, WeiboPlatform and their callbacks.
 */
final class OutsiteApi {
    private OutsiteApi() {
    }

    static void register(Map<String, StubServer.Endpoint> api) {
        api.put("/relation/get_idollist", OutsiteApi::qqFriends);
        api.put("/2/friendships/friends.json", OutsiteApi::weiboFriends);
        api.put("/2/users/show.json", OutsiteApi::weiboUser);
        api.put("/t/add_pic_t", OutsiteApi::qqPost);
        api.put("/qzapp", OutsiteApi::qqAvatar);
    }

    /** The user who bound that site with that uid and token, or null. */
    private static Store.User caller(Req r, String site, String uid) {
        Store.User u = r.store.byOutsite(site, uid);
        return u != null && u.outsite.get(site)[1].equals(r.p("access_token")) ? u : null;
    }

    /** The other users who bound the site, from index start, at most count. */
    private static List<Store.User> others(Store s, String site, Store.User me, int start, int count) {
        List<Store.User> all = new ArrayList<Store.User>();
        for (Store.User u : s.allUsers()) {
            if (u != me && u.outsite.containsKey(site)) {
                all.add(u);
            }
        }
        return all.subList(Math.min(start, all.size()), Math.min(start + count, all.size()));
    }

    private static int count(Store s, String site, Store.User me) {
        return others(s, site, me, 0, Integer.MAX_VALUE).size();
    }

    /** The QQ users the caller follows: "hasnext" 0 while more follow (startindex, reqnum). */
    static Object qqFriends(Req r) {
        Store.User me = caller(r, "qq", r.p("openid"));
        if (me == null) {
            return Json.obj("ret", 100016, "msg", "access token check failed");
        }
        int start = Math.max(r.i("startindex"), 0);
        int num = r.i("reqnum") > 0 ? r.i("reqnum") : 30;
        List<Object> info = new ArrayList<Object>();
        for (Store.User u : others(r.store, "qq", me, start, num)) {
            String openid = u.outsite.get("qq")[0];
            info.add(Json.obj("openid", openid, "nick", "QQ用户" + openid.substring(0, Math.min(6, openid.length())),
                    "sex", u.gender == 1 ? 1 : 2, "https_head", u.avatar));
        }
        boolean more = start + num < count(r.store, "qq", me);
        return Json.obj("ret", 0, "msg", "ok", "data", Json.obj("info", info, "hasnext", more ? 0 : 1,
                "nextstartpos", start + info.size()));
    }

    /** A post by the caller: its text (content) and picture (pic, a file part). */
    static Object qqPost(Req r) {
        if (caller(r, "qq", r.p("openid")) == null) {
            return Json.obj("ret", 100016, "msg", "access token check failed");
        }
        Req.Blob pic = r.files.get("pic");
        if (r.p("content").isEmpty() || pic == null || pic.data.length == 0) {
            return Json.obj("ret", 1, "msg", "content or pic missing");
        }
        r.store.qqPosts.add(new String[]{r.p("openid"), r.p("content"), r.store.putFile(pic, ".jpg")});
        return Json.obj("ret", 0, "msg", "ok", "data", Json.obj("id", String.valueOf(r.store.nextId())));
    }

    /** /qzapp/appid/openid/size: a square PNG of that size in the openid's colour. */
    static Object qqAvatar(Req r) throws IOException {
        String[] p = r.path.split("/");
        if (p.length != 5 || !p[4].matches("[1-9][0-9]{0,2}")) {
            return null;
        }
        int size = Integer.parseInt(p[4]);
        int[] pixels = new int[size * size];
        Arrays.fill(pixels, p[3].hashCode() & 0xFFFFFF);
        BufferedImage image = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
        image.setRGB(0, 0, size, size, pixels, 0, size);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return new Req.Blob("image/png", png.toByteArray());
    }

    /** The Weibo users the caller follows, from "cursor", 50 a page; next_cursor 0 at the end. */
    static Object weiboFriends(Req r) {
        Store.User me = caller(r, "weibo", r.p("uid"));
        if (me == null) {
            return Json.obj("error", "invalid_access_token", "error_code", 21332);
        }
        int cursor = Math.max(r.i("cursor"), 0);
        int count = r.i("count") > 0 ? r.i("count") : 50;
        List<Object> users = new ArrayList<Object>();
        for (Store.User u : others(r.store, "weibo", me, cursor, count)) {
            users.add(weiboUserJson(u));
        }
        int total = count(r.store, "weibo", me);
        return Json.obj("users", users, "next_cursor", cursor + count < total ? cursor + count : 0,
                "total_number", total);
    }

    /** One Weibo user by uid, asked with any bound user's token. */
    static Object weiboUser(Req r) {
        Store.User u = r.store.byOutsite("weibo", r.p("uid"));
        if (u == null || !anyToken(r.store, r.p("access_token"))) {
            return Json.obj("error", "User does not exists!", "error_code", 20003);
        }
        return weiboUserJson(u);
    }

    private static boolean anyToken(Store s, String token) {
        for (Store.User u : s.allUsers()) {
            String[] b = u.outsite.get("weibo");
            if (b != null && b[1].equals(token)) {
                return true;
            }
        }
        return false;
    }

    private static Map<String, Object> weiboUserJson(Store.User u) {
        String uid = u.outsite.get("weibo")[0];
        return Json.obj("idstr", uid, "screen_name", "微博用户" + uid, "gender", u.gender == 1 ? "m" : "f",
                "avatar_large", u.avatar);
    }
}
