/*
 * Plays the app's chat scenarios end to end through AppDriver, with a second user on the other
 * side as a Peer: a Smack connection that sends the app's user JSON envelopes (messages and
 * receipts) and queues the bodies the app sends back. Every scenario first makes its Peers (each
 * creates its user, a session and a chat login in StubServer's store), then logs the app's user
 * in, so the peer already exists when the app loads its lists. A Peer can only address the app
 * once someone is logged in, since deliver reads kid(app). The static helpers (until, waitFor,
 * row, texts) repeat AppDriver.follow until the screen or the store shows the expected state, and
 * fail after a bounded number of steps.
 */
package com.melvolix.poppy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.media.CameraProfile;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import com.melvolix.poppy.account.message.MessageStatus;
import com.melvolix.poppy.lib.DesUtil;
import com.melvolix.poppy.manager.CommManager;
import com.melvolix.poppy.manager.NotificationManager2;
import com.melvolix.poppy.manager.UserManager;
import com.melvolix.poppy.video.PreviewVideoActivity;
import com.melvolix.poppy.widget.ChatMessageImage;
import com.melvolix.poppy.widget.ChatMessageView;
import com.melvolix.poppy.widget.pulltotefreshlistview.PullToRefreshListView;
import com.melvolix.stubserver.Store;
import com.melvolix.stubserver.StubServer;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAppExtendObject;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.tencent.tauth.Tencent;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ConnectionCreationListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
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

/**
 * The chat jobs, from the launcher and login, between the app's user and a second user whose side
 * a plain Smack client plays (Peer), through the stand-in chat and HTTP servers.
 */
@RunWith(AppTestRunner.class)
public class ChatJobsTest {

    /**
     * Each test is a fresh start of the app (a new process on a device): the notification manager
     * made with an earlier test's app is let go (AppDriver.launch closes its chat connection).
     */
    @Before
    public void freshApp() {
        // Runs before any Peer or login in the test, so nothing the test does reuses the
        // notification manager made with the previous test's application.
        ReflectionHelpers.setStaticField(NotificationManager2.class, "instance", null);
    }

    @Test
    public void conversationListWithUnreadCounts() throws Exception {
        // The two peers exist on the server and are online before the app's user logs in.
        Peer bob = new Peer("chatbob2");
        Peer cat = new Peer("chatcat2");
        AppDriver app = loggedIn("chatann2").click("fragment_chat");
        bob.sendText(app, "one");
        bob.sendText(app, "two");
        cat.sendText(app, "three");
        // Bob's two texts give his row an unread count of 2 and Cat's one text gives hers 1. The
        // test waits until Cat's row and a "|1|" both show, then checks Bob's row and his "|2|" in
        // the same snapshot.
        String list = waitFor(app, "|chatcat2|", "|1|");
        assertTrue(list, list.contains("|chatbob2|") && list.contains("|2|"));

        // Opening Bob's row shows the conversation. Back returns to the list, and a long press on
        // Cat's row, confirmed, deletes that conversation.
        assertTrue(app.clickRow("chatbob2").current() instanceof ChatConversationActivity);
        app.back().longClickRow("chatcat2").click("确定");
        assertFalse(texts(app).contains("chatcat2"));
        // Clearing all chat records from the more menu, after confirmation, also removes Bob's
        // conversation from the list.
        app.click("nav_more_btn").click("清空聊天记录").click("确定");
        assertFalse(texts(app).contains("chatbob2"));
    }

    @Test
    public void textWithEmojiBothWays() throws Exception {
        Peer bob = new Peer("chatbob1");
        AppDriver app = loggedIn("chatann1").click("fragment_chat");
        // The returned id is what the receipts the app sends back must carry.
        String id = bob.sendText(app, "hi there");
        waitFor(app, "|chatbob1|", "|1|");
        NotificationManager notes = app.current().getSystemService(NotificationManager.class);
        // The incoming text raises exactly one notification.
        until(app, () -> shadowOf(notes).getAllNotifications().size() == 1);

        // The second tap opens the hidden text through its placeholder row, which shows the
        // length, 8, because "hi there" is eight characters long.
        app.clickRow("chatbob1").clickRow("[8字] 点击查看");
        assertTrue(texts(app).contains("|hi there|"));
        // After the text is read, the app confirms it as received (2) and then as seen (3).
        // nextReceipt checks the packets in the order they arrive.
        bob.nextReceipt(id, 2);
        bob.nextReceipt(id, 3);

        app.click("chat_smiley_icon");
        GridView smileys = find(app.view("smileyView"), GridView.class);
        // Picking the first smiley puts its code into the input. The text typed next keeps that
        // code after "hello ", so the peer receives "hello [smiley_default_001]".
        smileys.performItemClick(smileys.getChildAt(0), 0, 0);
        app.type("chat_inputtext", "hello " + ((TextView) app.view("chat_inputtext")).getText()).click("chat_send_btn");
        assertEquals("hello [smiley_default_001]", bob.nextMessage().getString("content"));
    }

