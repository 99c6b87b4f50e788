/*
 * Exercises the "me" tab's privacy, settings, notifications inbox, in-app browser, help, about,
 * update and feedback screens through AppDriver, checking both what the UI shows and what
 * StubServer's Store received. Server-side values are polled with until because the app sends them
 * later than the click. The helpers my and waitSeconds let the start-up sync finish first so it
 * cannot overwrite a change. push delivers inbox entries as a broadcast, load supplies the page
 * loads Robolectric's WebView never performs, and a test that raises a shared Store field resets
 * it in finally.
 */
package com.melvolix.poppy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.TextView;
import com.garlevel.wifisdk.FloatMode;
import com.garlevel.wifisdk.WifiSdkApi;
import com.melvolix.poppy.account.message.BaseMessage;
import com.melvolix.poppy.account.message.MessageStatus;
import com.melvolix.poppy.account.message.TextMessage;
import com.melvolix.poppy.model.UserInfo;
import com.melvolix.poppy.widget.guide.GuidePreferences;
import com.melvolix.stubserver.Store;
import com.melvolix.stubserver.StubServer;
import com.tencent.android.tpush.XGPushBaseReceiver;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Privacy, settings, the notifications inbox, the browser, help, about, the update check and feedback (issues 16, 22). */
@RunWith(AppTestRunner.class)
public class SettingsJobsTest {

    /**
     * Its path is also the key the browser test registers in StubServer's pages, and the help
     * screen appends "?v=<versionName>&d=android" to it.
     */
    private static final String HELP = "http://www.help.example/help/apphowto";

    @Test
    public void privacySwitchesAreSavedAndSentMessagesDestroyed() throws Exception {
        // A message this user sent, saved as SEEN, gives the destroy switch something to turn into
        // SEEN_DESTROY.
        AppDriver app = my("priv01", "my_privacy_cell");
        TextMessage sent = new TextMessage(app.current());
        sent.setSender(UserInfo.getInstance(app.current()).kid);
        sent.setReceiver("someone");
        sent.setStatus(MessageStatus.SEEN);
        sent.save();
        // The boxes are kept so the expected server values are read from their state after the
        // clicks rather than assumed from a starting state.
        CheckBox nickname = app.view("nickname_checkbox");
        CheckBox followOnly = app.view("follow_only_checkbox");
        app.click("nickname_checkbox").click("follow_only_checkbox");
        // The destroy switch is first brought to unchecked, so the next click checks it and raises
        // the confirmation whatever its starting state.
        if (((CheckBox) app.view("my_msg_destroy_checkbox")).isChecked()) {
            app.click("my_msg_destroy_checkbox");
        }
        app.click("my_msg_destroy_checkbox").click("确定");
        assertEquals("以前的发送记录已全部销毁", AppDriver.toast());
        assertEquals(MessageStatus.SEEN_DESTROY, BaseMessage.findById(sent.getId()).getStatus());
        Store.User me = StubServer.store().byUsername("priv01");
        // Privacy slot 0 carries the nickname switch and slot 4 the follow-only switch, each as
        // "1" or "0"; a checked nickname box must reach the server as privacy[0] == "1".
        app.until(() -> me.privacy[0].equals(nickname.isChecked() ? "1" : "0") && me.privacy[4].equals(followOnly.isChecked() ? "1" : "0"));
        assertEquals(nickname.isChecked() ? "1" : "0", me.privacy[0]);
        assertEquals(followOnly.isChecked() ? "1" : "0", me.privacy[4]);
    }

