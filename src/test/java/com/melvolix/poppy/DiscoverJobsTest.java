/*
 * Tests the Discover tab and the Discover screens a push opens by running the app under
 * Robolectric against a stub server. Each test first puts users, receipts, photos, moments,
 * follows or banners into the server's store, then drives the app through AppDriver. Screen
 * content is read by flattening the visible TextViews into one string, and checks are retried via
 * expect and until because replies arrive only as the driver is followed. Results are checked
 * through the extras of the activity that a click opens.
 */
package com.melvolix.poppy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.hardware.Camera;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import com.melvolix.poppy.model.FriendInfo;
import com.melvolix.poppy.video.RecordVideoSource;
import com.melvolix.poppy.widget.BannerView;
import com.melvolix.stubserver.Store;
import com.melvolix.stubserver.StubServer;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowCamera;

/** The Discover tab (weekly toplist, latest images, friends' moments, banners) and the Discover screens a push opens. */
@RunWith(AppTestRunner.class)
public class DiscoverJobsTest {

    @Test
    public void weeklyToplistRanksByHeartsAndFlowersAndOpensTheSpace() throws Exception {
        // The toplist must list topFlowers, with 40 flowers, above topHearts, with 300 hearts, so
        // the order isn't set by raw heart count alone.
        Store.User hearts = user("topHearts", 1);
        receipt(hearts, 300, 0);
        receipt(user("topFlowers", 1), 0, 40);
        AppDriver app = AppDriver.loggedIn("top01");
        expect(app, t -> t.contains("topFlowers") && t.indexOf("topFlowers") < t.indexOf("topHearts"));
        app.clickRow("topHearts");
        assertEquals(hearts.kid, ((FriendInfo) app.current().getIntent().getSerializableExtra("friend")).kid);
        // Opening the space should record top01's kid among topHearts' visitors, which happens
        // only after a request, so the driver is followed first.
        until(app, () -> hearts.visitors.contains(StubServer.store().byUsername("top01").kid));
        assertTrue(hearts.visitors.contains(StubServer.store().byUsername("top01").kid));
    }

    @Test
    public void latestImagesFilterByGenderAndOpenTheSpace() throws Exception {
        photo(user("newF", 0), "space_private_photo", 0);
        Store.User male = user("newM", 1);
        photo(male, "space_private_photo", 0);
        AppDriver app = AppDriver.loggedIn("new01").click("最新").click("筛选").click("只看男");
        // The gender filter must hide the gender-0 user and keep the gender-1 user; choosing the
        // all option must bring both back.
        expect(app, t -> t.contains("newM") && !t.contains("newF"));
        app.click("筛选").click("全部");
        expect(app, t -> t.contains("newM") && t.contains("newF"));
        app.clickRow("newM");
        assertEquals(male.kid, ((FriendInfo) app.current().getIntent().getSerializableExtra("friend")).kid);
    }

    @Test
    public void friendMomentsShowEachKindOpenChatOrSpaceAndPage() throws Exception {
        Store s = StubServer.start();
        Store.User friend = user("momF", 0);
        s.follows.add(user("mom01", 1).kid + ">" + friend.kid);
        // One friend gets a charm moment, twenty signature moments, a real-user review, an avatar
        // moment and a public photo, the latter ones shown on the first page.
        s.moment(friend, 1001, 0, Map.of("new_charm_type", "silver", "new_charm_level", 3));
        for (int i = 1; i <= 20; i++) {
            s.moment(friend, 1011, 0, Map.of("signature", "sig" + i));
        }
        s.reviewRealUser(friend, true);
        s.moment(friend, 1012, 0, null);
        photo(friend, "space_public_photo", 0);
        AppDriver app = AppDriver.loggedIn("mom01").click("好友动态");
        expect(app, t -> t.contains("在空间中更新了一张公开相片") && t.contains("更新了个人头像") && t.contains("通过了真人认证"));
        ListView list = views(page(app), ListView.class).get(0);
        // Two long upward swipes must load further pages before the oldest signature and the charm
        // moment appear.
        app.swipe(list, -3000).swipe(list, -3000);
        expect(app, t -> t.contains("更新签名：sig1") && t.contains("魅力值升级"));
        // Swipes back down so the avatar row is on screen for the click.
        app.swipe(list, 3000);
        app.clickRow("更新了个人头像");
        // An avatar moment opens a chat keyed by the friend's kid, while a photo moment opens the
        // space.
        assertTrue(app.current() instanceof ChatConversationActivity);
        assertEquals(friend.kid, app.current().getIntent().getStringExtra("kid"));
        app.back().clickRow("在空间中更新了一张公开相片");
        assertEquals(friend.kid, ((FriendInfo) app.current().getIntent().getSerializableExtra("friend")).kid);
    }