    @Test
    public void voiceHeldToTalkAndPlayed() throws Exception {
        // The tone source has to be in place before the record button opens the recorder.
        microphone();
        Peer bob = new Peer("chatbob3");
        AppDriver app = chatWith(bob, "chatann3");
        app.click("chat_switch_btn").click("chat_tools_voice");
        // A 1500 ms press in real time yields a voice message whose length is at least 1.
        hold(app, app.view("chat_record_audio_btn"), 1500);
        JSONObject voice = bob.nextMessage();
        assertEquals("audio", voice.getString("type"));
        assertTrue(voice.toString(), voice.getInt("length") >= 1);

        // Bob sends the same voice body back. Row 0 is his "hello from" text, row 1 is the voice
        // just sent, and row 2 is this reply.
        String id = bob.send(app, voice);
        View received = row(app, 2);
        // Tapping the bubble plays the voice. The app then confirms it as received and seen, and
        // the message stays in READING.
        received.findViewById(R.id.chat_message_bubble).performClick();
        app.follow();
        bob.nextReceipt(id, 2);
        bob.nextReceipt(id, 3);
        assertEquals(MessageStatus.READING, ((ChatMessageView) received).getMessage().getStatus());
    }

    @Test
    public void photoWithVoiceTimeLimitAndAnonymityThenBurnAfterReading() throws Exception {
        microphone();
        Peer bob = new Peer("chatbob4");
        // Anonymity is switched on before the shot, which is why the photo is expected to carry
        // anonymous 1.
        AppDriver app = chatWith(bob, "chatann4").click("nav_more_btn").click("chat_menu_anonymous");
        // The menu entry is chosen by its string resource text, so the click finds it through its
        // text rather than an id.
        app.click("chat_camera_shot").click(app.current().getString(R.string.menu_button_alert_newboard));
        app.click("ps_text_btn").type("editText", "for bob").click("ps_time_btn").click("time_3").click("ps_voice_btn");
        hold(app, app.view("voice_tube_btn"), 1800);
        app.click("ps_send_btn");
        JSONObject photo = bob.nextMessage();
        // A single string checks all three fields at once: time_3 gives valid_time 3 and the
        // anonymous menu gives anonymous 1.
        assertEquals("image_audio 3 1", photo.getString("type") + " " + photo.getInt("valid_time") + " " + photo.getInt("anonymous"));
        Store.Message sent = StubServer.store().messages.get(photo.getString("id"));
        // The server's record of the message must hold both the picture and the voice note, be
        // marked anonymous, and list Bob among its receivers.
        assertTrue(sent.image.length > 0 && sent.audio.length > 0 && sent.anonymous && sent.receivers.contains(bob.kid));
        // Receipts for the sent photo carry its id plus "_" and the receiver's kid. Statuses 2, 3
        // and 4 (received, seen, captured) drive the row to its captured state, which the next
        // wait checks for.
        for (int status = 2; status <= 4; status++) {
            bob.receipt(app, photo.getString("id") + "_" + bob.kid, status);
        }
        waitFor(app, "|已截屏|");

        // Bob replies with the same picture as a photo that lasts 1 second. Pressing it for 3 s
        // shows it, then burns it, so its status ends as DESTROY after the received and seen
        // receipts.
        String id = bob.send(app, new JSONObject().put("type", "image").put("id", bob.upload(app, sent.image, "")).put("valid_time", 1));
        View received = row(app, 2);
        hold(app, received.findViewById(R.id.chat_message_image), 3000);
        bob.nextReceipt(id, 2);
        bob.nextReceipt(id, 3);
        assertEquals(MessageStatus.DESTROY, ((ChatMessageView) received).getMessage().getStatus());
    }