    @Test
    public void messageDestroyTurnedOffStaysOffAfterARestart() throws Exception {
        AppDriver app = my("priv02", "my_privacy_cell");
        // A new user starts with destroy checked, so one click turns it off.
        assertTrue(((CheckBox) app.view("my_msg_destroy_checkbox")).isChecked());
        app.click("my_msg_destroy_checkbox");
        android.content.SharedPreferences prefs = app.current().getSharedPreferences("com.melvolix.poppy.SETTINGS", 0);
        // Waits until "is_my_msg_destroy" (read with default true) is written false, so the fresh
        // launch below reads the saved value.
        app.until(() -> !prefs.getBoolean("is_my_msg_destroy", true));
        // A second launch rebuilds the privacy screen from the preference, so a value held only in
        // memory would fail here.
        AppDriver again = AppDriver.launch().click("开始咔嚓").click("fragment_my").click("my_privacy_cell");
        assertFalse(((CheckBox) again.view("my_msg_destroy_checkbox")).isChecked());
    }

    @Test
    public void blacklistIsShownAndAUserRemoved() throws Exception {
        Store s = StubServer.start();
        Store.User me = newUser(s, "black01");
        Store.User other = newUser(s, "black02");
        // The blacklist is seeded directly in the Store before login, creating the set for me.kid
        // if it is absent.
        s.blacklists.computeIfAbsent(me.kid, k -> new java.util.LinkedHashSet<String>()).add(other.kid);
        AppDriver app = AppDriver.loggedIn("black01").click("fragment_my").click("my_privacy_cell")
                .click("my_privacy_black_cell");
        // Polls until the list, loaded from the server, shows black02 as a whole item.
        app.until(() -> ChatJobsTest.texts(app).contains("|black02|"));
        assertEquals("black02", text(app, "name_textview"));
        // Removal needs the dialog's confirmation and is polled on the server; with the only entry
        // gone the empty view must show.
        app.click("charger_btn").click("确定").until(() -> !s.blacklists.get(me.kid).contains(other.kid));
        assertFalse(s.blacklists.get(me.kid).contains(other.kid));
        assertTrue(app.view("list_empty_view").isShown());
    }

    @Test
    public void notificationSettingsAreSavedAndShownAgain() throws Exception {
        AppDriver app = my("set01", "my_settings_cell");
        // Each box is toggled from its default and the resulting states are read back, so the test
        // holds for either starting value.
        app.click("sound_checkbox").click("star_action_checkbox").click("speaker_checkbox");
        boolean sound = ((CheckBox) app.view("sound_checkbox")).isChecked();
        boolean star = ((CheckBox) app.view("star_action_checkbox")).isChecked();
        boolean speaker = ((CheckBox) app.view("speaker_checkbox")).isChecked();
        Store.User me = StubServer.store().byUsername("set01");
        // Notify slot 1 carries sound and slot 5 star actions; speaker is not compared with the
        // server here, only on reopening.
        app.until(() -> me.notify[1].equals(sound ? "1" : "0") && me.notify[5].equals(star ? "1" : "0"));
        assertEquals(sound ? "1" : "0", me.notify[1]);
        assertEquals(star ? "1" : "0", me.notify[5]);
        // Leaving and reopening the screen rebuilds the boxes from the stored settings.
        app.back().click("my_settings_cell");
        assertEquals(sound, ((CheckBox) app.view("sound_checkbox")).isChecked());
        assertEquals(star, ((CheckBox) app.view("star_action_checkbox")).isChecked());
        assertEquals(speaker, ((CheckBox) app.view("speaker_checkbox")).isChecked());
    }

    @Test
    public void pushesAreSilentOnceSoundAndVibrationAreOff() throws Exception {
        // Sound and vibration are both switched off before the push service starts.
        AppDriver app = my("set02", "my_settings_cell").click("sound_checkbox").click("vibrate_checkbox").startServices();
        push("{\"catalog\":101,\"title\":\"静音\",\"more\":\"none\"}");
        // One follow step lets the broadcast be handled and the notification posted.
        app.follow();
        NotificationManager nm = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        Notification shown = shadowOf(nm).getAllNotifications().get(shadowOf(nm).size() - 1);
        // The latest notification's defaults must hold neither the sound nor the vibrate bit; e.g.
        // defaults of DEFAULT_LIGHTS alone passes.
        assertEquals(0, shown.defaults & (Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE));
    }

