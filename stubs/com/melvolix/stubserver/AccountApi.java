/*
 * Answers the account, profile, settings and real-user endpoints by reading request parameters
 * through Req and changing the users held in its Store; register adds each handler to the endpoint
 * map under its name. userVerify branches on the "type" parameter: login and QQ or Weibo sign-in
 * find a user and, through signIn, bind the request's non-empty token to that user's kid in the
 * store's sessions, then answer with userInfo's user, settings and linked-account objects.
 * Registration, outsite registration and upgrade first set nickname, gender and constellation from
 * the request and bind the token. The phone flows need the code that sendcode or authcode stored
 * in smsCodes; bindphone and a password reset through verifycode remove it after use. Linked
 * accounts are stored under "weibo" but sent and answered as "sinaweibo", and every refusal is
 * returned as Req.fail with a message rather than thrown.
 */
package com.melvolix.stubserver;

import java.util.Base64;
import java.util.Map;

/**
 * Part of the stand-in for the app's backend (see StubServer): accounts and sessions
 * (user_verify.php with all its types), the profile (update_user_info.php, user_avatar.php)
 * the settings (user_settings.php) and the real-user check (real_user_verify.php). Written from what UserManager, SettingsManager and their
 * callbacks send and read. A session is the token the app made for itself, bound to a kid by a
 * login or a registration; it is also the XMPP password.
 */
final class AccountApi {
    private AccountApi() {
    }

    static void register(Map<String, StubServer.Endpoint> api) {
        api.put("user_verify", AccountApi::userVerify);
        api.put("update_user_info", AccountApi::updateUserInfo);
        api.put("user_avatar", AccountApi::userAvatar);
        api.put("user_settings", AccountApi::userSettings);
        api.put("real_user_verify", AccountApi::realUserVerify);
    }

    static Object userVerify(Req r) {
        Store s = r.store;
        switch (r.p("type")) {
            case "login": {
                Store.User u = s.byUsername(r.p("username"));
                if (u == null || !u.password.equals(r.p("password"))) {
                    return Req.fail("用户名或密码错误");
                }
                return signIn(r, u);
            }
            case "register": {
                String error = checkNewAccount(s, r.p("username"), r.p("password"));
                if (error != null) {
                    return Req.fail(error);
                }
                Store.User u = s.newUser();
                u.username = r.p("username");
                u.password = r.p("password");
                setMask(r, u);
                bind(r, u);
                return Req.ok("kid", u.kid);
            }
            case "qq":
            case "sinaweibo": {
                Store.User u = s.byOutsite(site(r.p("type")), r.p("uid"));
                if (u == null) {
                    return Req.ok("exists", "0");
                }
                u.outsite.put(site(r.p("type")), new String[]{r.p("uid"), r.p("access_token"), r.p("expires_time")});
                Map<String, Object> answer = signIn(r, u);
                answer.put("exists", "1");
                return answer;
            }
            case "outsite_register": {
                String site = site(r.p("register_type"));
                if (r.p("uid").isEmpty() || s.byOutsite(site, r.p("uid")) != null) {
                    return Req.fail("该账号已注册");
                }
                Store.User u = s.newUser();
                setMask(r, u);
                u.outsite.put(site, new String[]{r.p("uid"), r.p("access_token"), r.p("expires_time")});
                bind(r, u);
                return Req.ok("kid", u.kid);
            }
            case "upgrade": {
                // An old account known by its kid and phone number gets a username and password.
                Store.User u = s.user(r.p("kid"));
                if (u == null || u.phone.isEmpty() || !u.phone.equals(r.p("phoneNumber"))) {
                    return Req.fail("账号不存在");
                }
                if (!u.username.isEmpty()) {
                    return Req.fail("账号已升级");
                }
                String error = checkNewAccount(s, r.p("username"), r.p("password"));
                if (error != null) {
                    return Req.fail(error);
                }
                u.username = r.p("username");
                u.password = r.p("password");
                setMask(r, u);
                bind(r, u);
                return Req.ok("kid", u.kid);
            }
            case "sync":
                return Req.ok(userInfo(s, r.user()));
            case "outsite_bind": {
                Store.User u = r.user();
                String site = site(r.p("site"));
                Store.User other = s.byOutsite(site, r.p("uid"));
                if (other != null && other != u) {
                    return Req.fail("该账号已绑定其他用户");
                }
                u.outsite.put(site, new String[]{r.p("uid"), r.p("access_token"), r.p("expires_time")});
                return Req.ok();
            }
            case "outsite_unbind":
                r.user().outsite.remove(site(r.p("site")));
                return Req.ok();
            case "sendcode": {
                // Find password: the number must belong to an account.
                if (s.byPhone(r.p("phone")) == null) {
                    return Req.fail("该手机号未绑定账号");
                }
                s.newCode(r.p("phone"));
                return Req.ok();
            }
            case "authcode": {
                // Bind a phone: the number must be free.
                Store.User u = r.user();
                Store.User other = s.byPhone(r.p("phone"));
                if (other != null && other != u) {
                    return Req.fail("该手机号已绑定其他账号");
                }
                s.newCode(r.p("phone"));
                return Req.ok();
            }
            case "verifycode": {
                String phone = r.p("phone");
                if (!codeMatches(s, phone, r.p("auth_code"))) {
                    return Req.fail("验证码错误");
                }
                Store.User u = s.byPhone(phone);
                if (u == null) {
                    return Req.fail("该手机号未绑定账号");
                }
                if (r.params.containsKey("password")) {
                    if (r.p("password").isEmpty()) {
                        return Req.fail("密码不能为空");
                    }
                    u.password = r.p("password");
                    s.smsCodes.remove(phone);
                    return Req.ok();
                }
                return Req.ok("user", Json.obj("username", u.username, "nickname", u.nickname));
            }
            case "bindphone": {
                Store.User u = r.user();
                String phone = r.p("phone");
                if (!codeMatches(s, phone, r.p("auth_code"))) {
                    return Req.fail("验证码错误");
                }
                Store.User other = s.byPhone(phone);
                if (other != null && other != u) {
                    return Req.fail("该手机号已绑定其他账号");
                }
                u.phone = phone;
                s.smsCodes.remove(phone);
                return Req.ok();
            }
            case "unbindphone":
                r.user().phone = "";
                return Req.ok();
            case "username": {
                // Set once, together with the password.
                Store.User u = r.user();
                if (!u.username.isEmpty()) {
                    return Req.fail("用户名已设置");
                }
                String error = checkNewAccount(s, r.p("username"), r.p("password"));
                if (error != null) {
                    return Req.fail(error);
                }
                u.username = r.p("username");
                u.password = r.p("password");
                return Req.ok();
            }
            default:
                return Req.fail("未知的请求类型");
        }
    }

