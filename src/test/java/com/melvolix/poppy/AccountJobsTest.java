/*
 * Robolectric end-to-end tests of the start, sign-up, sign-in and account screens. Each test
 * drives the app through AppDriver and checks both the screen reached and the records in
 * StubServer's store. Tests begin at the launcher through AppDriver.launch or loggedIn and tap
 * views by id name or button text. They wait with until or expectToast, because server answers
 * arrive on other threads. The helpers make server accounts with the password secret1, save the
 * preferences an older app version left, and sign out through the profile screen.
 */
package com.melvolix.poppy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.webkit.WebView;
import android.widget.TextView;
import com.melvolix.poppy.lib.DesUtil;
import com.melvolix.poppy.model.UserInfo;
import com.melvolix.poppy.widget.ScrollerLayout;
import com.melvolix.stubserver.Store;
import com.melvolix.stubserver.StubServer;
import java.text.SimpleDateFormat;
import java.util.Date;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/** The start and account screens, from the launcher, against the server replacement. */
@RunWith(AppTestRunner.class)
public class AccountJobsTest {

    @Test
    public void splashAndTourRouteByLoginState() throws Exception {
        // The account is signed in first, so the launch after the tour, and the later one, must
        // skip the login screen.
        AppDriver.loggedIn("acctour1");
        AppDriver app = AppDriver.launch();
        assertEquals(WelcomeActivity.class, app.current().getClass());
        ScrollerLayout tour = app.view("welcome_layout");
        // Two taps move the welcome tour from page 0 to page 2, where its start button leads on.
        app.tap(tour).tap(tour);
        assertEquals(2, tour.getCurIndex());
        assertEquals(MainTabActivity.class, app.click("开始咔嚓").current().getClass());
        // A fresh launch goes straight to the main tabs because the sign-in is kept.
        assertEquals(MainTabActivity.class, AppDriver.launch().current().getClass());
    }

    @Test
    public void registerChecksTheFormThenMakesTheAccount() throws Exception {
        // Bad forms are submitted one after another, and each local check must fire in turn; only
        // the complete form reaches the server.
        AppDriver app = AppDriver.launch().click("开始咔嚓").click("注册");
        app.click("注册");
        assertEquals("用户名不能为空", AppDriver.toast());
        app.type("username", "accreg1").type("password", "abc").click("注册");
        assertEquals("密码太短了", AppDriver.toast());
        app.type("password", "secret1").type("repeat_password", "secret2").click("注册");
        assertEquals("两次密码不一致", AppDriver.toast());
        app.type("repeat_password", "secret1").type("nickname", "Regina").click("gender_male");
        // Spinner position 4 must arrive on the server as constellation 4, and the male choice as
        // gender 1, as the last assertion checks.
        app.<android.widget.Spinner>view("constellation").setSelection(4);
        app.click("注册").until(() -> app.current() instanceof MainTabActivity);
        assertEquals(MainTabActivity.class, app.current().getClass());
        Store.User u = StubServer.store().byUsername("accreg1");
        assertEquals("Regina/1/4", u.nickname + "/" + u.gender + "/" + u.constellation);
    }

    @Test
    public void loginTakesTheServersAnswer() throws Exception {
        // The nickname is set only on the server, so seeing it on the profile proves that it came
        // from the login answer.
        user("acclogin1", "").nickname = "Lina";
        AppDriver app = AppDriver.launch().click("开始咔嚓");
        // A username that starts with a digit is refused locally, before any request.
        app.type("username_edit", "1abc").type("password_edit", "secret1").click("登录");
        assertEquals("用户名不合法", AppDriver.toast());
        app.type("username_edit", "acclogin1").type("password_edit", "secret2").click("登录");
        // expectToast rather than toast(): the wrong-password answer arrives from the server on
        // another thread.
        app.expectToast("用户名或密码错误");
        app.type("password_edit", "secret1").click("登录").until(() -> app.current() instanceof MainTabActivity).click("fragment_my");
        assertEquals("Lina", app.<TextView>view("nickname_label").getText().toString());
    }

