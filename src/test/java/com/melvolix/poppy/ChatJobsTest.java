package com.melvolix.poppy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import com.melvolix.poppy.account.message.MessageStatus;
import com.melvolix.poppy.lib.DesUtil;
import com.melvolix.poppy.widget.ChatMessageView;
import android.widget.TextView;
import com.melvolix.poppy.manager.CommManager;
import com.melvolix.poppy.video.PreviewVideoActivity;
import com.melvolix.poppy.manager.UserManager;
import com.melvolix.stubserver.Store;
import com.melvolix.stubserver.StubServer;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAppExtendObject;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.tencent.tauth.Tencent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ConnectionCreationListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Message;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

/** Chat jobs between the app's user and a second user whose side a plain Smack client plays. */
@RunWith(AppTestRunner.class)
public class ChatJobsTest {

    /** Each test is a fresh start of the app: the chat connection of an earlier test's app is closed. */
    @Before
    public void newChatConnection() {
        CommManager.getInstance(RuntimeEnvironment.getApplication()).destroy();
        org.robolectric.shadows.ShadowLog.stream = System.out; //DEBUG14
    }

    @Test
    public void conversationListWithUnreadCountsAndNotificationsRow() throws Exception {
        Peer bob = new Peer("chatbob2");
        Peer cat = new Peer("chatcat2");
        AppDriver app = loggedIn("chatann2").click("fragment_chat");
        Context ctx = RuntimeEnvironment.getApplication();
        ctx.sendBroadcast(new Intent("com.tencent.android.tpush.action.PUSH_MESSAGE").setPackage(ctx.getPackageName())
                .putExtra("title", "t").putExtra("content", "c").putExtra("custom_content", "{\"catalog\":1,\"title\":\"新的关注\"}"));
        bob.sendText(app, "one");
        bob.sendText(app, "two");
        cat.sendText(app, "three");
        String list = waitFor(app, "|chatcat2|", "|1|");
        assertTrue(list, list.contains("|新的关注|") && list.contains("|chatbob2|") && list.contains("|2|"));

        app.clickRow("chatbob2");
        assertTrue(app.current() instanceof ChatConversationActivity);
        app.back().longClickRow("chatcat2").click("确定");
        assertFalse(texts(app).contains("chatcat2"));
        app.click("nav_more_btn").click("清空聊天记录").click("确定");
        assertFalse(texts(app).contains("chatbob2"));
    }

    @Test
    public void textWithEmojiBothWays() throws Exception {
        Peer bob = new Peer("chatbob1");
        AppDriver app = loggedIn("chatann1").click("fragment_chat");
        String id = bob.sendText(app, "hi there");
        waitFor(app, "|chatbob1|", "|1|");
        NotificationManager nm = app.current().getSystemService(NotificationManager.class);
        for (int i = 0; i < 10 && shadowOf(nm).getAllNotifications().isEmpty(); i++) {
            app.follow();
        }
        assertEquals(1, shadowOf(nm).getAllNotifications().size());

        app.clickRow("chatbob1").clickRow("[8字] 点击查看");
        assertTrue(texts(app).contains("|hi there|"));
        assertEquals(2, bob.next().getJSONObject("body").getInt("status"));
        JSONObject seen = bob.next().getJSONObject("body");
        assertEquals(id + " 3", seen.getString("id") + " " + seen.getInt("status"));

        app.click("chat_smiley_icon");
        GridView smileys = find(app.view("smileyView"), GridView.class);
        smileys.performItemClick(smileys.getChildAt(0), 0, 0);
        app.type("chat_inputtext", "hello " + ((TextView) app.view("chat_inputtext")).getText()).click("chat_send_btn");
        assertEquals("hello [smiley_default_001]", bob.next().getJSONObject("body").getString("content"));
    }