    @Test
    public void cacheSizeIsShownAndTheCacheCleared() throws Exception {
        AppDriver app = AppDriver.loggedIn("cache01");
        // Writes 2048 zero bytes under StoragePaths.hallDir so the cache label has something other
        // than "0B" to show before clearing.
        java.io.File saved = new java.io.File(com.melvolix.poppy.lib.StoragePaths.hallDir, "saved.mp4");
        saved.getParentFile().mkdirs();
        java.nio.file.Files.write(saved.toPath(), new byte[2048]);
        app.click("fragment_my").click("my_settings_cell");
        assertNotEquals("0B", text(app, "cache_size_label"));
        app.click("my_settings_clear_cache_cell").click("确定");
        assertEquals("0B", text(app, "cache_size_label"));
    }

    @Test
    public void wifiFloatModeIsChosenSavedAndApplied() throws Exception {
        // ll_wifi opens the float-mode choices and ll_anywhere picks Float_AnyWhere, shown by its
        // tick and applied in WifiSdkApi.
        AppDriver app = my("wifi01", "my_settings_cell").click("ll_wifi").click("ll_anywhere");
        assertTrue(app.view("img_anywhere_select").isShown());
        assertFalse(app.view("img_side_select").isShown());
        Context ctx = app.current();
        assertTrue(WifiSdkApi.isPopupOpen(ctx));
        assertEquals(FloatMode.Float_AnyWhere, WifiSdkApi.getFloatMode(ctx));
        // Closing is applied in WifiSdkApi and saved on the server as "0" in notify slot 7, which
        // the settings row then reflects.
        app.click("ll_close");
        assertFalse(WifiSdkApi.isPopupOpen(ctx));
        app.until(() -> "0".equals(StubServer.store().byUsername("wifi01").notify[7]));
        assertEquals("0", StubServer.store().byUsername("wifi01").notify[7]);
        assertEquals("关闭", text(app.back(), "tv_wifi_value"));
    }

    @Test
    public void inboxShowsUnreadBadgesAndAListIsMarkedReadAndCleared() throws Exception {
        AppDriver app = AppDriver.loggedIn("ntf01");
        // Two catalog-101 pushes and one catalog-103 push: the system row counts 2 and shows the
        // later title, the fans row counts 1, and the activity row has no badge.
        push("{\"catalog\":101,\"title\":\"系统升级\",\"more\":\"none\"}");
        push("{\"catalog\":101,\"title\":\"新版本\",\"more\":\"none\"}");
        push("{\"catalog\":103,\"title\":\"新粉丝\",\"more\":\"none\"}");
        app.click("fragment_my").click("my_notify_cell");
        assertEquals("2", text(app, "system_notify_text"));
        assertEquals("新版本", text(app, "system_notify_content"));
        assertEquals("1", text(app, "fan_notify_text"));
        assertFalse(app.view("activity_notify_text").isShown());
        app.click("system_notify");
        assertEquals("系统通知", text(app, "chat_title_nickname"));
        // Marking all read hides the system badge once the inbox shows again; clearing then
        // reports the two removed entries and shows the empty view.
        app.click("nav_more_btn").click("全部标为已读").click("确定");
        assertFalse(app.back().view("system_notify_text").isShown());
        app.click("system_notify").click("nav_more_btn").click("清空通知").click("确定");
        assertEquals("你清空了2条通知!", AppDriver.toast());
        assertTrue(app.view("no_ntf_alt").isShown());
    }