    @Test
    public void qqSignInRegistersANewOutsideUserThenSignsIn() throws Exception {
        AppDriver app = AppDriver.launch().click("开始咔嚓").click("QQ登录");
        // A first outside sign-in with no linked account opens the outside-registration screen,
        // with the nickname already filled in.
        app.until(() -> app.current() instanceof AppOutsiteRegisterActivity);
        assertEquals(AppOutsiteRegisterActivity.class, app.current().getClass());
        String nickname = app.<com.melvolix.poppy.widget.MEditText>view("nickname").getText().toString();
        assertTrue(nickname, nickname.startsWith("QQ用户"));
        android.widget.ImageView avatar = app.view("outsite_avatar");
        // The avatar comes over the network, so the test waits until a 100-pixel-wide image is set
        // and then checks its height as well.
        app.until(() -> avatar.getDrawable().getIntrinsicWidth() == 100);
        assertEquals(100, ((android.graphics.drawable.BitmapDrawable) avatar.getDrawable()).getBitmap().getHeight());
        assertEquals(MainTabActivity.class, app.click("完成").until(() -> app.current() instanceof MainTabActivity).current().getClass());
        // After signing out, the same outside sign-in must find the account made above and go
        // straight to the main tabs, keeping the same nickname.
        logout(app);
        assertEquals(MainTabActivity.class, app.click("QQ登录").until(() -> app.current() instanceof MainTabActivity).current().getClass());
        assertEquals(nickname, UserInfo.getInstance(RuntimeEnvironment.getApplication()).nickname);
    }

    @Test
    public void weiboSignInCompletesTheOutsideRegistration() throws Exception {
        AppDriver app = AppDriver.launch().click("开始咔嚓").click("微博登录");
        // Finishing with an empty nickname is refused before any request.
        app.until(() -> app.current() instanceof AppOutsiteRegisterActivity).click("完成");
        assertEquals("昵称不能为空", AppDriver.toast());
        assertEquals(MainTabActivity.class, app.type("nickname", "Weibo1").click("完成").until(() -> app.current() instanceof MainTabActivity).current().getClass());
        String kid = UserInfo.getInstance(RuntimeEnvironment.getApplication()).kid;
        // The new server account must be linked under the key "weibo".
        assertTrue(StubServer.store().user(kid).outsite.containsKey("weibo"));
    }

    @Test
    public void passwordRecoveryBySmsCode() throws Exception {
        user("accfind1", "13800138001");
        AppDriver app = AppDriver.launch().click("开始咔嚓").click("忘记密码");
        // A phone bound to no account must draw the server's refusal.
        app.type("phone_bind_number", "13900000000").click("获取验证码");
        app.expectToast("该手机号未绑定账号");
        // The code is read from StubServer's store once the request has reached it, so the test
        // types exactly the code the server checks.
        app.type("phone_bind_number", "13800138001").click("获取验证码").until(() -> StubServer.store().smsCodes.containsKey("13800138001"));
        app.type("phone_bind_code", StubServer.store().smsCodes.get("13800138001")).click("下一步");
        app.until(() -> app.current() instanceof FindPasswordSecondActivity);
        assertEquals("accfind1", app.<TextView>view("tv_username").getText().toString());
        app.type("et_input_password", "newpass1").type("et_repeat_input_password", "newpass1").click("保存");
        app.until(() -> app.current() instanceof MainTabActivity);
        assertEquals(MainTabActivity.class, app.current().getClass());
        // The password held on the server must now be the new one.
        assertEquals("newpass1", StubServer.store().byUsername("accfind1").password);
    }

    @Test
    public void upgradeAnOldPhoneAccount() throws Exception {
        // An empty username with a phone makes an old phone-only account; the saved preferences
        // make the app offer the upgrade screen at launch.
        Store.User old = user("", "13800138002");
        oldLogin(old);
        AppDriver app = AppDriver.launch().click("开始咔嚓");
        assertEquals(AppAccountUpgradeActivity.class, app.current().getClass());
        app.type("username", "accup1").type("password", "secret1").click("升级帐号");
        app.until(() -> app.current() instanceof MainTabActivity);
        assertEquals(MainTabActivity.class, app.current().getClass());
        // The same Store.User object is read back, so the server must have changed it in place:
        // new username, nickname kept.
        assertEquals("accup1/Oldie", old.username + "/" + old.nickname);
    }