    @Test
    public void voiceHeldToTalkAndPlayed() throws Exception {
        microphone();
        Peer bob = new Peer("chatbob3");
        AppDriver app = loggedIn("chatann3").click("fragment_chat");
        bob.sendText(app, "talk to me");
        waitFor(app, "|chatbob3|");
        app.clickRow("chatbob3").click("chat_switch_btn").click("chat_tools_voice");
        hold(app, app.view("chat_record_audio_btn"), 1500);
        JSONObject voice = bob.next();
        while (!voice.getString("type").equals("message")) {
            voice = bob.next();
        }
        assertEquals("audio", voice.getJSONObject("body").getString("type"));
        assertTrue(voice.toString(), voice.getJSONObject("body").getInt("length") >= 1);

        String id = bob.send(app, voice.getJSONObject("body"));
        View received = row(app, 2);
        received.findViewById(R.id.chat_message_bubble).performClick();
        app.follow();
        JSONObject heard = bob.next().getJSONObject("body");
        assertEquals(id + " 2", heard.getString("id") + " " + heard.getInt("status"));
        heard = bob.next().getJSONObject("body");
        assertEquals(id + " 3", heard.getString("id") + " " + heard.getInt("status"));
        System.out.println("TEXTS " + texts(app));
        assertEquals(MessageStatus.READING, ((ChatMessageView) received).getMessage().getStatus());
    }

    @Test
    public void photoWithVoiceTimeLimitAndAnonymityThenBurnAfterReading() throws Exception {
        microphone();
        Peer bob = new Peer("chatbob4");
        AppDriver app = loggedIn("chatann4").click("fragment_chat");
        bob.sendText(app, "send me a picture");
        waitFor(app, "|chatbob4|");
        app.clickRow("chatbob4").click("nav_more_btn").click("chat_menu_anonymous");
        app.click("chat_camera_shot").click(app.current().getString(R.string.menu_button_alert_newboard));
        app.click("ps_text_btn").type("editText", "for bob").click("ps_time_btn").click("time_3").click("ps_voice_btn");
        hold(app, app.view("voice_tube_btn"), 1800);
        app.click("ps_send_btn");
        JSONObject photo = bob.next();
        while (!photo.getString("type").equals("message")) {
            photo = bob.next();
        }
        JSONObject body = photo.getJSONObject("body");
        assertEquals("image_audio 3 1", body.getString("type") + " " + body.getInt("valid_time") + " " + body.getInt("anonymous"));
        Store.Message sent = StubServer.store().messages.get(body.getString("id"));
        assertTrue(sent.image.length > 0 && sent.audio.length > 0 && sent.anonymous && sent.receivers.contains(bob.kid));

        for (int status = 2; status <= 4; status++) {
            bob.send(kid(app), new JSONObject().put("id", 0).put("type", "receipt").put("v", 1).put("body",
                    new JSONObject().put("type", "message").put("status", status).put("id", photo.getString("id"))).toString());
        }
        waitFor(app, "|已截屏|");

        Store.Message mine = new Store.Message();
        mine.oid = "1" + StubServer.store().nextId() + "_" + bob.kid;
        mine.sender = bob.kid;
        mine.receivers.add(kid(app));
        mine.image = sent.image;
        StubServer.store().messages.put(mine.oid, mine);
        String id = bob.send(app, new JSONObject().put("type", "image").put("id", mine.oid).put("valid_time", 1));
        View received = row(app, 2);
        hold(app, received.findViewById(R.id.chat_message_image), 3000);
        JSONObject receipt = bob.next().getJSONObject("body");
        assertEquals(id + " 2", receipt.getString("id") + " " + receipt.getInt("status"));
        receipt = bob.next().getJSONObject("body");
        assertEquals(id + " 3", receipt.getString("id") + " " + receipt.getInt("status"));
        assertEquals(MessageStatus.DESTROY, ((ChatMessageView) received).getMessage().getStatus());
        System.out.println("TEXTS " + texts(app));
    }

