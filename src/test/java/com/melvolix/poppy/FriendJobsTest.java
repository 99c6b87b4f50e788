/*
 * Exercises the app's friends features end to end under Robolectric. Each test writes users,
 * follow edges, receipts, media and outside-site bindings into the Store from StubServer.start,
 * then logs one user in through AppDriver and taps through the Friends tab and its screens. It
 * checks both the shown views and the Store's changed state. The static helpers connect the steps:
 * user and photo seed the Store, friendsTab and settle pump the driver until the app's HTTP
 * executor drains, and texts, find, shownList and rowButton read results from the live view tree.
 * A click that fires requests needs settle before its assertions, or they race the background
 * pool.
 */
package com.melvolix.poppy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.melvolix.stubserver.StubServer;
import com.melvolix.stubserver.Store;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The Friends tab (friend, follow and fans lists, a person's sheet), finding and inviting friends
 * (nickname search, phone contacts, QQ and Weibo, SMS, share sheet and posts), a friend's space
 * and the relation details, each from the launcher with the users set up on the server.
 */
@RunWith(AppTestRunner.class)
public class FriendJobsTest {

    /** 51 friends (two pages of 50), one more fan; the fans tab; a search inside the fans list. */
    @Test
    public void friendFollowAndFansListsWithCountsPagingAndSearch() throws Exception {
        Store s = StubServer.start();
        Store.User a = user("fl_anna");
        // Follow edges are strings "x>y", meaning x follows y; adding both directions makes each
        // pair friends. That gives 51 friends and 51 follows, and with the extra fan below, 52
        // fans.
        for (int i = 0; i < 51; i++) {
            Store.User f = user("fl_friend" + i);
            s.follows.add(a.kid + ">" + f.kid);
            s.follows.add(f.kid + ">" + a.kid);
        }
        Store.User fan = user("fl_fan");
        // The fan's heart total decides the charm icon checked at the end of this test.
        fan.heart = 5000;
        s.follows.add(fan.kid + ">" + a.kid);
        AppDriver app = friendsTab("fl_anna");
        assertEquals("好友(51)", text(app, "fiend_tab_indicator_0"));
        assertEquals("关注(51)", text(app, "fiend_tab_indicator_1"));
        assertEquals("粉丝(52)", text(app, "fiend_tab_indicator_2"));
        android.widget.ListView list = shownList(app);
        // rows leaves out the list's footer, so this is the first page of 50.
        assertEquals(50, rows(list));
        // Reaching the end loads the second page, adding the 51st friend.
        scrollToEnd(app, list);
        assertEquals(51, rows(list));
        list = shownList(settle(app.click("fiend_tab_indicator_2")));
        assertEquals(50, rows(list));
        assertEquals("fl_fan", ((com.melvolix.poppy.model.FriendInfo) list.getItemAtPosition(0)).nickname);
        // Search runs inside the fans list, so only the one nickname matching the query comes
        // back.
        settle(app.click("discover_image").type("friend_meters_edittext", "fl_fan").click("search_btn"));
        assertEquals("fl_fan\n", texts(app, "nickname"));
        assertEquals(1, ((android.widget.ListView) app.view("friend_searchlistview")).getCount());
        // A gold charm shows its gold icon.
        android.widget.ImageView charm = ((android.widget.ListView) app.view("friend_searchlistview")).getChildAt(0).findViewById(R.id.charmleveltypeiv);
        assertEquals(com.melvolix.poppy.lib.ScreenUtils.getCharmIcon(1, 10), org.robolectric.Shadows.shadowOf(charm.getDrawable()).getCreatedFromResId());
    }

    /** A friend's sheet opens the chat, the space and the relations; its actions change the server and the lists. */
    @Test
    public void personSheetActsOnTheServerAndTheLists() throws Exception {
        Store s = StubServer.start();
        Store.User a = user("ps_anna");
        Store.User b = user("ps_bob");
        s.follows.add(a.kid + ">" + b.kid);
        s.follows.add(b.kid + ">" + a.kid);
        s.follows.add(user("ps_cleo").kid + ">" + a.kid);
        AppDriver app = friendsTab("ps_anna");
        // Each action opens a screen; back returns to the list before the next row's sheet is
        // opened.
        assertTrue(app.clickRow("ps_bob").click("发私信").current() instanceof ChatConversationActivity);
        assertTrue(app.back().clickRow("ps_bob").click("查看空间").current() instanceof FriendSpaceActivity);
        assertTrue(app.back().clickRow("ps_bob").click("查看关系").current() instanceof FriendRelationActivity);
        settle(app.back().clickRow("ps_bob").click("取消关注"));
        app.expectToast("已取消对ps_bob关注");
        // After unfollowing only bob's edge toward anna remains. edges keeps the server's order,
        // so the re-follow below shows up appended at the end.
        assertEquals("[" + b.kid + ">" + a.kid + "]", edges(s, a, b));
        settle(app.clickRow("ps_bob").click("关注"));
        assertEquals("[" + b.kid + ">" + a.kid + ", " + a.kid + ">" + b.kid + "]", edges(s, a, b));
        // Removing bob as a fan drops his edge toward anna and leaves anna's follow of bob.
        settle(app.clickRow("ps_bob").click("移除粉丝").click("确定"));
        app.expectToast("已将ps_bob移除了粉丝");
        assertEquals("[" + a.kid + ">" + b.kid + "]", edges(s, a, b));
        settle(app.clickRow("ps_bob").click("加入黑名单").click("确定"));
        app.expectToast("已将ps_bob加入黑名单");
        assertEquals("[" + b.kid + "]", s.blacklists.get(a.kid).toString());
        settle(app.clickRow("ps_bob").click("移出黑名单").click("确定"));
        app.expectToast("已将ps_bob移出黑名单");
        assertTrue(s.blacklists.get(a.kid).isEmpty());
        // With bob no longer a fan, ps_cleo is the only fan left, so the count reads 1.
        settle(app.click("fiend_tab_indicator_2"));
        assertEquals("粉丝(1)", text(app, "fiend_tab_indicator_2"));
        assertEquals("ps_cleo", ((com.melvolix.poppy.model.FriendInfo) shownList(app).getItemAtPosition(0)).nickname);
    }

    /** Searching all users by nickname lists the matches; a match opens that user's space. */
    @Test
    public void searchAllUsersByNicknameAndOpenASpace() throws Exception {
        // No explicit StubServer.start here; user starts the server itself.
        Store.User d = user("ns_dora");
        d.signature = "hello from dora";
        user("ns_dan");
        // The query "ns_d" matches ns_dora and ns_dan but not ot_dora, which holds "dora" without
        // that prefix, so the list has 2 rows.
        user("ot_dora");
        AppDriver app = friendsTab("ns_anna").click("friendadd_image").click("friend_nickname_cell");
        settle(app.type("medt_search", "ns_d").click("imgb_search"));
        assertEquals(2, ((android.widget.ListView) app.view("lv_search")).getCount());
        settle(app.clickRow("ns_dora"));
        assertTrue(app.current() instanceof FriendSpaceActivity);
        assertEquals("hello from dora", text(app, "space_signature_label"));
        // A query with no match leaves the list and shows a toast instead.
        settle(app.back().type("medt_search", "nobody").click("imgb_search"));
        app.expectToast("没有找到相关用户");
    }

    /** The phone's contacts who use the app (and let themselves be found by phone) are listed, and followed from the list. */
    @Test
    public void phoneContactsWhoUseTheAppAreFollowed() throws Exception {
        Store s = StubServer.start();
        Store.User a = user("pc_anna");
        a.phone = "15899130101";
        Store.User b = user("pc_bob");
        b.phone = "15899130102";
        Store.User hidden = user("pc_hidden");
        hidden.phone = "15899130103";
        // Setting this privacy slot keeps pc_hidden out of lookups by phone number, so the contact
        // "Hid" is not listed.
        hidden.privacy[1] = "0";
        // Registers Contacts under the contacts authority so the app's contact queries reach it.
        // create runs onCreate, which empties rows left by earlier tests.
        org.robolectric.Robolectric.buildContentProvider(Contacts.class).create("com.android.contacts");
        contact("Bea", "+86 158-9913-0102");
        contact("Hid", "15899130103");
        contact("Carl", "15899130104");
        AppDriver app = friendsTab("pc_anna").click("friendadd_image");
        settle(app.click("friend_contactadd_cell"));
        assertTrue(app.current() instanceof FriendContactAddActivity);
        assertEquals("pc_bob\nBea\n15899130102\n", texts(app, "contact_nickname_textview", "contact_username_textview", "contact_number_textview"));
        settle(app.click("关注"));
        assertTrue(s.follows.contains(a.kid + ">" + b.kid));
        assertEquals("取消关注", text(app, "contact_relation_btn"));
    }

    /** Without a bound phone, the contacts cell goes to phone binding first. */
    @Test
    public void phoneContactsWithoutABoundPhoneGoToPhoneBinding() throws Exception {
        AppDriver app = friendsTab("pc_nophone").click("friendadd_image");
        assertTrue(app.click("friend_contactadd_cell").current() instanceof MyPhoneBindActivity);
    }

    /** The contacts provider's phone numbers (name and number), as the phone holds them. */
    public static class Contacts extends android.content.ContentProvider {
        /**
         * Static so that rows written through the resolver by contact and rows read by query share
         * one list across provider instances.
         */
        static final java.util.List<String[]> rows = new java.util.ArrayList<String[]>();

        @Override
        public boolean onCreate() {
            rows.clear();
            return true;
        }

        @Override
        public android.database.Cursor query(android.net.Uri uri, String[] projection, String selection, String[] args, String order) {
            // Ignores uri, selection, arguments and order and returns every row. Each row adds
            // exactly two values, so the projection must name two columns, name first and number
            // second, or addRow throws.
            android.database.MatrixCursor c = new android.database.MatrixCursor(projection);
            for (String[] row : rows) {
                c.addRow(new Object[]{row[0], row[1]});
            }
            return c;
        }

        @Override
        public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues v) {
            // The keys are the column names that ContactsContract's Phone.DISPLAY_NAME and
            // Phone.NUMBER stand for, which contact puts.
            rows.add(new String[]{v.getAsString("display_name"), v.getAsString("data1")});
            return uri;
        }

        @Override
        public String getType(android.net.Uri uri) {
            // The remaining operations are never needed by these tests and return neutral values.
            return null;
        }

        @Override
        public int delete(android.net.Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(android.net.Uri uri, android.content.ContentValues v, String selection, String[] args) {
            return 0;
        }
    }

    static void contact(String name, String number) {
        android.content.ContentValues v = new android.content.ContentValues();
        v.put(android.provider.ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, name);
        v.put(android.provider.ContactsContract.CommonDataKinds.Phone.NUMBER, number);
        // Inserting through the application's resolver at Phone.CONTENT_URI routes the values to
        // Contacts.insert.
        org.robolectric.RuntimeEnvironment.getApplication().getContentResolver()
                .insert(android.provider.ContactsContract.CommonDataKinds.Phone.CONTENT_URI, v);
    }

    /** The shown texts of the views with those ids, in tree order (an id at a time), one a line. */
    static String texts(AppDriver app, String... ids) {
        StringBuilder out = new StringBuilder();
        for (String id : ids) {
            texts(app.current().getWindow().getDecorView(), app.current().getResources().getIdentifier(id, "id", app.current().getPackageName()), out);
        }
        return out.toString();
    }

    /**
     * QQ and Weibo: the first tap signs in through the stand-in and binds the account; the next
     * lists the site's friends who use the app (sync_friends), and one is followed.
     */
    @Test
    public void qqAndWeiboFriendsWhoUseTheAppAreFollowed() throws Exception {
        Store s = StubServer.start();
        Store.User a = user("qw_anna");
        Store.User b = user("qw_bob");
        b.outsite.put("qq", new String[]{"B0B0PENID" + b.kid, "qqtoken" + b.kid, "0"});
        Store.User c = user("qw_cleo");
        c.outsite.put("weibo", new String[]{"2" + c.kid.substring(7), "wbtoken" + c.kid, "0"});
        AppDriver app = friendsTab("qw_anna").click("friendadd_image");
        settle(app.click("friend_qqadd_cell"));
        // The first tap binds anna's QQ account, and the label shows the first six characters of
        // her bound id.
        assertEquals("QQ用户" + a.outsite.get("qq")[0].substring(0, 6), text(app, "qq_label"));
        settle(app.click("friend_qqadd_cell"));
        android.widget.Button follow = rowButton(app, "qw_bob");
        // substring(0, 6) of bob's id "B0B0PENID..." gives "B0B0PE", the name shown for an outside
        // friend without a nickname.
        assertTrue(texts(app, "weibo_weiboname_textview").contains("QQ用户B0B0PE\n"));
        // The click only posts the follow request; app.follow and settle let it reach the server
        // and update the button's text.
        follow.performClick();
        settle(app.follow());
        assertTrue(s.follows.contains(a.kid + ">" + b.kid));
        assertEquals("取消关注", follow.getText().toString());
        settle(app.back().click("friend_weiboadd_cell"));
        assertEquals("微博用户" + a.outsite.get("weibo")[0], text(app, "weibo_label"));
        settle(app.click("friend_weiboadd_cell"));
        follow = rowButton(app, "qw_cleo");
        assertTrue(texts(app, "weibo_weiboname_textview").contains("微博用户" + c.outsite.get("weibo")[0] + "\n"));
        follow.performClick();
        settle(app.follow());
        assertTrue(s.follows.contains(a.kid + ">" + c.kid));
    }

    /**
     * Invites by SMS and by the share sheet (outside apps), and by a post on QQ (kept by the
     * server with its picture) and on Weibo after signing in there.
     */
    @Test
    public void inviteBySmsShareSheetAndPostsOnQqAndWeibo() throws Exception {
        Store s = StubServer.start();
        Store.User a = user("iv_anna");
        AppDriver app = friendsTab("iv_anna").click("friendadd_image").click("friend_invite_cell");
        // No settle here: the SMS and share intents are captured in app.outside without any server
        // request.
        app.click("friend_contactadd_cell");
        assertEquals("smsto:", app.outside.getDataString());
        assertEquals("我在用咔嚓，快来和我一起玩吧！", app.outside.getStringExtra("sms_body"));
        app.click("更多分享方式");
        assertEquals(android.content.Intent.ACTION_SEND, app.outside.getAction());
        assertEquals("我在用咔嚓，快来和我一起玩吧！", app.outside.getStringExtra(android.content.Intent.EXTRA_TEXT));
        settle(app.click("friend_qqadd_cell"));
        assertEquals("QQ用户" + a.outsite.get("qq")[0].substring(0, 6), text(app, "qq_label"));
        settle(app.click("friend_qqadd_cell").type("content_ed", "come to qq").click("发送"));
        // Waits for the toast and then for the screen to return to the invite activity before
        // reading the last post.
        app.expectToast("分享成功").until(() -> app.current() instanceof FriendInviteActivity);
        assertTrue(app.current() instanceof FriendInviteActivity);
        // A QQ post is stored as [account id, text, file id]; the last one is this test's post.
        String[] post = s.qqPosts.get(s.qqPosts.size() - 1);
        assertEquals(a.outsite.get("qq")[0] + ", come to qq", post[0] + ", " + post[1]);
        android.graphics.Bitmap logo = ((android.graphics.drawable.BitmapDrawable) app.current().getResources()
                .getDrawable(R.drawable.kaca_logo)).getBitmap();
        // The server keeps the posted picture. Decoding it and comparing its size with kaca_logo
        // checks that the logo was the image sent.
        byte[] jpeg = s.file(post[2]);
        android.graphics.Bitmap pic = android.graphics.BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        assertEquals(logo.getWidth() + "x" + logo.getHeight(), pic.getWidth() + "x" + pic.getHeight());
        settle(app.click("friend_weiboadd_cell"));
        assertEquals("微博用户" + a.outsite.get("weibo")[0], text(app, "weibo_label"));
        settle(app.click("friend_weiboadd_cell").type("content_ed", "come to weibo").click("发送"));
        app.expectToast("分享成功");
        assertEquals("[" + a.outsite.get("weibo")[0] + ", come to weibo]", java.util.Arrays.toString(s.weiboStatuses.get(s.weiboStatuses.size() - 1)));
    }

    /**
     * A friend's space: cover, info, public and private photos (holding a private one open sends
     * hearts), then message, unfollow and follow, relations, remove fan, report and blacklist.
     */
    @Test
    public void friendsSpaceShowsPhotosSendsHeartsAndActs() throws Exception {
        Store s = StubServer.start();
        Store.User a = user("sp_anna");
        Store.User b = user("sp_bob");
        b.signature = "bob's space";
        b.coverId = 913;
        // The cover id refers to this style entry, and the cover view's tag is expected to carry
        // its url.
        s.coverStyles.add(new java.util.HashMap<String, Object>(java.util.Map.of("id", 913, "url", "http://photos.example/files/cover913.jpg", "img", "")));
        s.follows.add(a.kid + ">" + b.kid);
        s.follows.add(b.kid + ">" + a.kid);
        photo(b, "space_public_photo");
        photo(b, "space_public_photo");
        // Two public photos and one private one give the counts in the labels below.
        Store.Media secret = photo(b, "space_private_photo");
        AppDriver app = settle(friendsTab("sp_anna").clickRow("sp_bob").click("查看空间"));
        assertEquals("sp_bob\nbob's space\n私密相片(1张)\n公开相片(2张)\n", texts(app, "space_nickname_label", "space_signature_label", "space_image_count_label", "space_public_image_count_label"));
        assertEquals("http://photos.example/files/cover913.jpg", ((View) app.view("space_cover_image")).getTag());
        android.widget.ListView photos = app.current().findViewById(android.R.id.list);
        // Scrolls to the photo rows; follow lays them out so the letter view can be found.
        photos.setSelection(1);
        app.follow();
        View letter = find(photos, com.melvolix.poppy.widget.SquareLetterView.class).findViewById(R.id.letter_image);
        long t = android.os.SystemClock.uptimeMillis();
        // A press at t and a release at t + 2000 make a two-second hold. The follows in between
        // let the press timers run, which opens the private photo and sends hearts.
        letter.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 5, 5, 0));
        app.follow().follow();
        letter.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 2000, android.view.MotionEvent.ACTION_UP, 5, 5, 0));
        settle(app.follow());
        // The hold marks the private photo as seen by anna and records a receipt from her.
        assertTrue(secret.seenBy.contains(a.kid));
        assertTrue(b.heart > 0 && s.receipts.get(s.receipts.size() - 1).from.equals(a.kid));
        assertTrue(app.click("发私信").current() instanceof ChatConversationActivity);
        settle(app.back().clickRow("取消关注"));
        assertEquals("[" + b.kid + ">" + a.kid + "]", edges(s, a, b));
        settle(app.clickRow("添加关注"));
        assertEquals("取消关注", text(app, "space_relation_label"));
        assertTrue(app.click("关系").current() instanceof FriendRelationActivity);
        settle(app.back().click("更多").clickRow("移除粉丝").click("确定"));
        assertEquals("[" + a.kid + ">" + b.kid + "]", edges(s, a, b));
        settle(app.click("更多").clickRow("举报").click("确定"));
        app.expectToast("举报成功！");
        assertEquals(b.kid, s.reports.get(s.reports.size() - 1)[1]);
        settle(app.click("更多").clickRow("加入黑名单").click("确定"));
        assertTrue(s.blacklists.get(a.kid).contains(b.kid));
        // Blacklisting from the space leaves it and returns to the main tabs.
        assertTrue(app.current() instanceof MainTabActivity);
    }

    static Store.Media photo(Store.User u, String type) throws Exception {
        java.io.ByteArrayOutputStream jpeg = new java.io.ByteArrayOutputStream();
        // An 8x8 all-black RGB JPEG made with the JVM's ImageIO, enough for the app to decode.
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(8, 8, java.awt.image.BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
        Store s = StubServer.start();
        Store.Media m = new Store.Media();
        m.id = s.nextId();
        m.kid = u.kid;
        m.type = type;
        m.mtype = 1;
        m.image = jpeg.toByteArray();
        m.time = System.currentTimeMillis();
        // Expires one hour (3600000 ms) after it is made, so it is still current during the test.
        m.expire = m.time + 3600000L;
        s.media.put(m.id, m);
        return m;
    }

    /** Relation details: the relation, and visits, flowers and hearts given each way. */
    @Test
    public void relationDetailsWithAUser() throws Exception {
        Store s = StubServer.start();
        Store.User a = user("rd_anna");
        Store.User b = user("rd_bob");
        s.follows.add(a.kid + ">" + b.kid);
        s.follows.add(b.kid + ">" + a.kid);
        // Bob gives anna 3 hearts and 1 flower; anna gives bob 5 hearts and no flowers.
        receipt(s, b, a, 3, 1);
        receipt(s, a, b, 5, 0);
        s.visits.put(a.kid + ">" + b.kid, 2);
        s.visits.put(b.kid + ">" + a.kid, 1);
        AppDriver app = friendsTab("rd_anna").clickRow("rd_bob").click("查看关系");
        settle(app);
        // Column 1 is from bob toward anna and column 2 from anna toward bob. Visits read 1 and 2
        // from the b>a and a>b entries, flowers 1 and 0, and hearts 3 and 5.
        assertEquals("你们互相关注，是好友\nrd_bob\n1\n2\n1\n0\n3\n5\n", texts(app, "friend_relations_relation_textview",
                "friend_relations_nickname_textview", "friend_relations_photo1_textview", "friend_relations_photo2_textview",
                "friend_relations_flower1_textview", "friend_relations_flower2_textview",
                "friend_relations_heart1_textview", "friend_relations_heart2_textview"));
    }

    static void receipt(Store s, Store.User from, Store.User to, int heart, int flower) {
        Store.Receipt r = new Store.Receipt();
        r.from = from.kid;
        r.to = to.kid;
        r.heart = heart;
        r.flower = flower;
        s.receipts.add(r);
    }

    /** That user (already on the server) logged in from the launcher, on the Friends tab once its list is in. */
    static AppDriver friendsTab(String name) throws Exception {
        // settle after opening the tab waits for the list requests, so the tab indicators and
        // lists are filled when this returns.
        return settle(AppDriver.loggedIn(name).click("fragment_friends"));
    }

    static Store.User user(String name) throws Exception {
        Store s = StubServer.start();
        // Every test user gets the same password and a nickname equal to its username, so rows,
        // searches and clickRow match on the login name.
        Store.User u = s.newUser();
        u.username = name;
        u.password = "secret1";
        u.nickname = name;
        return u;
    }

    /** The shown texts of the views with that id, in tree order, one a line. */
    static void texts(View v, int id, StringBuilder out) {
        // A hidden view ends the walk for its whole subtree, so pages and rows that are not on
        // show add nothing.
        if (!v.isShown()) {
            return;
        }
        if (v instanceof TextView && v.getId() == id) {
            // Views are visited parent first, then children in index order, which fixes the order
            // of the lines.
            out.append(((TextView) v).getText()).append('\n');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                texts(((ViewGroup) v).getChildAt(i), id, out);
            }
        }
    }

    /** Follows until the app's HTTP requests, and the callbacks that start further ones, are done. */
    static AppDriver settle(AppDriver app) throws Exception {
        // The pool is a private static field of HttpRequest, read by reflection to see whether
        // requests are running or queued.
        java.lang.reflect.Field f = com.melvolix.image.HttpRequest.class.getDeclaredField("executor");
        f.setAccessible(true);
        java.util.concurrent.ThreadPoolExecutor pool = (java.util.concurrent.ThreadPoolExecutor) f.get(null);
        // At most 10 rounds, so a request that never finishes cannot hang the test. If work
        // remains after that, this returns anyway.
        for (int i = 0; i < 10 && (pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()); i++) {
            app.follow();
        }
        // Idling the main looper runs the callbacks the finished requests posted, which update the
        // views.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        return app;
    }

    /** The follow edges between two users, in the server's order. */
    static String edges(Store s, Store.User a, Store.User b) {
        java.util.List<String> e = new java.util.ArrayList<String>();
        for (String f : s.follows) {
            // Keeps only the two directed edges between these users, in the Store's order. For
            // example, after a re-follow the result is "[b>a, a>b]".
            if (f.equals(a.kid + ">" + b.kid) || f.equals(b.kid + ">" + a.kid)) {
                e.add(f);
            }
        }
        return e.toString();
    }

    static String text(AppDriver app, String id) {
        // The id must name a TextView, or the cast throws.
        return ((TextView) app.view(id)).getText().toString();
    }

    /** Scrolls the list to its end and lets it come to rest there, as a fling would. */
    static void scrollToEnd(AppDriver app, android.widget.AbsListView list) throws Exception {
        list.setSelection(list.getCount() - 1);
        app.follow();
        ((android.widget.AbsListView.OnScrollListener) list.getParent()).onScrollStateChanged(list, 0);
        settle(app.follow());
    }

    /** The list of the friends tab's page on show. */
    static android.widget.ListView shownList(AppDriver app) {
        // The pager sits beside the tab widget under the same parent; find returns the first one
        // on show.
        android.support.v4.view.ViewPager pager = find((ViewGroup) app.view("friend_tabwidget").getParent(),
                android.support.v4.view.ViewPager.class);
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            // The current page lies one pager width per index from the left; for example, item 2
            // in a 480-wide pager starts at 960.
            if (page.getLeft() == pager.getCurrentItem() * pager.getWidth()) {
                return find((ViewGroup) page, android.widget.ListView.class);
            }
        }
        throw new AssertionError("no page on show");
    }

    static <T> T find(ViewGroup g, Class<T> type) {
        for (int i = 0; i < g.getChildCount(); i++) {
            View c = g.getChildAt(i);
            // Depth first, returning the first shown match; null when the tree has none.
            if (type.isInstance(c) && c.isShown()) {
                return type.cast(c);
            }
            T found = c instanceof ViewGroup ? find((ViewGroup) c, type) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * The follow button of the outside friend listed under that nickname (the list is scrolled to
     * it: the server's users bound to QQ or Weibo in other tests are listed too).
     */
    static android.widget.Button rowButton(AppDriver app, String nickname) throws Exception {
        android.widget.ListView list = app.view("friend_contactadd_listview");
        // Items are maps keyed by "nickname". The last matching position is selected, bringing
        // that row into the laid-out children.
        for (int i = 0; i < list.getCount(); i++) {
            if (nickname.equals(((java.util.Map<?, ?>) list.getItemAtPosition(i)).get("nickname"))) {
                list.setSelection(i);
            }
        }
        app.follow();
        // Only rows on screen exist as children, which is why the list was scrolled before this
        // scan.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (nickname.contentEquals(((TextView) row.findViewById(R.id.weibo_nickname_textview)).getText())) {
                return row.findViewById(R.id.weibo_relation_btn);
            }
        }
        throw new AssertionError("no row for " + nickname);
    }

    static int rows(android.widget.ListView list) {
        // The footer row that loads more is left out of the count.
        return list.getCount() - list.getFooterViewsCount();
    }
}