    @Test
    public void upgradeGivenUpGoesToLogin() throws Exception {
        oldLogin(user("", "13800138003"));
        // Giving up the upgrade and confirming leads to login, and a second launch must not offer
        // the upgrade again.
        AppDriver app = AppDriver.launch().click("开始咔嚓").click("退出").click("确定");
        assertEquals(AppLoginActivity.class, app.current().getClass());
        assertEquals(AppLoginActivity.class, AppDriver.launch().click("开始咔嚓").current().getClass());
    }

    @Test
    public void banAnswerOpensTheForbiddenPage() throws Exception {
        AppDriver.loggedIn("accban1");
        // The ban ends a week from now; the forbidden page must show that end date in the app's
        // date pattern.
        long until = System.currentTimeMillis() + 7L * 24 * 3600 * 1000;
        StubServer.store().byUsername("accban1").prisonFinishTime = until;
        AppDriver app = AppDriver.launch().click("开始咔嚓");
        app.until(() -> app.current() instanceof AppForbiddenActivity);
        assertEquals(AppForbiddenActivity.class, app.current().getClass());
        String text = app.<TextView>view("app_forbidden_l3_date").getText().toString();
        assertTrue(text, text.contains(new SimpleDateFormat("yyyy年MM月dd日").format(new Date(until))));
    }

    @Test
    public void lostSessionForcesLogoutWithTheMessage() throws Exception {
        AppDriver.loggedIn("acclost1");
        Store store = StubServer.store();
        // Drops every session mapped to this user's kid, under the store's lock because server
        // threads use the store too.
        synchronized (store) {
            store.sessions.values().removeIf(store.byUsername("acclost1").kid::equals);
        }
        // Other requests in flight when the session is found lost may show their own failure too.
        AppDriver app = AppDriver.launch().click("开始咔嚓").expectToast("登录已失效，请重新登录");
        assertEquals(AppLoginActivity.class, app.current().getClass());
        // A forced sign-out must also clear the kid of the signed-in UserInfo.
        assertNull(UserInfo.getInstance(RuntimeEnvironment.getApplication()).kid);
    }

    @Test
    public void logoutClearsTheAccount() throws Exception {
        AppDriver app = AppDriver.loggedIn("accout1");
        logout(app);
        assertEquals(AppLoginActivity.class, app.current().getClass());
        assertNull(UserInfo.getInstance(RuntimeEnvironment.getApplication()).kid);
        // A new launch after signing out must start at login, not at the main tabs.
        assertEquals(AppLoginActivity.class, AppDriver.launch().current().getClass());
    }

    @Test
    public void privacyAndAboutFromLogin() throws Exception {
        AppDriver app = AppDriver.launch().click("开始咔嚓").click("隐私条款");
        // The privacy page loads a bundled asset into the web view.
        assertEquals("file:///android_asset/webview/privacy.html",
                shadowOf(app.<WebView>view("minibrowser")).getLastLoadedUrl());
        app.back().click("关于");
        assertEquals("v5.1", app.<TextView>view("about_text_version").getText().toString());
    }

    // ---- helpers ----

    /** A server account with password secret1 (username and phone may be empty: an old phone account). */
    private static Store.User user(String username, String phone) throws Exception {
        // StubServer.start returns the store; oldLogin reads the nickname set here, and the
        // upgrade test checks it.
        Store.User u = StubServer.start().newUser();
        u.username = username;
        u.password = "secret1";
        u.phone = phone;
        u.nickname = "Oldie";
        return u;
    }

    /** What an older version of the app left saved for a phone account (UserManager.getSavedLoginInfo). */
    private static void oldLogin(Store.User u) {
        Context ctx = RuntimeEnvironment.getApplication();
        // The values are encrypted with DesUtil and committed synchronously, so the launch that
        // follows already sees them; the kid is the server account's own, so the old login matches
        // it.
        ctx.getSharedPreferences("Base", 0).edit().putString("pn", u.phone)
                .putString("pk", DesUtil.encrypt("gnissiMi", "oldkey12"))
                .putString("kid", DesUtil.encrypt("gnissiMi", u.kid))
                .putString("si", DesUtil.encrypt("gnissiMi", "oldsession")).commit();
        // The nickname goes into a separate preferences file from the login values.
        ctx.getSharedPreferences("hall_user_info", 0).edit().putString("nickname", u.nickname).commit();
    }

    private static void logout(AppDriver app) throws Exception {
        // Signing out goes through the profile box and a confirmation dialog.
        app.click("fragment_my").click("my_profile_box").click("退出登录").click("确定");
    }
}