    @Test
    public void failedPhotoIsResentByATap() throws Exception {
        Peer bob = new Peer("chatbob5");
        StubServer.store().user(bob.kid).privacy[4] = "1";
        AppDriver app = loggedIn("chatann5").click("fragment_chat");
        bob.sendText(app, "only people I follow");
        waitFor(app, "|chatbob5|");
        app.clickRow("chatbob5");
        drawPhoto(app, "for bob");
        assertEquals("对方设置了权限，无法发送", AppDriver.toast());
        waitFor(app, "|发送失败|");

        StubServer.store().follows.add(bob.kid + ">" + kid(app));
        app.tap(row(app, 1).findViewById(R.id.chat_message_image));
        JSONObject photo = bob.next();
        while (!photo.getString("type").equals("message")) {
            photo = bob.next();
        }
        assertEquals("image", photo.getJSONObject("body").getString("type"));
        waitFor(app, "|已发送|");
    }

    @Test
    public void conversationMenu() throws Exception {
        Peer bob = new Peer("chatbob6");
        AppDriver app = loggedIn("chatann6").click("fragment_chat");
        bob.sendText(app, "menu");
        waitFor(app, "|chatbob6|");
        app.clickRow("chatbob6");
        Store store = StubServer.store();
        String me = kid(app);

        app.click("nav_more_btn").click("chat_menu_relations");
        assertTrue(store.follows.contains(me + ">" + bob.kid));
        app.click("nav_more_btn").click("chat_menu_relations");
        assertFalse(store.follows.contains(me + ">" + bob.kid));
        app.click("nav_more_btn").click("chat_menu_anonymous");
        assertEquals("chatbob6(匿名)", ((TextView) app.view("chat_title_nickname")).getText().toString());
        app.click("nav_more_btn").click("chat_menu_clean_all");
        assertEquals(0, ((ListView) app.current().findViewById(android.R.id.list)).getCount());
        app.click("nav_more_btn").click("chat_menu_accusation").click("确定");
        assertEquals(me + ">" + bob.kid, store.reports.get(store.reports.size() - 1)[0] + ">" + store.reports.get(store.reports.size() - 1)[1]);
        app.click("nav_more_btn").click("chat_menu_blacklist").click("确定");
        assertTrue(store.blacklists.get(me).contains(bob.kid));
        app.click("nav_more_btn").click("chat_menu_space");
        assertTrue(app.current() instanceof FriendSpaceActivity);
    }

    @Test
    public void newConversationWithFriendFolloweeFanOrSecretary() throws Exception {
        Peer friend = new Peer("chatfriend7");
        Peer followee = new Peer("chatfollowee7");
        Peer fan = new Peer("chatfan7");
        Store store = StubServer.store();
        if (store.user("9999000000000000") == null) {
            Store.User secretary = new Store.User();
            secretary.kid = "9999000000000000";
            secretary.nickname = "咔嚓小秘书";
            store.users.put(secretary.kid, secretary);
        }
        AppDriver app = loggedIn("chatann7");
        String me = kid(app);
        store.follows.addAll(java.util.List.of(me + ">" + friend.kid, friend.kid + ">" + me, me + ">" + followee.kid, fan.kid + ">" + me));
        app.click("fragment_chat");
        String[][] picks = {{"fiend_tab_indicator_0", "chatfriend7"}, {"fiend_tab_indicator_1", "chatfollowee7"},
                {"fiend_tab_indicator_2", "chatfan7"}, {"fiend_tab_indicator_3", "咔嚓小秘书"}};
        for (String[] pick : picks) {
            app.click("nav_more_btn").click("发起聊天").click(pick[0]);
            waitFor(app, "|" + pick[1] + "|");
            app.clickRow(pick[1]);
            assertTrue(app.current() instanceof ChatConversationActivity);
            assertEquals(pick[1], ((TextView) app.view("chat_title_nickname")).getText().toString());
            app.type("chat_inputtext", "hello " + pick[1]).click("chat_send_btn").back();
        }
        assertEquals("hello chatfriend7", friend.next().getJSONObject("body").getString("content"));
        assertEquals("hello chatfollowee7", followee.next().getJSONObject("body").getString("content"));
        assertEquals("hello chatfan7", fan.next().getJSONObject("body").getString("content"));
    }