    /** A received photo whose press is taken away (cancelled) while it loads is neither shown nor burnt. */
    @Test
    public void photoPressCancelledWhileLoadingIsNotBurnt() throws Exception {
        Peer bob = new Peer("chatbob16");
        AppDriver app = chatWith(bob, "chatann16");
        // The upload for the app's user gets a plain numeric oid, which the photo message names as
        // its id.
        bob.send(app, new JSONObject().put("type", "image").put("id", bob.upload(app, jpeg(), "")).put("valid_time", 1));
        ChatMessageView received = (ChatMessageView) row(app, 1);
        View image = received.findViewById(R.id.chat_message_image);
        long t = SystemClock.uptimeMillis();
        image.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        // Only the looper runs, for 200 ms, so the press stays down while the photo is still
        // DOWNLOADING.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(MessageStatus.DOWNLOADING, received.getMessage().getStatus());
        // A cancel instead of an up takes the press away mid-load. The four follows then let the
        // download finish without a finger on the image.
        image.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_CANCEL, 5, 5, 0));
        for (int i = 0; i < 4; i++) {
            app.follow();
        }
        assertFalse(received.getMessage().getStatus() == MessageStatus.DESTROY);
    }

    @Test
    public void photoVoiceNoteIsHeardByTheReceiver() throws Exception {
        microphone();
        Store store = StubServer.start();
        // Bob is made in the store directly rather than as a Peer, because he later logs in
        // through the app himself.
        Store.User bob = store.newUser();
        bob.username = bob.nickname = "chatbob13";
        bob.password = "secret1";
        AppDriver ann = loggedIn("chatann13");
        String annKid = kid(ann);
        // A follow is stored as "follower>followee", so these two entries make the two users
        // mutual.
        store.follows.addAll(List.of(annKid + ">" + bob.kid, bob.kid + ">" + annKid));
        ann.click("fragment_chat").click("nav_more_btn").click("发起聊天").click("fiend_tab_indicator_0");
        waitFor(ann, "|chatbob13|");
        ann.clickRow("chatbob13").click("chat_camera_shot").click(ann.current().getString(R.string.menu_button_alert_newboard));
        ann.click("ps_text_btn").type("editText", "hear me").click("ps_voice_btn");
        hold(ann, ann.view("voice_tube_btn"), 1800);
        ann.click("ps_send_btn");
        // The test waits until the server holds a message from Ann with audio, so it is known to
        // be uploaded before Ann logs out.
        until(ann, () -> store.messages.values().stream().anyMatch(m -> m.sender.equals(annKid) && m.audio != null));
        Store.Message sent = store.messages.values().stream().filter(m -> m.sender.equals(annKid)).findFirst().get();
        // Ann logs out so that Bob can log in on the same device.
        ann.back().click("fragment_my").click("my_profile_box").click("退出登录").click("确定");

        // A second launch resets the app's singletons, and Bob then sees Ann's conversation.
        AppDriver app = loggedIn("chatbob13").click("fragment_chat");
        waitFor(app, "|chatann13|");
        // Ann's photo is the only message in the conversation, so it is row 0.
        ChatMessageImage received = (ChatMessageImage) row(app.clickRow("chatann13"), 0);
        View image = received.findViewById(R.id.chat_message_image);
        long t = SystemClock.uptimeMillis();
        image.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        // Pressing the photo starts its voice note. The played file must hold exactly the bytes
        // Ann uploaded.
        until(app, () -> ReflectionHelpers.getField(received, "speexPlayer") != null);
        String played = ReflectionHelpers.getField(ReflectionHelpers.getField(received, "speexPlayer"), "fileName");
        assertTrue(Arrays.equals(sent.audio, Files.readAllBytes(new File(played).toPath())));
        image.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 5, 5, 0));
        app.follow();
    }

    @Test
    public void failedPhotoIsResentByATap() throws Exception {
        Peer bob = new Peer("chatbob5");
        // Bob takes messages only from people he follows (his privacy setting).
        StubServer.store().user(bob.kid).privacy[4] = "1";
        AppDriver app = chatWith(bob, "chatann5").click("chat_camera_shot");
        // The album entry starts an intent for another app. answer hands back the picture's file
        // Uri, as a gallery would.
        app.click(app.current().getString(R.string.menu_button_alert_album));
        File picture = new File(app.current().getCacheDir(), "album.jpg");
        Files.write(picture.toPath(), jpeg());
        app.answer(Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture))).click("ps_send_btn");
        // The refusal shows this toast, and the photo's row then reads as failed.
        app.expectToast("对方设置了权限，无法发送");
        waitFor(app, "|发送失败|");

        // Once Bob follows Ann, a tap on the failed photo (row 1, after Bob's hello in row 0)
        // sends it again, and the row turns to sent.
        StubServer.store().follows.add(bob.kid + ">" + kid(app));
        app.tap(row(app, 1).findViewById(R.id.chat_message_image));
        assertEquals("image", bob.nextMessage().getString("type"));
        waitFor(app, "|已发送|");
    }

    @Test
    public void conversationMenu() throws Exception {
        Peer bob = new Peer("chatbob6");
        AppDriver app = chatWith(bob, "chatann6");
        Store store = StubServer.store();
        String me = kid(app);
        // The relations entry toggles following: the first use adds "me>bob" and the second
        // removes it. until waits for the server to record each change.
        app.click("nav_more_btn").click("chat_menu_relations").until(() -> store.follows.contains(me + ">" + bob.kid));
        assertTrue(store.follows.contains(me + ">" + bob.kid));
        app.click("nav_more_btn").click("chat_menu_relations").until(() -> !store.follows.contains(me + ">" + bob.kid));
        assertFalse(store.follows.contains(me + ">" + bob.kid));
        app.click("nav_more_btn").click("chat_menu_anonymous");
        // Anonymity shows up in the title as a suffix after the peer's name.
        assertEquals("chatbob6(匿名)", ((TextView) app.view("chat_title_nickname")).getText().toString());
        app.click("nav_more_btn").click("chat_menu_clean_all");
        assertEquals(0, ((ListView) app.current().findViewById(android.R.id.list)).getCount());
        // The report count is taken first, so the new report is the one at the end of the list.
        // Its first two fields are the reporter and the reported user.
        int reports = store.reports.size();
        app.click("nav_more_btn").click("chat_menu_accusation").click("确定").until(() -> store.reports.size() > reports);
        String[] report = store.reports.get(store.reports.size() - 1);
        assertEquals(me + ">" + bob.kid, report[0] + ">" + report[1]);
        // Blacklisting, once confirmed, is stored under the user who blacklists.
        app.click("nav_more_btn").click("chat_menu_blacklist").click("确定").until(() -> store.blacklists.containsKey(me) && store.blacklists.get(me).contains(bob.kid));
        assertTrue(store.blacklists.get(me).contains(bob.kid));
        assertTrue(app.click("nav_more_btn").click("chat_menu_space").current() instanceof FriendSpaceActivity);
    }

    @Test
    public void newConversationWithFriendFolloweeFanOrSecretary() throws Exception {
        Peer friend = new Peer("chatfriend7");
        Peer followee = new Peer("chatfollowee7");
        Peer fan = new Peer("chatfan7");
        Store store = StubServer.store();
        // The secretary account the operator runs.
        if (store.user("9999000000000000") == null) {
            Store.User secretary = new Store.User();
            secretary.kid = "9999000000000000";
            secretary.nickname = "咔嚓小秘书";
            store.users.put(secretary.kid, secretary);
        }
        AppDriver app = loggedIn("chatann7");
        String me = kid(app);
        // Friend is mutual, followee is one-way from the app's user, and fan is one-way toward the
        // app's user. These fill tabs 0, 1 and 2, and tab 3 holds the secretary.
        store.follows.addAll(List.of(me + ">" + friend.kid, friend.kid + ">" + me, me + ">" + followee.kid, fan.kid + ">" + me));
        app.click("fragment_chat");
        // A turned screen comes back with its list.
        waitFor(app.click("nav_more_btn").click("发起聊天").rotate(), "|chatfriend7|");
        app.back();
        String[][] picks = {{"fiend_tab_indicator_0", "chatfriend7"}, {"fiend_tab_indicator_1", "chatfollowee7"},
                {"fiend_tab_indicator_2", "chatfan7"}, {"fiend_tab_indicator_3", "咔嚓小秘书"}};
        // Each pick opens its tab, opens a conversation with that user, checks the title, sends a
        // hello, and goes back.
        for (String[] pick : picks) {
            app.click("nav_more_btn").click("发起聊天").click(pick[0]);
            waitFor(app, "|" + pick[1] + "|");
            app.clickRow(pick[1]);
            assertEquals(pick[1], ((TextView) app.view("chat_title_nickname")).getText().toString());
            app.type("chat_inputtext", "hello " + pick[1]).click("chat_send_btn").back();
        }
        // Each peer's queue receives its own hello. The secretary has no Peer, so nothing is read
        // on that side.
        assertEquals("hello chatfriend7", friend.nextMessage().getString("content"));
        assertEquals("hello chatfollowee7", followee.nextMessage().getString("content"));
        assertEquals("hello chatfan7", fan.nextMessage().getString("content"));
    }

    @Test
    public void groupSendPhotoAndVideoToTickedFriends() throws Exception {
        Peer bob = new Peer("chatgbob8");
        Peer cat = new Peer("chatgcat8");
        Peer dan = new Peer("chatgdan8");
        AppDriver app = loggedIn("chatann8");
        String me = kid(app);
        // All three users are made mutual, so they appear in the group-send list.
        for (Peer p : new Peer[] {bob, cat, dan}) {
            StubServer.store().follows.addAll(List.of(me + ">" + p.kid, p.kid + ">" + me));
        }
        // Camera and tone sources are set up before the camera screen opens.
        cameras();
        microphone();
        app.click("fragment_chat").click("nav_more_btn").click("群发").click(app.current().getString(R.string.menu_button_alert_camera));
        CameraActivity shooting = (CameraActivity) app.current();
        app.click("button_switch_camera").click("button_capture");
        // The test invokes the JPEG callback the app registered for the capture by hand, handing
        // it jpeg(), as a finished shot would.
        ReflectionHelpers.<Camera.PictureCallback>getField(shooting.camera, "mJpegCallback").onPictureTaken(jpeg(), shooting.camera);
        app.follow().click("ps_send_btn");
        waitFor(app, "|chatgcat8|");
        // Bob and Cat are ticked, and chat_over_btn sends to both.
        app.clickRow("chatgbob8").clickRow("chatgcat8").click("chat_over_btn");
        JSONObject toBob = bob.nextMessage();
        JSONObject toCat = cat.nextMessage();
        assertEquals("image image", toBob.getString("type") + " " + toCat.getString("type"));
        // The group photo is one server message that lists both receivers.
        assertTrue(StubServer.store().messages.get(toBob.getString("id")).receivers.containsAll(List.of(bob.kid, cat.kid)));

        // The second round ticks Cat and Dan for a video. Bob is not ticked, so after his photo
        // was read his queue must stay empty.
        app.click("nav_more_btn").click("群发").click(app.current().getString(R.string.hall_camera_button_alert_video));
        recordVideo(app);
        waitFor(app, "|chatgdan8|");
        app.clickRow("chatgcat8").clickRow("chatgdan8").click("chat_over_btn");
        assertEquals("video", cat.nextMessage().getString("type"));
        JSONObject toDan = dan.nextMessage();
        assertEquals("video", toDan.getString("type"));
        assertTrue(StubServer.store().messages.get(toDan.getString("id")).videoUrl.length() > 0);
        assertTrue(bob.received.isEmpty());
    }

    @Test
    public void groupSendListPagesOnPastTheFirstFifty() throws Exception {
        AppDriver app = loggedIn("chatann11");
        String me = kid(app);
        Store store = StubServer.store();
        // 51 mutual users fill one more than the first page of 50.
        for (int i = 1; i <= 51; i++) {
            Store.User u = store.newUser();
            u.nickname = "chatpage" + i;
            store.follows.addAll(List.of(me + ">" + u.kid, u.kid + ">" + me));
        }
        cameras();
        app.click("fragment_chat").click("nav_more_btn").click("群发").click(app.current().getString(R.string.menu_button_alert_camera));
        CameraActivity shooting = (CameraActivity) app.current();
        app.click("button_switch_camera").click("button_capture");
        ReflectionHelpers.<Camera.PictureCallback>getField(shooting.camera, "mJpegCallback").onPictureTaken(jpeg(), shooting.camera);
        app.follow().click("ps_send_btn");
        waitFor(app, "|chatpage51|");
        // The friend page is the first list; its first page holds 50 friends.
        ListView list = app.<PullToRefreshListView>view("pulldownlistview").getRefreshableView();
        // Selecting the last row and dragging up by 300 pixels scrolls on to the next page. The
        // rows minus the footer views must then count 51.
        list.setSelection(list.getCount() - 1);
        app.swipe(list, -300);
        until(app, () -> list.getCount() - list.getFooterViewsCount() == 51);
        // A turned screen comes back with its list.
        waitFor(app.rotate(), "|chatpage51|");
    }

    @Test
    public void photoAndVideoSentOutsideToWeChatMomentsQqAndWeibo() throws Exception {
        AppDriver app = loggedIn("chatann9").click("fragment_chat");
        Store store = StubServer.store();
        // Delivery and status counts are taken first, so only what this test shares is checked.
        int weixinBefore = IWXAPI.delivered.size();
        int qqBefore = Tencent.shared.size();
        int weiboBefore = store.weiboStatuses.size();
        for (String target : new String[] {"微信好友", "微信朋友圈", "QQ", "微博"}) {
            app.click("nav_more_btn").click("发起聊天").click("fiend_tab_indicator_3").clickRow(target);
            // When the first tap on Weibo led through sign-in and came back to this list, the
            // target is tapped again.
            if (app.current() instanceof ChatNewConversationActivity) {
                // Weibo asked to sign in first.
                app.clickRow(target);
            }
            app.click(app.current().getString(R.string.menu_button_alert_newboard));
            app.click("ps_text_btn").type("editText", "for " + target).click("ps_send_btn");
        }
        // IWXAPI gets two deliveries (the friend and the timeline targets), Tencent gets one and
        // the store gets one status.
        until(app, () -> IWXAPI.delivered.size() >= weixinBefore + 2 && Tencent.shared.size() > qqBefore && store.weiboStatuses.size() > weiboBefore);
        List<Object> weixin = IWXAPI.delivered.subList(IWXAPI.delivered.size() - 2, IWXAPI.delivered.size());
        // The friend share carries the id in extInfo. The other three carry it as the id query
        // parameter of their link.
        String session = ((WXAppExtendObject) ((SendMessageToWX.Req) weixin.get(0)).message.mediaObject).extInfo;
        String timeline = ((WXWebpageObject) ((SendMessageToWX.Req) weixin.get(1)).message.mediaObject).webpageUrl;
        String qq = Tencent.shared.get(Tencent.shared.size() - 1).getString("targetUrl");
        String weibo = store.weiboStatuses.get(store.weiboStatuses.size() - 1)[1];
        weibo = weibo.substring(weibo.indexOf("http"));
        assertTrue(timeline, timeline.startsWith("http://share.example/api/redirect/?source=wxtimeline&id="));
        assertTrue(qq, qq.startsWith("http://api.example/api/redirect/?source=qq&id="));
        assertTrue(weibo, weibo.startsWith("http://server.example/api/redirect/?source=weibo&id="));
        for (String id : new String[] {session, Uri.parse(timeline).getQueryParameter("id"), Uri.parse(qq).getQueryParameter("id"),
                Uri.parse(weibo).getQueryParameter("id")}) {
            // Each id, decrypted with DesUtil, must name a message from the app's user with no
            // receivers and a picture.
            Store.Message shared = store.messages.get(DesUtil.decryptUrlSafe("CHANGEME", id));
            assertTrue(id, shared.sender.equals(kid(app)) && shared.receivers.isEmpty() && shared.image.length > 0);
        }
        assertTrue(get(timeline).contains("poppy://source/wxtimeline?id="));

        cameras();
        microphone();
        // A video shared through the QQ row is stored as mtype 3 with a video URL and no
        // receivers.
        app.clickRow("QQ").click("chat_cameraout_shot").click(app.current().getString(R.string.hall_camera_button_alert_video));
        recordVideo(app);
        String me = kid(app);
        until(app, () -> store.messages.values().stream()
                .anyMatch(m -> m.mtype == 3 && m.sender.equals(me) && m.receivers.isEmpty() && m.videoUrl.length() > 0));
    }

    @Test
    public void messageSharedOutsideOpensFromItsLink() throws Exception {
        Peer bob = new Peer("chatbob10");
        // With no app, upload gives the photo an oid of "2", the next id, "_" and Bob's kid, meant
        // for everyone.
        String oid = bob.upload(null, jpeg(), "");
        AppDriver app = loggedIn("chatann10");
        String page = get("http://share.example/api/redirect/?source=wxtimeline&id=" + Uri.encode(DesUtil.encryptUrlSafe("CHANGEME", oid)));
        int at = page.indexOf("poppy://");
        // The view intent is aimed at the activity the manifest resolves for that address, as the
        // system would.
        app.start(resolved(app, new Intent(Intent.ACTION_VIEW, Uri.parse(page.substring(at, page.indexOf('"', at)))))).follow();
        assertTrue(app.started.contains(ChatOutsiteMessageActivity.class.getName()));
        if (app.current() instanceof WelcomeActivity) {
            app.click("开始咔嚓");
        }
        app.click("fragment_chat");
        waitFor(app, "|chatbob10|");
        app.clickRow("chatbob10");
        // Holding the image for 2.5 s shows it, and the app then reports it as seen (3).
        hold(app, row(app, 0).findViewById(R.id.chat_message_image), 2500);
        bob.nextReceipt(oid, 3);
    }

    @Test
    public void imageSharedFromAnotherAppGoesToTheHall() throws Exception {
        AppDriver app = loggedIn("chatann11");
        File picture = new File(app.current().getCacheDir(), "shared.jpg");
        Files.write(picture.toPath(), jpeg());
        // An image sent from another app opens PsActivity. Sending it, once confirmed, stores a
        // space_private_photo item for the user.
        app.start(resolved(app, new Intent(Intent.ACTION_SEND).setType("image/jpeg").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(picture)))).follow();
        assertTrue(app.current() instanceof PsActivity);
        app.click("ps_send_btn").click("确定").expectToast("发送成功");
        assertTrue(StubServer.store().media.values().stream()
                .anyMatch(m -> m.kid.equals(kid(app)) && m.type.equals("space_private_photo")));
    }

    @Test
    public void shortVideoSentThenReceivedAndWatchedOnce() throws Exception {
        microphone();
        cameras();
        Peer bob = new Peer("chatbob12");
        AppDriver app = chatWith(bob, "chatann12").click("chat_camera_shot");
        app.click(app.current().getString(R.string.hall_camera_button_alert_video));
        recordVideo(app);
        JSONObject video = bob.nextMessage();
        assertEquals("video", video.getString("type"));
        Store.Message sent = StubServer.store().messages.get(video.getString("id"));
        assertTrue(sent.mtype == 3 && sent.videoUrl.length() > 0 && sent.receivers.contains(bob.kid));

        // Bob sends the recorded video back, valid for 10 s.
        String id = bob.send(app, new JSONObject().put("type", "video").put("id", bob.upload(app, null, sent.videoUrl)).put("valid_time", 10));
        // Every media source reports a 1000 ms duration, so playback ends inside the 4 s press.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        View received = row(app, 2);
        View thumb = received.findViewById(R.id.chat_message_image);
        long t = SystemClock.uptimeMillis();
        thumb.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        // Runs for 4 s of real time, giving the stage's TextureView a surface on each pass that
        // finds none.
        for (long end = System.currentTimeMillis() + 4000; System.currentTimeMillis() < end; ) {
            // The display hands the stage's video view its surface once it shows (no renderer here).
            View screen = ReflectionHelpers.getField(((ChatConversationActivity) app.current()).getLoadingView(), "videoView");
            if (screen instanceof TextureView && ((TextureView) screen).getSurfaceTexture() == null) {
                ((TextureView) screen).setSurfaceTexture(new SurfaceTexture(false));
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
        thumb.dispatchTouchEvent(MotionEvent.obtain(t, t + 4000, MotionEvent.ACTION_UP, 5, 5, 0));
        app.follow();
        bob.nextReceipt(id, 2);
        bob.nextReceipt(id, 3);
        // Watching the video once burns it: after the received and seen receipts its status is
        // DESTROY.
        assertEquals(MessageStatus.DESTROY, ((ChatMessageView) received).getMessage().getStatus());
    }

    // ---- the device, the second user, and waiting for what arrives ----

    static AppDriver loggedIn(String name) throws Exception {
        // The services the app started while logging in are run before the test goes on.
        return AppDriver.loggedIn(name).startServices();
    }

    /** The app's user logged in, with the conversation the peer's first message opened. */
    static AppDriver chatWith(Peer peer, String name) throws Exception {
        AppDriver app = loggedIn(name).click("fragment_chat");
        // The peer's first text creates the conversation row that is then opened.
        peer.sendText(app, "hello from " + peer.name);
        waitFor(app, "|" + peer.name + "|");
        return app.clickRow(peer.name);
    }

    /** The device's two cameras (back and front) and the JPEG quality levels its media profile reports. */
    static void cameras() {
        // Camera id 0 faces back and id 1 faces front, matching Camera.CameraInfo's facing
        // constants, with sensor orientations of 90 and 270.
        for (int id = 0; id < 2; id++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = id;
            info.orientation = id == 0 ? 90 : 270;
            ShadowCamera.addCameraInfo(id, info);
        }
        // Fills CameraProfile's static cache for camera id 0 with three JPEG quality levels.
        ReflectionHelpers.<Map<Integer, int[]>>getStaticField(CameraProfile.class, "sCache").put(0, new int[] {60, 80, 95});
    }

    /** The microphone: a tone, paced like a real device. */
    static void microphone() {
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean isBlocking) {
                // Sleeps as long as that many samples last at 8000 Hz, so 1600 shorts take 200 ms.
                pace(size * 1000L / 8000);
                for (int i = 0; i < size; i++) {
                    // A sine wave with amplitude 8000 and a period of 2π×5, about 31 samples.
                    data[offset + i] = (short) (8000 * Math.sin(i / 5.0));
                }
                return size;
            }

            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean isBlocking) {
                // Sleeps size/44100 seconds, so 4410 bytes take 100 ms.
                pace(size * 1000L / 44100);
                for (int i = 0; i + 1 < size; i += 2) {
                    short sample = (short) (8000 * Math.sin(i / 10.0));
                    // Each 16-bit sample is written little-endian, low byte first.
                    data[offset + i] = (byte) sample;
                    data[offset + i + 1] = (byte) (sample >> 8);
                }
                return size;
            }
        });
    }

    static void pace(long millis) {
        try {
            // Sleeps at least 1 ms, so even tiny reads are paced, and an interrupt is passed on
            // rather than swallowed.
            Thread.sleep(Math.max(1, millis));
        } catch (InterruptedException stopped) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Records a short video on the recording screen the app opened (the camera delivers plain
     * preview frames, 16 a second, while the finger is held), then sends it from the preview.
     */
    static void recordVideo(AppDriver app) throws Exception {
        // 640×480×3/2 = 460800 bytes, the size of a 640×480 YUV 4:2:0 preview frame, filled with
        // 128.
        byte[] frame = new byte[640 * 480 * 3 / 2];
        Arrays.fill(frame, (byte) 128);
        Camera camera = ReflectionHelpers.getField(app.current(), "camera");
        View area = app.view("previewLayout");
        long t = SystemClock.uptimeMillis();
        area.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        // Delivers one frame every 62 ms, about 16 a second. held takes the values 0, 62, …, 3472,
        // which gives 57 frames.
        for (long held = 0; held < 3500; held += 62) {
            shadowOf(camera).invokePreviewCallback(frame);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(62));
            Thread.sleep(62);
        }
        area.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 100, 100, 0));
        app.follow();
        // When lifting the finger did not go straight to the preview, img_next moves on to it.
        if (!(app.current() instanceof PreviewVideoActivity)) {
            app.click("img_next");
        }
        until(app, () -> app.current() instanceof PreviewVideoActivity);
        app.click("btn_preview_ok");
    }

    /** Holds a finger on the view for that long (real time, as recordings take it; the app's timers run faster), then lifts it. */
    static void hold(AppDriver app, View v, long millis) throws Exception {
        // Each follow lasts the driver's wait time, so the press can run past millis by up to one
        // follow.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; ) {
            app.follow();
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + millis, MotionEvent.ACTION_UP, 5, 5, 0));
        app.follow();
    }

    /** The intent with the component the system picks for it from the manifest. */
    static Intent resolved(AppDriver app, Intent intent) {
        // resolveActivity must find a matching activity in the manifest, or reading activityInfo
        // fails.
        return intent.setComponent(new ComponentName(app.current(),
                app.current().getPackageManager().resolveActivity(intent, 0).activityInfo.name));
    }

    /** The page at that address, as a browser gets it. */
    static String get(String url) throws Exception {
        // Reads the whole body and decodes it as UTF-8.
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** A small JPEG picture, as a camera or another app gives one. */
    static byte[] jpeg() {
        // A 64×48 bitmap filled red and compressed to JPEG at quality 90.
        Bitmap b = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.RED);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    static String kid(AppDriver app) {
        // Maps the token in the app's saved profile to the store's user, so someone must be logged
        // in.
        return StubServer.store().userOfToken(new UserManager(app.current()).getProfile().token).kid;
    }

    /** Lets the app run until the condition holds. */
    static void until(AppDriver app, BooleanSupplier condition) throws Exception {
        // At most 40 follows, each lasting the driver's wait (1000 ms by default). After that the
        // condition must hold.
        for (int i = 0; i < 40 && !condition.getAsBoolean(); i++) {
            app.follow();
        }
        assertTrue(condition.getAsBoolean());
    }

    /** The shown texts, "|" around each, once they hold all those parts. */
    static String waitFor(AppDriver app, String... parts) throws Exception {
        try {
            // The screen texts are read again on every check.
            until(app, () -> Arrays.stream(parts).allMatch(texts(app)::contains));
        } catch (AssertionError e) {
            // On failure, the error message carries the texts on screen.
            throw new AssertionError(texts(app), e);
        }
        return texts(app);
    }

    /** The conversation's row at that index, once the list has that many rows. */
    static View row(AppDriver app, int index) throws Exception {
        ListView list = app.current().findViewById(android.R.id.list);
        // getChildCount counts only the rows laid out, not all the adapter's items.
        until(app, () -> list.getChildCount() > index);
        return list.getChildAt(index);
    }

    static String texts(AppDriver app) {
        // The trailing "|" closes the last text. Texts "a" and "b" give "|a|b|", so "|a|" matches
        // only a whole text.
        return texts(app.current().getWindow().getDecorView()) + "|";
    }

    static String texts(View v) {
        // Hidden views and their subtrees add nothing, and shown containers that are not TextViews
        // add only their children.
        String s = v.isShown() && v instanceof TextView ? "|" + ((TextView) v).getText() : "";
        for (int i = 0; v.isShown() && v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            s += texts(((ViewGroup) v).getChildAt(i));
        }
        return s;
    }

    static <T> T find(View v, Class<T> type) {
        // A view that already matches is returned without searching its children. Otherwise
        // children are searched depth first, and the first match wins.
        for (int i = 0; v instanceof ViewGroup && !type.isInstance(v) && i < ((ViewGroup) v).getChildCount(); i++) {
            T found = find(((ViewGroup) v).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return type.isInstance(v) ? type.cast(v) : null;
    }

    /** The second user: made on the server with a session, and logged in to the chat server by Smack. */
    static final class Peer {
        final String name;
        final String kid;
        /**
         * A PeerConnection, so connecting it does not trigger the app's login listeners.
         */
        final XMPPConnection xmpp = new PeerConnection();
        final BlockingQueue<JSONObject> received = new LinkedBlockingQueue<JSONObject>();

        Peer(String name) throws Exception {
            Store store = StubServer.start();
            Store.User u = store.newUser();
            u.username = name;
            u.nickname = name;
            this.name = name;
            this.kid = u.kid;
            String token = UUID.randomUUID().toString();
            // The session is added under the store's lock, as upload does for messages.
            synchronized (store) {
                store.sessions.put(token, kid);
            }
            xmpp.connect();
            // Logs in with the kid as the user name and the token as the password, under the
            // resource "peer".
            xmpp.login(kid, token, "peer");
            // Every Message body is parsed as JSON into the queue. A body that is not JSON throws
            // on Smack's listener thread.
            xmpp.addPacketListener(p -> {
                try {
                    received.add(new JSONObject(((Message) p).getBody()));
                } catch (org.json.JSONException e) {
                    throw new IllegalStateException(e);
                }
            }, p -> p instanceof Message);
        }

        /** Sends a text message to the app's user; answers its message id. */
        String sendText(AppDriver app, String text) throws Exception {
            return send(app, new JSONObject().put("type", "text").put("content", text).put("valid_time", 10));
        }

        /** Sends a message with that body to the app's user; answers its message id. */
        String send(AppDriver app, JSONObject body) throws Exception {
            // The id is "1", nanoTime mod 10^8, "_" and the kid. A nanoTime of 123456789012 gives
            // "156789012_" followed by the kid.
            String id = "1" + System.nanoTime() % 100000000 + "_" + kid;
            deliver(app, new JSONObject().put("id", id).put("type", "message").put("v", 1).put("body", body));
            return id;
        }

        /** Tells the app's user that a message of theirs was received (2), seen (3) or captured (4). */
        void receipt(AppDriver app, String messageId, int status) throws Exception {
            // Receipt envelopes carry id 0, and their body names the message and its new status.
            deliver(app, new JSONObject().put("id", 0).put("type", "receipt").put("v", 1)
                    .put("body", new JSONObject().put("type", "message").put("status", status).put("id", messageId)));
        }

        private void deliver(AppDriver app, JSONObject envelope) throws Exception {
            // Addressed to the app's user's kid at xmpp.example, as a chat message.
            Message m = new Message(kid(app) + "@xmpp.example", Message.Type.chat);
            m.setBody(envelope.toString());
            xmpp.sendPacket(m);
        }

        /**
         * A photo (or, with a video URL, a video) the peer's app uploaded for the app's user (for
         * everyone, shared outside, when app is null); answers its oid.
         */
        String upload(AppDriver app, byte[] image, String videoUrl) {
            Store store = StubServer.store();
            Store.Message m = new Store.Message();
            // Uses the store's next id for the app's user, or "2" + id + "_" + kid when shared
            // with everyone. mtype is 3 without a picture and 1 with one.
            m.oid = app == null ? "2" + store.nextId() + "_" + kid : String.valueOf(store.nextId());
            m.sender = kid;
            m.mtype = image == null ? 3 : 1;
            m.validTime = 1;
            m.image = image;
            m.videoUrl = videoUrl;
            if (app != null) {
                m.receivers.add(kid(app));
            }
            synchronized (store) {
                store.messages.put(m.oid, m);
            }
            return m.oid;
        }

        JSONObject next() throws InterruptedException {
            // Waits up to 10 s and fails with the peer's name if nothing arrives.
            JSONObject m = received.poll(10, TimeUnit.SECONDS);
            assertNotNull("nothing reached " + name, m);
            return m;
        }

        /** The body of the next message that reaches the peer (receipts on the way are passed over). */
        JSONObject nextMessage() throws Exception {
            JSONObject m = next();
            // Receipts queued before the next message are dropped.
            while (!m.getString("type").equals("message")) {
                m = next();
            }
            return m.getJSONObject("body");
        }

        void nextReceipt(String messageId, int status) throws Exception {
            // Takes the very next packet, so a message arriving before the expected receipt fails
            // the check.
            JSONObject body = next().getJSONObject("body");
            assertEquals(messageId + " " + status, body.getString("id") + " " + body.getInt("status"));
        }
    }

    /** Keeps the app's connection-creation listeners (which log the app's user in) off this connection. */
    static final class PeerConnection extends XMPPConnection {
        PeerConnection() {
            // Chat server host xmpp.example on port 15222, with service name xmpp.example.
            super(new ConnectionConfiguration("xmpp.example", 15222, "xmpp.example"));
        }

        @Override
        public void connect() throws XMPPException {
            // The listeners are copied, all removed for the connect, and re-added in finally, so
            // they stay registered even if connect throws.
            List<ConnectionCreationListener> app = new ArrayList<ConnectionCreationListener>(getConnectionCreationListeners());
            app.forEach(XMPPConnection::removeConnectionCreationListener);
            try {
                super.connect();
            } finally {
                app.forEach(XMPPConnection::addConnectionCreationListener);
            }
        }
    }
}