    @Test
    public void eachPageShowsItsPromotionsAndOpensTheirLink() throws Exception {
        Store s = StubServer.start();
        for (int page = 1; page <= 3; page++) {
            s.banners.put(page, List.of(Map.of("id", "" + page, "image_url", "http://photos.example/files/none.jpg",
                    "url", "http://promo.example/page" + page)));
        }
        // banM gets a receipt, a photo and a follower, which feed the toplist, the latest images
        // and the friend moments respectively.
        Store.User other = user("banM", 1);
        photo(other, "space_private_photo", 0);
        receipt(other, 1, 0);
        s.follows.add(user("ban01", 0).kid + ">" + other.kid);
        AppDriver app = AppDriver.loggedIn("ban01");
        Set<String> opened = new HashSet<>();
        for (String tab : new String[]{"周榜", "最新", "好友动态"}) {
            app.click(tab);
            BannerView banner = views(page(app), BannerView.class).get(0);
            assertTrue(until(app, banner::isShown));
            banner.viewPager.getChildAt(0).performClick();
            // Collecting into a set makes the final check prove that each tab showed its own
            // page's banner, not one shared banner three times.
            opened.add(app.follow().current().getIntent().getStringExtra("url"));
            app.back();
        }
        // Cleared before the final comparison, so a mismatch there doesn't leave the banners in
        // the store.
        s.banners.clear();
        assertEquals(Set.of("http://promo.example/page1", "http://promo.example/page2", "http://promo.example/page3"), opened);
    }

    @Test
    public void publishingFromDiscoverOpensTheHallsScreens() throws Exception {
        Camera.CameraInfo back = new Camera.CameraInfo();
        // Registers one camera with default info so the camera screens have a device to open under
        // Robolectric.
        ShadowCamera.addCameraInfo(0, back);
        AppDriver app = AppDriver.loggedIn("pub01").click("img_bar_right").click("录制视频");
        assertEquals(RecordVideoSource.RecordSourceType.RecordVideoFromHall,
                app.current().getIntent().getSerializableExtra("KEY_RECORD_VIDEO_FROM"));
        // sendType is static, so it is reset before each choice; otherwise the assert could pass
        // on a value set by the previous one.
        PsActivity.sendType = null;
        app.back().click("img_bar_right").click("拍照");
        assertTrue(app.current() instanceof CameraActivity);
        assertEquals(PsActivity.SendType.SEND_TYPE_HALL, PsActivity.sendType);
        PsActivity.sendType = null;
        app.back().click("img_bar_right").click("从相册选择");
        assertEquals(2, app.current().getIntent().getIntExtra("mode", 0));
        assertEquals(PsActivity.SendType.SEND_TYPE_HALL, PsActivity.sendType);
    }

    @Test
    public void discoverScreensOpenedByPushShowFilterAndRefresh() throws Exception {
        Store s = StubServer.start();
        Store.User female = user("pageF", 0);
        Store.User male = user("pageM", 1);
        // Heart counts 701 and 702 are what the image screens show, so they tell the two users'
        // photos apart; the toplist is checked by name.
        for (int i = 0; i < 9; i++) {
            photo(female, "space_private_photo", 701);
            photo(male, "space_private_photo", 702);
        }
        receipt(female, 200, 0);
        receipt(male, 200, 0);
        s.follows.add(user("page01", 1).kid + ">" + female.kid);
        AppDriver app = AppDriver.loggedIn("page01");
        for (String page : new String[]{"DiscoverFreshImage", "DiscoverRealShootImage", "DiscoverToplistWeekly", "DiscoverHall"}) {
            // The push payload names the screen, and the opened activity's class must be that name
            // plus Activity.
            app.openPush(MainTabActivity.class, "{\"more\":\"page\",\"page\":\"" + page + "\"}");
            assertEquals("com.melvolix.poppy." + page + "Activity", app.current().getClass().getName());
            String f = page.equals("DiscoverToplistWeekly") ? "pageF" : "701";
            String m = page.equals("DiscoverToplistWeekly") ? "pageM" : "702";
            expect(app, t -> t.contains(f) && t.contains(m));
            expect(app.click("filter_cell").click("只看男"), t -> t.contains(m) && !t.contains(f));
            // Back to all, except in the hall: its filter is its own, and a further load would deal the next cards.
            if (!page.equals("DiscoverHall")) {
                app.click("filter_cell").click("全部");
            }
            app.back();
        }
        app.openPush(MainTabActivity.class, "{\"more\":\"page\",\"page\":\"DiscoverFriendMoments\"}");
        // The avatar moment is added only after the first load and must be absent before, so its
        // appearance proves the pull-down reloaded.
        expect(app, t -> t.contains("pageF") && !t.contains("更新了个人头像"));
        s.moment(female, 1012, 0, null);
        expect(app.swipe(app.view("pulldownlistview"), 400), t -> t.contains("更新了个人头像"));
    }