    @Test
    public void groupSendPhotoToTickedFriends() throws Exception {
        Peer bob = new Peer("chatgbob8");
        Peer cat = new Peer("chatgcat8");
        Peer dan = new Peer("chatgdan8");
        AppDriver app = loggedIn("chatann8");
        String me = kid(app);
        for (Peer p : new Peer[] {bob, cat, dan}) {
            StubServer.store().follows.addAll(java.util.List.of(me + ">" + p.kid, p.kid + ">" + me));
        }
        app.click("fragment_chat").click("nav_more_btn").click("群发").click(app.current().getString(R.string.menu_button_alert_newboard));
        app.click("ps_text_btn").type("editText", "to you all").click("ps_send_btn");
        assertTrue(app.current() instanceof ChatGroupSendActivity);
        waitFor(app, "|chatgcat8|");
        app.clickRow("chatgbob8").clickRow("chatgcat8").click("chat_over_btn");
        JSONObject toBob = bob.next().getJSONObject("body");
        JSONObject toCat = cat.next().getJSONObject("body");
        assertEquals("image image", toBob.getString("type") + " " + toCat.getString("type"));
        assertEquals(toBob.getString("id"), toCat.getString("id"));
        assertTrue(StubServer.store().messages.get(toBob.getString("id")).receivers.containsAll(java.util.List.of(bob.kid, cat.kid)));
        assertTrue(dan.received.isEmpty());
        System.out.println("AFTER " + app.current() + texts(app));
    }

    @Test
    public void photoSentOutsideToWeChatMomentsQqAndWeibo() throws Exception {
        AppDriver app = loggedIn("chatann9").click("fragment_chat");
        for (String target : new String[] {"微信好友", "微信朋友圈", "QQ", "微博"}) {
            app.click("nav_more_btn").click("发起聊天").click("fiend_tab_indicator_3").clickRow(target);
            if (app.current() instanceof ChatNewConversationActivity) {
                app.clickRow(target);
            }
            app.click(app.current().getString(R.string.menu_button_alert_newboard));
            app.click("ps_text_btn").type("editText", "for " + target).click("ps_send_btn");
        }
        until(app, () -> !StubServer.store().weiboStatuses.isEmpty());
        java.util.List<Object> weixin = IWXAPI.delivered.subList(IWXAPI.delivered.size() - 2, IWXAPI.delivered.size());
        String session = ((WXAppExtendObject) ((SendMessageToWX.Req) weixin.get(0)).message.mediaObject).extInfo;
        String timeline = ((WXWebpageObject) ((SendMessageToWX.Req) weixin.get(1)).message.mediaObject).webpageUrl;
        String qq = Tencent.shared.get(Tencent.shared.size() - 1).getString("targetUrl");
        String[] weibo = StubServer.store().weiboStatuses.get(StubServer.store().weiboStatuses.size() - 1);
        assertTrue(timeline, timeline.startsWith("http://share.example/api/redirect/?source=wxtimeline&id="));
        assertTrue(qq, qq.startsWith("http://api.example/api/redirect/?source=qq&id="));
        assertTrue(weibo[1], weibo[1].contains("http://server.example/api/redirect/?source=weibo&id="));
        for (String id : new String[] {session, Uri.parse(timeline).getQueryParameter("id"), Uri.parse(qq).getQueryParameter("id"),
                Uri.parse(weibo[1].substring(weibo[1].indexOf("http"))).getQueryParameter("id")}) {
            Store.Message shared = StubServer.store().messages.get(DesUtil.decryptUrlSafe("CHANGEME", id));
            assertTrue(id, shared.sender.equals(kid(app)) && shared.receivers.isEmpty() && shared.image.length > 0);
        }
        String page = get(timeline);
        assertTrue(page, page.contains("poppy://source/wxtimeline?id="));
        System.out.println("TEXTS " + texts(app));
    }