    @Test
    public void eachNotificationOpensItsTarget() throws Exception {
        // The friend must exist in the Store so the space push refers to a real kid.
        Store.User friend = newUser(StubServer.start(), "ntf02friend");
        AppDriver app = AppDriver.loggedIn("ntf02");
        // Catalog-102 pushes, one per "more" kind: details opens MyNotificationsDetail, url loads
        // minibrowser, space opens FriendSpaceActivity, page opens the named screen.
        push("{\"catalog\":102,\"title\":\"活动开始\",\"details\":\"活动全文\",\"more\":\"details\"}");
        push("{\"catalog\":102,\"title\":\"活动网页\",\"more\":\"url\",\"url\":\"" + HELP + "\"}");
        push("{\"catalog\":102,\"title\":\"看看空间\",\"more\":\"space\",\"space_kid\":\"" + friend.kid
                + "\",\"space_nickname\":\"ntf02friend\"}");
        push("{\"catalog\":102,\"title\":\"关于页\",\"more\":\"page\",\"page\":\"AppAbout\"}");
        app.click("fragment_my").click("my_notify_cell").click("activity_notify").clickRow("活动开始");
        assertTrue(app.current() instanceof MyNotificationsDetail);
        assertEquals("活动全文", text(app, "ntf_detail_content"));
        app.back().clickRow("活动网页");
        assertEquals(HELP, shadowOf((WebView) app.view("minibrowser")).getLastLoadedUrl());
        app.back().clickRow("看看空间");
        assertTrue(app.current() instanceof FriendSpaceActivity);
        app.back().clickRow("关于页");
        assertTrue(app.current() instanceof AppAboutActivity);
    }