    // ---- server data and what the screen shows ----

    private static Store.User user(String name, int gender) throws Exception {
        // Nickname equals the username so text checks by name find the user's rows.
        Store.User u = StubServer.start().newUser();
        u.username = name;
        u.password = "secret1";
        u.nickname = name;
        u.gender = gender;
        return u;
    }

    /** Hearts and flowers given to the user now (what send_image_receipt records). */
    private static void receipt(Store.User to, int hearts, int flowers) {
        Store.Receipt r = new Store.Receipt();
        r.from = "";
        r.to = to.kid;
        r.heart = hearts;
        r.flower = flowers;
        // Stamped with the current time, like the photo below.
        r.time = System.currentTimeMillis();
        StubServer.store().receipts.add(r);
    }

    /** A camera shot in the user's space, with its moment (what send_image stores). */
    private static void photo(Store.User owner, String type, int hearts) {
        Store s = StubServer.store();
        Store.Media m = new Store.Media();
        m.id = s.nextId();
        m.kid = owner.kid;
        m.type = type;
        m.mtype = 1;
        m.source = 1;
        m.heart = hearts;
        // An 8x8 JPEG gives the media real image bytes.
        java.io.ByteArrayOutputStream jpeg = new java.io.ByteArrayOutputStream();
        android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888)
                .compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, jpeg);
        m.image = jpeg.toByteArray();
        m.time = System.currentTimeMillis();
        // The media expires one hour after it is stored: 3600000 ms.
        m.expire = m.time + 3600000L;
        s.media.put(m.id, m);
        // Private photos are stored with moment type 1101 and all others with 1102.
        s.moment(owner, type.equals("space_private_photo") ? 1101 : 1102, 1, Map.of("image_id", "" + m.id));
    }

    /** Follows the app until its shown texts pass the check (its requests take a moment). */
    private static void expect(AppDriver app, Predicate<String> check) throws Exception {
        // Waits first, then asserts with the shown text as the message, so a failure reports what
        // was on screen.
        until(app, () -> check.test(texts(app.current().getWindow().getDecorView())));
        String shown = texts(app.current().getWindow().getDecorView());
        assertTrue(shown, check.test(shown));
    }

    private static boolean until(AppDriver app, BooleanSupplier done) throws Exception {
        // Follows the app at most 20 times and stops early once the condition holds; the returned
        // value is the condition's final state, false if it never held.
        for (int i = 0; i < 20 && !done.getAsBoolean(); i++) {
            app.follow();
        }
        return done.getAsBoolean();
    }

    /** The Discover page shown: the pager's current fragment (FragmentPagerAdapter's tag for it). */
    private static View page(AppDriver app) {
        ViewPager pager = app.view("pager");
        // findFragmentByTag returns null when the current page's fragment hasn't been added yet,
        // so calling this too early throws.
        return ((FragmentActivity) app.current()).getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + pager.getId() + ":" + pager.getCurrentItem()).getView();
    }

    /** The shown texts under the view, one a line. */
    private static String texts(View v) {
        // A view hidden by itself or by any ancestor adds nothing, so filtered-out or off-screen
        // rows don't reach the checks.
        if (!v.isShown()) {
            return "";
        }
        // TextView subclasses such as buttons count too; texts come out depth-first in child
        // order.
        StringBuilder out = new StringBuilder(v instanceof TextView ? ((TextView) v).getText() + "\n" : "");
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            out.append(texts(((ViewGroup) v).getChildAt(i)));
        }
        return out.toString();
    }

    private static <T extends View> List<T> views(View v, Class<T> type) {
        List<T> found = new ArrayList<>();
        // Depth-first with the root first, so get(0) is the outermost match; unlike texts, hidden
        // views are included.
        if (type.isInstance(v)) {
            found.add(type.cast(v));
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            found.addAll(views(((ViewGroup) v).getChildAt(i), type));
        }
        return found;
    }
}