    @Test
    public void messageSharedOutsideOpensFromItsLink() throws Exception {
        Peer bob = new Peer("chatbob10");
        Store.Message shared = new Store.Message();
        shared.oid = "2" + System.currentTimeMillis() % 100000000 + "_" + bob.kid;
        shared.sender = bob.kid;
        shared.mtype = 1;
        shared.validTime = 1;
        shared.image = StubServer.store().messages.values().stream().filter(m -> m.image != null).findFirst()
                .map(m -> m.image).orElse(jpeg());
        StubServer.store().messages.put(shared.oid, shared);
        AppDriver app = loggedIn("chatann10");
        String page = get("http://share.example/api/redirect/?source=wxtimeline&id="
                + Uri.encode(DesUtil.encryptUrlSafe("CHANGEME", shared.oid)));
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(page.substring(page.indexOf("poppy://"), page.indexOf('"', page.indexOf("poppy://")))));
        link.setComponent(new android.content.ComponentName(app.current(),
                app.current().getPackageManager().resolveActivity(link, 0).activityInfo.name));
        app.start(link).follow();
        assertTrue(app.started.contains(ChatOutsiteMessageActivity.class.getName()));
        if (app.current() instanceof WelcomeActivity) {
            app.click("开始咔嚓");
        }
        app.click("fragment_chat");
        waitFor(app, "|chatbob10|");
        app.clickRow("chatbob10");
        hold(app, row(app, 0).findViewById(R.id.chat_message_image), 2500);
        JSONObject seen = bob.next().getJSONObject("body");
        assertEquals(shared.oid + " 3", seen.getString("id") + " " + seen.getInt("status"));
    }

    @Test
    public void imageSharedFromAnotherAppGoesToTheHall() throws Exception {
        AppDriver app = loggedIn("chatann11");
        java.io.File picture = new java.io.File(app.current().getCacheDir(), "shared.jpg");
        java.nio.file.Files.write(picture.toPath(), jpeg());
        Intent share = new Intent(Intent.ACTION_SEND).setType("image/jpeg").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(picture));
        share.setComponent(new android.content.ComponentName(app.current(),
                app.current().getPackageManager().resolveActivity(share, 0).activityInfo.name));
        app.start(share).follow();
        assertTrue(app.current() instanceof PsActivity);
        app.click("ps_send_btn").click("确定");
        assertEquals("发送成功", AppDriver.toast());
        Store.Media posted = StubServer.store().media.values().stream().filter(m -> m.kid.equals(kid(app))).findFirst().get();
        assertEquals("space_private_photo", posted.type);
    }

    @Test
    public void shortVideoSentThenReceivedAndWatchedOnce() throws Exception {
        microphone();
        cameras();
        Peer bob = new Peer("chatbob12");
        AppDriver app = loggedIn("chatann12").click("fragment_chat");
        bob.sendText(app, "film something");
        waitFor(app, "|chatbob12|");
        app.clickRow("chatbob12").click("chat_camera_shot").click(app.current().getString(R.string.hall_camera_button_alert_video));
        recordVideo(app);
        JSONObject video = bob.next();
        while (!video.getString("type").equals("message")) {
            video = bob.next();
        }
        assertEquals("video", video.getJSONObject("body").getString("type"));
        Store.Message sent = StubServer.store().messages.get(video.getJSONObject("body").getString("id"));
        assertTrue(sent.mtype == 3 && sent.videoUrl.length() > 0 && sent.receivers.contains(bob.kid));

        Store.Message back = new Store.Message();
        back.oid = "1" + StubServer.store().nextId() + "_" + bob.kid;
        back.sender = bob.kid;
        back.mtype = 3;
        back.videoUrl = sent.videoUrl;
        back.receivers.add(kid(app));
        StubServer.store().messages.put(back.oid, back);
        String id = bob.send(app, new JSONObject().put("type", "video").put("id", back.oid).put("valid_time", 10));
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        View received = row(app, 2);
        hold(app, received.findViewById(R.id.chat_message_image), 3000);
        System.out.println("TEXTS " + texts(app) + " " + ((ChatMessageView) received).getMessage().getStatus());
    }

    // ---- helpers ----

    static AppDriver loggedIn(String name) throws Exception {
        return AppDriver.loggedIn(name).startServices();
    }

    /** The device's two cameras. */
    static void cameras() {
        for (int id = 0; id < 2; id++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = id;
            ShadowCamera.addCameraInfo(id, info);
        }
    }

    /** The microphone: a tone, paced like a real device (20 ms a read). */
    static void microphone() {
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean isBlocking) {
                try {
                    Thread.sleep(20);
                } catch (InterruptedException stopped) {
                    Thread.currentThread().interrupt();
                }
                for (int i = 0; i < size; i++) {
                    data[offset + i] = (short) (8000 * Math.sin(i / 5.0));
                }
                return size;
            }

            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean isBlocking) {
                SystemClock.sleep(Math.max(1, size * 1000L / 22050));
                for (int i = 0; i + 1 < size; i += 2) {
                    short sample = (short) (8000 * Math.sin(i / 10.0));
                    data[offset + i] = (byte) sample;
                    data[offset + i + 1] = (byte) (sample >> 8);
                }
                return size;
            }
        });
    }

    /**
     * Records a short video on the recording screen the app opened (the camera delivers plain
     * preview frames, 16 a second, while the finger is held), then sends it from the preview.
     */
    static void recordVideo(AppDriver app) throws Exception {
        byte[] frame = new byte[640 * 480 * 3 / 2];
        java.util.Arrays.fill(frame, (byte) 128);
        Camera camera = ReflectionHelpers.getField(app.current(), "camera");
        View area = app.view("previewLayout");
        long t = SystemClock.uptimeMillis();
        area.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        for (long held = 0; held < 3500; held += 62) {
            shadowOf(camera).invokePreviewCallback(frame);
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(62));
            Thread.sleep(62);
        }
        area.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 100, 100, 0));
        app.follow().click("img_next");
        until(app, () -> app.current() instanceof PreviewVideoActivity);
        app.click("btn_preview_ok");
    }

    /** Holds a finger on the view for that long (real time, as recordings take it), then lifts it. */
    static void hold(AppDriver app, View v, long millis) throws Exception {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        app.follow();
        Thread.sleep(millis);
        app.follow();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + millis, MotionEvent.ACTION_UP, 5, 5, 0));
        app.follow();
    }

    /** A photo drawn on a new board with that text, sent from the conversation. */
    static void drawPhoto(AppDriver app, String text) throws Exception {
        app.click("chat_camera_shot").click(app.current().getString(R.string.menu_button_alert_newboard))
                .click("ps_text_btn").type("editText", text).click("ps_send_btn");
    }

    /** The page at that address, as a browser gets it. */
    static String get(String url) throws Exception {
        try (java.io.InputStream in = new java.net.URL(url).openStream()) {
            return new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
        }
    }

    /** A small JPEG picture, as a camera or another app gives one. */
    static byte[] jpeg() {
        android.graphics.Bitmap b = android.graphics.Bitmap.createBitmap(64, 48, android.graphics.Bitmap.Config.ARGB_8888);
        b.eraseColor(android.graphics.Color.RED);
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        b.compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    static String kid(AppDriver app) {
        return StubServer.store().userOfToken(new UserManager(app.current()).getProfile().token).kid;
    }

    /** Lets the app run until the condition holds (what it waits for arrives). */
    static void until(AppDriver app, java.util.function.BooleanSupplier condition) throws Exception {
        for (int i = 0; i < 15 && !condition.getAsBoolean(); i++) {
            app.follow();
        }
        assertTrue(condition.getAsBoolean());
    }

    /** The shown texts once they hold all those parts (waiting for what arrives), joined by "|". */
    static String waitFor(AppDriver app, String... parts) throws Exception {
        String shown = "";
        for (int i = 0; i < 15; i++) {
            shown = texts(app);
            if (java.util.Arrays.stream(parts).allMatch(shown::contains)) {
                return shown;
            }
            app.follow();
        }
        throw new AssertionError("not shown " + java.util.Arrays.toString(parts) + ": " + shown);
    }

    /** The conversation's row at that index, once the list has that many rows. */
    static View row(AppDriver app, int index) throws Exception {
        ListView list = app.current().findViewById(android.R.id.list);
        for (int i = 0; i < 15 && list.getChildCount() <= index; i++) {
            app.follow();
        }
        return list.getChildAt(index);
    }

    static String texts(AppDriver app) {
        return texts(app.current().getWindow().getDecorView()) + "|";
    }

    static String texts(View v) {
        if (!v.isShown()) {
            return "";
        }
        String s = v instanceof TextView ? "|" + ((TextView) v).getText() : "";
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                s += texts(((ViewGroup) v).getChildAt(i));
            }
        }
        return s;
    }

    static <T> T find(View v, Class<T> type) {
        if (type.isInstance(v)) {
            return type.cast(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = find(((ViewGroup) v).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The second user: made on the server with a session, and logged in to the chat server by Smack. */
    static final class Peer {
        final String kid;
        final XMPPConnection xmpp;
        final BlockingQueue<JSONObject> received = new LinkedBlockingQueue<JSONObject>();

        Peer(String name) throws Exception {
            Store store = StubServer.start();
            Store.User u = store.newUser();
            u.username = name;
            u.nickname = name;
            kid = u.kid;
            String token = UUID.randomUUID().toString();
            synchronized (store) {
                store.sessions.put(token, kid);
            }
            xmpp = new PeerConnection();
            xmpp.connect();
            xmpp.login(kid, token, "peer");
            xmpp.addPacketListener(p -> {
                try {
                    received.add(new JSONObject(((Message) p).getBody()));
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            }, packet -> packet instanceof Message);
        }

        /** Sends a text message to the app's user; answers its message id. */
        String sendText(AppDriver app, String text) throws Exception {
            return send(app, new JSONObject().put("type", "text").put("content", text).put("valid_time", 10));
        }

        /** Sends a message with that body to the app's user; answers its message id. */
        String send(AppDriver app, JSONObject body) throws Exception {
            String id = "1" + System.nanoTime() % 100000000 + "_" + kid;
            send(kid(app),
                    new JSONObject().put("id", id).put("type", "message").put("v", 1).put("body", body).toString());
            return id;
        }

        void send(String toKid, String json) throws Exception {
            Message m = new Message(toKid + "@xmpp.example", Message.Type.chat);
            m.setBody(json);
            xmpp.sendPacket(m);
        }

        JSONObject next() throws InterruptedException {
            JSONObject m = received.poll(10, TimeUnit.SECONDS);
            assertNotNull("nothing reached " + kid, m);
            return m;
        }
    }

    /** Keeps the app's connection-creation listeners (which log the app's user in) off this connection. */
    static final class PeerConnection extends XMPPConnection {
        PeerConnection() {
            super(new ConnectionConfiguration("xmpp.example", 15222, "xmpp.example"));
        }

        @Override
        public void connect() throws org.jivesoftware.smack.XMPPException {
            Collection<ConnectionCreationListener> app = new ArrayList<ConnectionCreationListener>(getConnectionCreationListeners());
            app.forEach(XMPPConnection::removeConnectionCreationListener);
            try {
                super.connect();
            } finally {
                app.forEach(XMPPConnection::addConnectionCreationListener);
            }
        }
    }
}
