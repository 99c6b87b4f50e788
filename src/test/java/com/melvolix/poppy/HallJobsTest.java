/*
 * Drives the main tab screen and the hall (KaCha) tab against the shared stub Store. hallUser and
 * photo seed users and private photos so that a test's hall holds only what that test adds. hall,
 * cards, top and the touch helpers read KachaFragment's card list and feed MotionEvents to the top
 * card of the SwipeFlingAdapterView. Holding a card is timed in app.follow() rounds, and until
 * then polls the server's Media and User counters before the asserts. Other tests switch the
 * server offline, send a connectivity broadcast, or log out and back in to see the hall as another
 * user.
 */
package com.melvolix.poppy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.ConnectivityManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import com.melvolix.poppy.manager.ChatManager;
import com.melvolix.poppy.manager.UserManager;
import com.melvolix.poppy.model.FriendInfo;
import com.melvolix.poppy.model.SquareLetter;
import com.melvolix.poppy.widget.flingcardview.SwipeFlingAdapterView;
import com.melvolix.stubserver.Store;
import com.melvolix.stubserver.StubServer;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import javax.imageio.ImageIO;
import org.junit.Test;
import org.junit.runner.RunWith;

/** The main tabs and the hall (KaCha): the swipe cards, their filter, hearts, flowers and publishing. */
@RunWith(AppTestRunner.class)
public class HallJobsTest {

    /** A user on the server who has already watched every photo there, so the hall shows only what a test adds. */
    static Store.User hallUser(String name) throws Exception {
        Store s = StubServer.start();
        // The Store's lock is held while the user is added and every media entry is walked, so the
        // walk does not run alongside other code that locks the Store.
        synchronized (s) {
            Store.User u = s.newUser();
            u.username = name;
            u.password = "secret1";
            u.nickname = name;
            // Every photo already on the shared server, including those from earlier tests, is
            // marked watched. Only photos added after this call reach the new user's hall.
            for (Store.Media m : s.media.values()) {
                m.seenBy.add(u.kid);
            }
            return u;
        }
    }

    /** A private (hall) photo or video of the owner (made when new), as send_image stores one. */
    static Store.Media photo(String owner, int gender, int mtype, int source) throws Exception {
        Store s = StubServer.start();
        Store.User u = s.byUsername(owner);
        // An existing owner is reused, and gender is set only when the owner is new.
        if (u == null) {
            u = hallUser(owner);
            u.gender = gender;
        }
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
        Store.Media m = new Store.Media();
        m.id = s.nextId();
        m.kid = u.kid;
        m.type = "space_private_photo";
        // mtype 3 is what the hall marks with the video icon. source is what the filter's
        // real-shoot choice selects on.
        m.mtype = mtype;
        m.source = source;
        m.image = jpeg.toByteArray();
        m.time = System.currentTimeMillis();
        // The photo expires 3600000 ms (one hour) after it is made.
        m.expire = m.time + 3600000L;
        s.media.put(m.id, m);
        return m;
    }

    static KachaFragment kacha(AppDriver app) {
        // Index 2 of tabFragments holds the KachaFragment.
        return (KachaFragment) ((MainTabActivity) app.current()).tabFragments.get(2);
    }

    /** The hall tab, once its first page has come. */
    static AppDriver hall(AppDriver app) throws Exception {
        app.click("fragment_kaca");
        // cardList stays null until the first page comes. The wait is at most 5 follow rounds,
        // after which the app is returned either way.
        for (int i = 0; i < 5 && kacha(app).cardList == null; i++) {
            app.follow();
        }
        return app;
    }

    static List<Long> cards(AppDriver app) {
        List<Long> ids = new ArrayList<Long>();
        for (SquareLetter card : kacha(app).cardList) {
            // The tests compare these values with Media.id.
            ids.add(card.ownerId);
        }
        return ids;
    }

    static View top(AppDriver app) {
        return ((SwipeFlingAdapterView) app.view("frame")).getSelectedView();
    }

    static String topNickname(AppDriver app) {
        return ((TextView) top(app).findViewById(R.id.tv_nickname)).getText().toString();
    }