    static Object updateUserInfo(Req r) {
        Store.User u = r.user();
        if (r.params.containsKey("nickname")) {
            if (r.p("nickname").isEmpty()) {
                return Req.fail("昵称不能为空");
            }
            u.nickname = r.p("nickname");
            u.gender = r.i("gender");
            if ("1".equals(r.p("reborn"))) {
                r.store.reborn(u);
            }
        }
        if (r.params.containsKey("password")) {
            if (r.p("password").isEmpty()) {
                return Req.fail("密码不能为空");
            }
            u.password = r.p("password");
        }
        if (r.params.containsKey("constellation")) {
            u.constellation = r.i("constellation");
        }
        if (r.params.containsKey("birth_date")) {
            u.birthDate = r.p("birth_date");
        }
        if (r.params.containsKey("career")) {
            u.career = r.p("career");
        }
        if (r.params.containsKey("habit")) {
            u.habit = r.p("habit");
        }
        if (r.params.containsKey("character")) {
            u.character = r.p("character");
        }
        if (r.params.containsKey("signature")) {
            u.signature = r.p("signature");
            r.store.moment(u, 1011, 0, Json.obj("signature", u.signature));
        }
        return Req.ok();
    }

    /** The avatar comes as base64 JPEG; the answer is the URL it is served at. */
    static Object userAvatar(Req r) {
        Store.User u = r.user();
        byte[] jpeg;
        try {
            jpeg = Base64.getMimeDecoder().decode(r.p("avatar"));
        } catch (IllegalArgumentException e) {
            return Req.fail("头像数据错误");
        }
        if (jpeg.length == 0) {
            return Req.fail("头像数据错误");
        }
        u.avatar = r.store.putFile(new Req.Blob("image/jpeg", jpeg), ".jpg");
        r.store.moment(u, 1012, 0, null);
        return Req.ok("url", u.avatar);
    }

    /** notify and privacy come as "|"-separated flags in SettingsManager's order. */
    static Object userSettings(Req r) {
        Store.User u = r.user();
        if (r.params.containsKey("notify")) {
            String[] v = r.p("notify").split("\\|");
            if (v.length != u.notify.length) {
                return Req.fail("参数错误");
            }
            u.notify = v;
        }
        if (r.params.containsKey("privacy")) {
            String[] v = r.p("privacy").split("\\|");
            if (v.length != u.privacy.length) {
                return Req.fail("参数错误");
            }
            u.privacy = v;
        }
        return Req.ok();
    }