    @Test
    public void browserRunsThePageFromAPushAndTheBindCallbackUpdatesTheProfile() throws Exception {
        // Registers HTML at the help path with a title and a link to ?p=2, for load to fetch.
        StubServer.start().pages.put("/help/apphowto", "<html><head><title>帮助</title></head><body>"
                + "<a href=\"?p=2\">下一页</a></body></html>");
        // A push of the url kind leads to the browser screen with its toolbar shown.
        AppDriver app = AppDriver.loggedIn("web01")
                .openPush(MainTabActivity.class, "{\"more\":\"url\",\"url\":\"" + HELP + "\"}");
        WebView web = app.view("minibrowser");
        assertTrue(app.view("toolbar").isShown());
        assertTrue(load(web, HELP).contains("<title>帮助</title>"));
        // With one history entry back is disabled; loading ?p=2 adds a second and must enable it.
        assertFalse(app.view("toolbar_back").isEnabled());
        load(web, HELP + "?p=2");
        assertTrue(app.view("toolbar_back").isEnabled());
        app.click("toolbar_back");
        // ShadowWebView counts navigation calls instead of navigating, so the test checks
        // invocation counts.
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertTrue(web.canGoForward());
        app.click("toolbar_forward");
        ((ViewGroup) app.view("toolbar")).getChildAt(2).performClick();
        // The toolbar's child at index 2 is the control that reloads, counted together with the
        // forward click.
        assertEquals(1, shadowOf(web).getGoForwardInvocations());
        assertEquals(1, shadowOf(web).getReloadInvocations());
        // JsResult is built with a no-op receiver; the dialog's buttons must confirm or cancel it.
        JsResult alert = new JsResult(r -> { });
        shadowOf(web).getWebChromeClient().onJsAlert(web, HELP, "欢迎", alert);
        app.follow().click("确定");
        assertTrue(alert.getResult());
        JsResult confirm = new JsResult(r -> { });
        shadowOf(web).getWebChromeClient().onJsConfirm(web, HELP, "绑定手机？", confirm);
        app.follow().click("取消");
        assertTrue(shadowOf(confirm).wasCancelled());
        // A bind_phone: URL is intercepted rather than loaded: the client returns true and the
        // number after the colon lands in UserInfo.phoneNumber.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web,
                "http://www.service.example/api/appsecure/bind_phone:13800138000"));
        assertEquals("13800138000", UserInfo.getInstance(app.current()).phoneNumber);
    }

    /**
     * Stands in for the web engine, which Robolectric's WebView lacks: fetches the page the app's
     * browser loads from this machine (or the app's bundled page), enters it in the history and
     * reports it loaded to the app's WebViewClient.
     */
    private static String load(WebView web, String url) throws Exception {
        String asset = "file:///android_asset/";
        String html = new String((url.startsWith(asset) ? web.getContext().getAssets().open(url.substring(asset.length()))
                : new URL(url).openStream()).readAllBytes(), StandardCharsets.UTF_8);
        // The history entry is pushed before the callbacks, so anything the app reads in
        // onPageFinished, such as whether back is possible, already includes this page.
        shadowOf(web).pushEntryToHistory(url);
        shadowOf(web).getWebViewClient().onPageStarted(web, url, null);
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
        return html;
    }

    @Test
    public void helpTogglesGuidesReplaysTheTourAndOpensTheHelpPage() throws Exception {
        AppDriver app = AppDriver.loggedIn("help01").click("fragment_my").click("my_help_cell");
        // Unticking the guide box must be saved as GuidePreferences.enabled == false, checked
        // after leaving help.
        app.click("guide_checkbox").clickRow("欢迎页");
        assertTrue(app.current() instanceof WelcomeActivity);
        app.click("开始咔嚓").clickRow("使用帮助");
        String version = app.current().getPackageManager()
                .getPackageInfo(app.current().getPackageName(), 0).versionName;
        // For a versionName V the loaded URL is HELP + "?v=V&d=android", and this screen shows no
        // toolbar.
        assertEquals(HELP + "?v=" + version + "&d=android",
                shadowOf((WebView) app.view("minibrowser")).getLastLoadedUrl());
        assertFalse(app.view("toolbar").isShown());
        app.back().back();
        assertFalse(new GuidePreferences(app.current()).enabled);
    }

    @Test
    public void aboutShowsVersionPagesChannelAndChecksForUpdates() throws Exception {
        AppDriver app = AppDriver.loggedIn("about01").click("fragment_my").click("my_settings_cell")
                .click("my_setting_checkversions_cell");
        // The Store's latestVersionCode stays 0 unless a test raises it, so the up-to-date title
        // is expected.
        ChatJobsTest.until(app, () -> "当前已是最新版本".equals(text(app, "my_setting_checkversions_title")));
        app.click("my_setting_about_cell");
        String version = app.current().getPackageManager()
                .getPackageInfo(app.current().getPackageName(), 0).versionName;
        assertEquals("v" + version, text(app, "about_text_version"));
        WebView web = app.clickRow("隐私条款").view("minibrowser");
        // The privacy page URL comes from the app; load fetches it so its content can be checked
        // for "Privacy".
        assertTrue(load(web, shadowOf(web).getLastLoadedUrl()).contains("Privacy"));
        app.back().clickRow("联系我们");
        assertEquals("file:///android_asset/webview/contact.html",
                shadowOf((WebView) app.view("minibrowser")).getLastLoadedUrl());
        View content = app.back().view("about_content");
        // Five taps on the about content show the channel toast.
        for (int i = 0; i < 5; i++) {
            content.performClick();
        }
        assertEquals("编号为:Common", AppDriver.toast());
        app.click("知道了").clickRow("检查更新");
        ChatJobsTest.until(app, () -> "当前已是最新版本".equals(text(app, "about_text_checkupdate")));
    }

    @Test
    public void updateCheckShowsANewerVersionThatOpensItsDownload() throws Exception {
        AppDriver app = AppDriver.loggedIn("update01").click("fragment_my").click("my_settings_cell");
        Store s = StubServer.store();
        // One above the installed versionCode, so the check must offer an update; installed 12
        // makes latest 13.
        s.latestVersionCode = app.current().getPackageManager()
                .getPackageInfo(app.current().getPackageName(), 0).versionCode + 1;
        s.latestVersionName = "9.9";
        s.latestVersionNotes = "新增夜间模式";
        s.latestVersionUrl = "https://downloads.example/poppy-9.9.apk";
        try {
            app.click("my_setting_checkversions_cell");
            ChatJobsTest.until(app, () -> ShadowAlertDialog.getLatestAlertDialog() != null && "发现新版本 9.9"
                    .equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
            assertEquals("新增夜间模式", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
            app.click("立即更新");
            // app.outside holds the intent that left the app, which must view the download URL.
            assertEquals(Intent.ACTION_VIEW, app.outside.getAction());
            assertEquals("https://downloads.example/poppy-9.9.apk", app.outside.getDataString());
        } finally {
            // Reset because the Store outlives this test, and a raised code would make later
            // update checks find a new version.
            s.latestVersionCode = 0;
        }
    }

    @Test
    public void feedbackIsSentKeptForTheDeviceAndRepliesListed() throws Exception {
        AppDriver app = AppDriver.loggedIn("fb01").click("fragment_my").click("my_settings_cell")
                .click("my_setting_feedback_cell").click("umeng_fb_send");
        app.type("umeng_fb_reply_content", "希望能加夜间模式").click("umeng_fb_send");
        ChatJobsTest.until(app, () -> listed(app).contains("|希望能加夜间模式|"));
        Store s = StubServer.store();
        // The lookup and the appended reply both happen while holding the Store's lock, matching
        // the thread by the message text in item[1].
        synchronized (s) {
            java.util.List<String[]> thread = s.feedback.values().stream()
                    .filter(t -> t.stream().anyMatch(item -> item[1].equals("希望能加夜间模式"))).findFirst().get();
            // The thread holds only the user's message; the added ["reply", text] item is what the
            // app must list next.
            assertEquals(1, thread.size());
            thread.add(new String[]{"reply", "下个版本就有"});
        }
        // Reopening feedback from the about screen must fetch the thread again and list the reply
        // after the message.
        app.back().click("my_setting_about_cell").clickRow("意见反馈");
        ChatJobsTest.until(app, () -> listed(app).contains("|希望能加夜间模式|下个版本就有|"));
    }

    /** The feedback screen's thread as shown, "|" around each item. */
    private static String listed(AppDriver app) {
        // The trailing "|" closes the last item so a match such as "|a|b|" can end at the final
        // text.
        return ChatJobsTest.texts(app.view("umeng_fb_reply_list")) + "|";
    }

    /** A push as the XG stand-in hands it to the app (its receiver stores it in the inbox). */
    private static void push(String customContent) {
        Context ctx = RuntimeEnvironment.getApplication();
        // The same JSON goes as content and custom_content, addressed only to this package.
        ctx.sendBroadcast(new Intent(XGPushBaseReceiver.ACTION_PUSH_MESSAGE).setPackage(ctx.getPackageName())
                .putExtra("title", "咔嚓").putExtra("content", customContent).putExtra("custom_content", customContent));
    }

    private static Store.User newUser(Store s, String name) {
        // Every user made here gets password "secret1" and a nickname equal to the username.
        Store.User u = s.newUser();
        u.username = name;
        u.password = "secret1";
        u.nickname = name;
        return u;
    }

    /**
     * The "me" tab, then one of its cells, once the main tabs' start-up sync (5 s in) has loaded
     * the user's settings from the server (it would overwrite changes made before).
     */
    private static AppDriver my(String user, String cell) throws Exception {
        AppDriver app = AppDriver.loggedIn(user).click("fragment_my");
        // Four follow steps, then FriendJobsTest.settle, pass the start-up sync before the cell
        // opens.
        return FriendJobsTest.settle(waitSeconds(app, 4)).click(cell);
    }

    private static AppDriver waitSeconds(AppDriver app, int seconds) throws Exception {
        // One follow per requested second, so waitSeconds(app, 4) makes four steps.
        for (int i = 0; i < seconds; i++) {
            app.follow();
        }
        return app;
    }

    private static String text(AppDriver app, String id) {
        // Throws ClassCastException if the id names a view that is not a TextView.
        return ((TextView) app.view(id)).getText().toString();
    }
}