    /** A finger on the top card's picture: down, then moved by dx (0: none), then up (or still held). */
    static void touch(AppDriver app, int action, float dx) {
        View picture = top(app).findViewById(R.id.img_container);
        long t = android.os.SystemClock.uptimeMillis();
        // Each event gets its own t as both down and event time, at x = 50 + dx and y = 50 inside
        // the picture.
        picture.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 50 + dx, 50, 0));
    }

    /** A finger held on the top card until its photo is shown full screen. */
    static void press(AppDriver app) throws Exception {
        touch(app, MotionEvent.ACTION_DOWN, 0);
        ImageView shown = app.view("letterStageImage");
        // Waits at most 5 rounds for the full-screen photo, then asserts that it shows with a
        // picture.
        for (int i = 0; i < 5 && !shown.isShown(); i++) {
            app.follow();
        }
        assertTrue(shown.isShown());
        assertNotNull(shown.getDrawable());
    }

    /** Holds the top card for that many seconds once its photo shows, then lets go. */
    static void hold(AppDriver app, int seconds) throws Exception {
        press(app);
        // Each round stands for one second of holding. holdingACardShowsItsPhotoAndSendsHearts
        // holds 11 and expects 10 hearts.
        for (int i = 0; i < seconds; i++) {
            app.follow();
        }
        touch(app, MotionEvent.ACTION_UP, 0);
        app.follow();
    }

    static void swipeRight(AppDriver app) throws Exception {
        // The finger goes down at x 50, moves to 250 and is lifted there, a 200 px drag to the
        // right.
        touch(app, MotionEvent.ACTION_DOWN, 0);
        touch(app, MotionEvent.ACTION_MOVE, 200);
        touch(app, MotionEvent.ACTION_UP, 200);
        app.follow();
    }

    static void tapOnCard(AppDriver app, int id) throws Exception {
        // performClick returns true only when a click listener is set, so the assert also checks
        // that the view is wired.
        assertTrue(top(app).findViewById(id).performClick());
        app.follow();
    }

    static <T> T find(View v, Class<T> type) {
        // Unlike FriendJobsTest.find, this version checks the view itself first and ignores
        // visibility.
        if (type.isInstance(v)) {
            return type.cast(v);
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T found = find(((ViewGroup) v).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void theFiveTabsSwitchAndAPushOpensTheMyTab() throws Exception {
        AppDriver app = AppDriver.loggedIn("tab_user1");
        MainTabActivity main = (MainTabActivity) app.current();
        String[] buttons = {"fragment_chat", "fragment_kaca", "fragment_friends", "fragment_my", "fragment_discover"};
        Class<?>[] tabs = {ChatFragment.class, KachaFragment.class, FriendFragment.class, MyFragment.class, DiscoveryFragment.class};
        // Each radio button must bring up its own fragment class, and that fragment must be
        // visible.
        for (int i = 0; i < 5; i++) {
            app.click(buttons[i]);
            assertSame(tabs[i], main.tabController.getCurrentFragment().getClass());
            assertTrue(main.tabController.getCurrentFragment().isVisible());
        }
        // The Friends tab's pager shows its own pages, not the Discover tab's.
        ViewPager friendPager = find(main.tabFragments.get(3).getView(), ViewPager.class);
        Fragment page = ((FragmentPagerAdapter) friendPager.getAdapter()).getItem(friendPager.getCurrentItem());
        assertSame(friendPager, page.getView().getParent());

        // Starting MainTabActivity again with the "tag" extra selects the My tab and checks its
        // button.
        app.start(new Intent(main, MainTabActivity.class).putExtra("tag", "MyFragment")).follow();
        assertSame(MyFragment.class, ((MainTabActivity) app.current()).tabController.getCurrentFragment().getClass());
        assertTrue(((RadioButton) app.view("fragment_my")).isChecked());
    }

    @Test
    public void theFirstLoginGreetsFromTheSecretaryAndTheBadgeCountsChatsAndNotifications() throws Exception {
        AppDriver app = AppDriver.loggedIn("tab_user2");
        // The first login brings a chat from Store.SECRETARY, which is the 1 on the badge. A push
        // then raises it to 2.
        assertEquals("咔嚓小秘书", new ChatManager(app.current()).getChat(Store.SECRETARY).getNickname());
        assertEquals("1", ((TextView) app.view("chat_badge")).getText().toString());
        app.openPush(MainTabActivity.class, "{\"title\":\"news\",\"more\":\"none\"}");
        assertEquals("2", ((TextView) app.view("chat_badge")).getText().toString());
    }

    @Test
    public void anAccountWithoutAPhoneIsAskedToBindOne() throws Exception {
        AppDriver app = AppDriver.loggedIn("tab_user4");
        app.click("去绑定");
        assertTrue(app.current() instanceof MyPhoneBindActivity);
    }

    @Test
    public void theStartupSyncBringsTheServersCounts() throws Exception {
        AppDriver app = AppDriver.loggedIn("tab_user5");
        // The count is changed on the server after login, so it can only reach the device through
        // the startup sync.
        StubServer.store().byUsername("tab_user5").flower = 7;
        for (int i = 0; i < 5; i++) {
            app.follow();
        }
        app.until(() -> new UserManager(app.current()).getProfile().flowerCount == 7);
        assertEquals(7, new UserManager(app.current()).getProfile().flowerCount);
    }

    @Test
    public void theHallShowsTheServersCardsSwipesOnAndPagesWhenLow() throws Exception {
        hallUser("hall_user1");
        Store.Media a = photo("hp_anna", 0, 1, 0);
        Store.Media b = photo("hp_bert", 1, 1, 0);
        Store.Media c = photo("hp_cleo", 0, 3, 0);
        AppDriver app = hall(AppDriver.loggedIn("hall_user1"));
        // Cards come newest first: cleo, bert, anna.
        assertEquals(Arrays.asList(c.id, b.id, a.id), cards(app));
        assertEquals("hp_cleo", topNickname(app));
        // cleo's photo has mtype 3, so its card shows the video icon.
        assertEquals(View.VISIBLE, top(app).findViewById(R.id.img_video_icon).getVisibility());

        // dora's photo is added after the first page. Swiping cleo away leaves two cards, which
        // loads more and appends dora after b and a.
        Store.Media d = photo("hp_dora", 0, 1, 0);
        swipeRight(app);
        assertEquals("hp_bert", topNickname(app));
        app.until(() -> cards(app).equals(Arrays.asList(b.id, a.id, d.id)));
        assertEquals(Arrays.asList(b.id, a.id, d.id), cards(app));
    }

    @Test
    public void theFilterChangesWhatTheHallLoads() throws Exception {
        hallUser("hall_user2");
        Store.Media fay = photo("hf_fay", 0, 1, 1);
        Store.Media max = photo("hf_max", 1, 1, 1);
        Store.Media vera = photo("hf_vera", 0, 3, 1);
        Store.Media gina = photo("hf_gina", 0, 1, 0);
        AppDriver app = hall(AppDriver.loggedIn("hall_user2"));
        assertEquals(Arrays.asList(gina.id, vera.id, max.id, fay.id), cards(app));
        assertTrue(kacha(app).getView().findViewById(R.id.tv_bar_left).performClick());
        // Filtering for female (gender 0), picture (not mtype 3) and real shoot (source 1) leaves
        // only fay. It drops max by gender, vera by type and gina by source.
        app.follow().click("rb_gender_female").click("rb_public_picture").click("rb_realshoot_yes").click("tv_ok");
        app.until(() -> cards(app).equals(Arrays.asList(fay.id)));
        assertEquals(Arrays.asList(fay.id), cards(app));
    }

    @Test
    public void holdingACardShowsItsPhotoAndSendsHearts() throws Exception {
        hallUser("hall_user3");
        Store.Media p = photo("hh_owner", 0, 1, 0);
        AppDriver app = hall(AppDriver.loggedIn("hall_user3"));
        hold(app, 11);
        app.until(() -> p.heart == 10 && StubServer.store().byUsername("hh_owner").heart == 10);
        assertEquals(10, p.heart);
        assertEquals(10, StubServer.store().byUsername("hh_owner").heart);
    }

    @Test
    public void heartsThatFailOfflineAreSentWhenTheNetworkReturns() throws Exception {
        hallUser("hall_user4");
        Store.Media p = photo("ho_owner", 0, 1, 0);
        // startServices is needed so that the connectivity broadcast below can resend the failed
        // hearts.
        AppDriver app = hall(AppDriver.loggedIn("hall_user4").startServices());
        press(app);
        try {
            // The offline flag is static, so finally clears it even when the loop throws, and
            // later tests are not left offline.
            StubServer.offline = true;
            for (int i = 0; i < 11; i++) {
                app.follow();
            }
        } finally {
            StubServer.offline = false;
        }
        assertEquals(0, p.heart);
        // The network-change broadcast triggers the resend, which brings all 10 hearts to the
        // photo.
        app.current().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        app.follow();
        app.until(() -> p.heart == 10);
        assertEquals(10, p.heart);
    }

    @Test
    public void flowersAndADislikeReachTheServer() throws Exception {
        Store.User me = hallUser("hall_user5");
        // With 20 flowers, a gift of 1 and then one of 10 leave the photo with 11 and the viewer
        // with 9.
        me.flower = 20;
        Store.Media p = photo("hg_owner", 0, 1, 0);
        AppDriver app = hall(AppDriver.loggedIn("hall_user5"));
        hold(app, 2);
        tapOnCard(app, R.id.img_sendflower_1);
        app.expectToast("送花x1");
        tapOnCard(app, R.id.img_sendflower_10);
        // The next tap checks the count the answer leaves on the device.
        app.until(() -> p.flower == 11 && me.flower == 9 && new UserManager(app.current()).getProfile().flowerCount == 9);
        assertEquals(11, p.flower);
        assertEquals(9, me.flower);
        tapOnCard(app, R.id.img_sendflower_10);
        // The third gift of 10 is refused with a toast, since 9 are left, and the photo's count
        // stays at 11.
        assertEquals("没有足够的花", AppDriver.toast());
        assertEquals(11, p.flower);
        tapOnCard(app, R.id.img_dislike);
        // A dislike raises the photo's bad count by 1.
        app.until(() -> p.bad == 1);
        assertEquals(1, p.bad);
    }

    /**
     * A more watch (a watched card's badge, 确定, hold again) costs the viewer 30 flowers, 20 of
     * them to the owner; with fewer than 30 left on the server it is refused and nothing moves.
     */
    @Test
    public void aMoreWatchCostsThirtyFlowersTwentyToTheOwnerAndIsRefusedWhenShort() throws Exception {
        Store.User me = hallUser("hall_user8");
        me.flower = 50;
        Store.Media second = photo("hm_owner2", 0, 1, 0);
        // first is made last, so it is the newest and comes on top.
        Store.Media first = photo("hm_owner1", 0, 1, 0);
        AppDriver app = hall(AppDriver.loggedIn("hall_user8"));
        moreWatch(app);
        // The viewer pays 30 of 50, leaving 20, and the owner and the photo each gain 20.
        assertEquals(20, me.flower);
        assertEquals(20, first.flower);
        assertEquals(20, StubServer.store().user(first.kid).flower);
        swipeRight(app);
        // The app still counts the 50 flowers it signed in with; the server holds 20.
        moreWatch(app);
        assertEquals(20, me.flower);
        // The refusal leaves the second owner and the photo without flowers.
        assertEquals(0, second.flower);
        assertEquals(0, StubServer.store().user(second.kid).flower);
    }

    /** Watches the top card, buys a more watch (its badge, 确定), watches it again, and waits for the receipts. */
    static void moreWatch(AppDriver app) throws Exception {
        hold(app, 2);
        app.click("img_more_watch").click("确定");
        hold(app, 2);
        // Waits for the HTTP pool to drain so the receipts are on the server before the counts are
        // read.
        FriendJobsTest.settle(app);
    }

    @Test
    public void theAuthorOpensTheirSpaceOrMine() throws Exception {
        hallUser("hall_user6");
        Store.Media other = photo("hs_owner", 0, 1, 0);
        // The user's own photo is the newest, so it is on top, and its author tap opens
        // MySpaceActivity.
        photo("hall_user6", 0, 1, 0);
        AppDriver app = hall(AppDriver.loggedIn("hall_user6"));
        tapOnCard(app, R.id.rl_user_info);
        assertTrue(app.current() instanceof MySpaceActivity);
        app.back();
        swipeRight(app);
        tapOnCard(app, R.id.rl_user_info);
        assertTrue(app.current() instanceof FriendSpaceActivity);
        // The other author's space receives a FriendInfo extra "friend" with that owner's kid, and
        // the server counts one browse.
        assertEquals(other.kid, ((FriendInfo) app.current().getIntent().getSerializableExtra("friend")).kid);
        app.until(() -> StubServer.store().user(other.kid).browse == 1);
        assertEquals(1, StubServer.store().user(other.kid).browse);
    }

    @Test
    public void aPhotoPublishedFromTheHallAppearsInAnotherUsersHall() throws Exception {
        // The viewer is created before the post, so the new photo is the only one left unwatched
        // for them.
        hallUser("hall_viewer7");
        AppDriver app = hall(AppDriver.loggedIn("hall_user7"));
        app.click("img_bar_right").click(app.current().getString(R.string.hall_camera_button_alert_album));
        // A 240x360 green JPEG is written to the cache and returned to the album picker as a file
        // URI.
        Bitmap picture = Bitmap.createBitmap(240, 360, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.GREEN);
        File file = new File(app.current().getCacheDir(), "hall-photo.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        app.answer(Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        app.click("ps_send_btn").click("确定");
        app.expectToast("发送成功");
        Store.Media sent = null;
        // The last media entry in the Store's iteration is taken as the photo just sent, and its
        // owner is checked.
        for (Store.Media m : StubServer.store().media.values()) {
            sent = m;
        }
        assertEquals(StubServer.store().byUsername("hall_user7").kid, sent.kid);

        // Logs out through the My tab's profile, then logs in as the viewer with the shared
        // password.
        app.click("fragment_my").click("my_profile_box").click("退出登录").click("确定");
        app.type("username_edit", "hall_viewer7").type("password_edit", "secret1").click("登录");
        app.until(() -> app.current() instanceof MainTabActivity);
        hall(app);
        // The viewer's hall holds only the published photo, under its author's nickname.
        assertEquals(Arrays.asList(sent.id), cards(app));
        assertEquals("hall_user7", topNickname(app));
    }
}