    /**
     * The status answer carries the check's state (0-4) in "status" itself, which is what
     * MyRealMeActivity reads, with the three requirements (avatar, a photo, a phone).
     */
    static Object realUserVerify(Req r) {
        Store.User u = r.user();
        switch (r.p("type")) {
            case "status":
                return Json.obj("status", u.realStatus, "message", "",
                        "avatar", u.avatar.isEmpty() ? 0 : 1,
                        "image", r.store.mediaOf(u.kid, "space_private_photo").isEmpty()
                                && r.store.mediaOf(u.kid, "space_public_photo").isEmpty() ? 0 : 1,
                        "phone", u.phone.isEmpty() ? 0 : 1, "datetime", u.realTime / 1000);
            case "authcode":
                u.realAuthCode = String.format("%04d", r.store.random.nextInt(10000));
                return Req.ok("authcode", u.realAuthCode);
            case "upload": {
                u.realImages.clear();
                for (String key : new String[]{"image_1", "image_2", "image_3"}) {
                    try {
                        byte[] data = Base64.getMimeDecoder().decode(r.p(key));
                        if (data.length == 0) {
                            return Req.fail("请上传三张照片");
                        }
                        u.realImages.add(data);
                    } catch (IllegalArgumentException e) {
                        return Req.fail("照片数据错误");
                    }
                }
                u.realStatus = 2;
                u.realTime = Store.now();
                return Req.ok();
            }
            case "cancel":
            case "revoke":
                u.realStatus = 0;
                u.realImages.clear();
                return Req.ok();
            default:
                return Req.fail("未知的请求类型");
        }
    }

    /** Binds the request's token to the user and answers with what applyUserInfo reads. */
    private static Map<String, Object> signIn(Req r, Store.User u) {
        bind(r, u);
        return Req.ok(userInfo(r.store, u));
    }

    private static void bind(Req r, Store.User u) {
        if (!r.p("token").isEmpty()) {
            r.store.sessions.put(r.p("token"), u.kid);
        }
    }

    private static Object[] userInfo(Store s, Store.User u) {
        String[] qq = u.outsite.get("qq");
        String[] weibo = u.outsite.get("weibo");
        int level = Store.charmLevel(u);
        Map<String, Object> user = Json.obj(
                "kid", u.kid, "username", u.username, "nickname", u.nickname, "avatar", u.avatar,
                "space_cover_url", s.coverUrl(u), "gender", u.gender, "constellation", u.constellation,
                "phoneNumber", u.phone, "charm_type", Store.charmType(level), "charm_level", level,
                "charm_point", Store.charmPoint(u), "charm_point_next_level", Store.charmLevelUp(level),
                "heart", u.heart, "flower", u.flower, "image", s.imageCount(u), "browse", u.browse,
                "real_user_verify_status", u.realStatus, "signature", u.signature,
                "birth_date", u.birthDate, "career", u.career, "character", u.character, "habit", u.habit);
        Map<String, Object> settings = Json.obj(
                "nickname_available", u.privacy[0], "phone_available", u.privacy[1],
                "image_available", u.privacy[2], "position_available", u.privacy[3],
                "message_follow_only", u.privacy[4], "discussion_available", u.privacy[5],
                "open_remind_notification", u.notify[0], "sound", u.notify[1], "shake", u.notify[2],
                "new_message_notification", u.notify[3], "new_fans_notification", u.notify[4],
                "personal_action_notification", u.notify[5], "non_wifi_auto_download", u.notify[6],
                "wifi_use_set", u.notify[7]);
        return new Object[]{"user", user, "settings", settings,
                "qq", qq == null ? Json.obj() : Json.obj("uid", qq[0], "access_token", qq[1], "expires_time", qq[2]),
                "sinaweibo", weibo == null ? Json.obj() : Json.obj("uid", weibo[0], "access_token", weibo[1], "expires_time", weibo[2])};
    }

    private static void setMask(Req r, Store.User u) {
        u.nickname = r.p("nickname");
        u.gender = r.i("gender");
        u.constellation = r.i("constellation");
    }

    private static String checkNewAccount(Store s, String username, String password) {
        if (username.isEmpty() || password.isEmpty()) {
            return "用户名和密码不能为空";
        }
        if (s.byUsername(username) != null) {
            return "用户名已存在";
        }
        return null;
    }

    private static boolean codeMatches(Store s, String phone, String code) {
        return !code.isEmpty() && code.equals(s.smsCodes.get(phone));
    }

    /** The app names Weibo "sinaweibo" in sign-in types and "weibo" elsewhere. */
    private static String site(String name) {
        return "sinaweibo".equals(name) ? "weibo" : name;
    }
}
