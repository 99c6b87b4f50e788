/*
 * Drives the logged-in app through AppDriver against the in-process StubServer, playing the
 * device's side through Robolectric shadows: the active network, the Wi-Fi connection and scan
 * results, running tasks, installed packages and window views. The app works on other threads and
 * timers, so most steps are followed by bounded polling loops of app.follow() or looper idling.
 * Each loop ends in an assertion, so a timeout fails at that step. The static StubServer.offline
 * flag and the SDK's download folder outlive a test, so the tests that change them restore or
 * clean them themselves.
 */
package com.melvolix.poppy;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import com.garlevel.wifisdk.UpgradeConfig;
import com.melvolix.poppy.manager.NotificationManager2;
import com.melvolix.poppy.manager.WifiDao;
import com.melvolix.stubserver.Store;
import com.melvolix.stubserver.StubServer;
import com.melvolix.wifi.HotspotInfo;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

/** Push, background messaging (the core service, frozen requests) and the Wi-Fi SDK's floating window. */
@RunWith(AppTestRunner.class)
public class BackgroundJobsTest {

    /**
     * The Robolectric application. Its system services are the shadowed ones the app also reads,
     * so state set on them here is what the app sees.
     */
    private final Context ctx = RuntimeEnvironment.getApplication();

    @Test
    public void coreServiceConnectsWhenTheNetworkReturnsAndRestartsAfterBeingStopped() throws Exception {
        AppDriver app = AppDriver.loggedIn("bg_core");
        String kid = ChatJobsTest.kid(app);
        // The network is gone before the services start, so the core service's first attempt finds
        // no connection and the kid stays offline until network(true) announces the return.
        network(false);
        app.startServices();
        assertFalse(StubServer.online(kid));
        network(true);
        waitUntil(app, () -> StubServer.online(kid));

        // Stopping the service must take the kid off the server before the restart is checked,
        // otherwise the later online check would pass on the old connection.
        app.stopService(CoreService.class);
        app.until(() -> !StubServer.online(kid));
        assertFalse(StubServer.online(kid));
        // Waits in real time, at most 40 one-second sleeps, until the application has queued a
        // service start again after the stop; startServices then has to bring the kid back online.
        for (int i = 0; i < 40 && shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() == null; i++) {
            Thread.sleep(1000);
        }
        app.startServices();
        waitUntil(app, () -> StubServer.online(kid));
    }

    @Test
    public void frozenHeartsWaitWhileTheServerCannotBeReachedAndAreSentWhenItCan() throws Exception {
        HallJobsTest.hallUser("bg_frozen");
        Store.Media p = HallJobsTest.photo("bg_frozen_owner", 0, 1, 0);
        AppDriver app = HallJobsTest.hall(AppDriver.loggedIn("bg_frozen").startServices());
        HallJobsTest.touch(app, MotionEvent.ACTION_DOWN, 0);
        app.follow();
        // With the server unreachable, eleven follow rounds and even a connectivity broadcast must
        // deliver nothing. The finally clears the static flag even if a step throws, so later
        // tests keep a reachable server.
        try {
            StubServer.offline = true;
            for (int i = 0; i < 11; i++) {
                app.follow();
            }
            network(true);
            app.follow();
        } finally {
            StubServer.offline = false;
        }
        // No heart arrived while offline, yet ten arrive after reconnecting, which shows the
        // requests were held rather than dropped.
        assertEquals(0, p.heart);
        // Only this second announcement, made while the server answers, releases the frozen
        // requests.
        network(true);
        app.follow();
        app.until(() -> p.heart == 10);
        assertEquals(10, p.heart);
    }

    @Test
    public void pushRegistersAsTheKidIsStoredInTheInboxAndOpensItsTarget() throws Exception {
        AppDriver app = AppDriver.loggedIn("bg_push").startServices();
        String kid = ChatJobsTest.kid(app);
        // Starting the services registers for push: one broadcast carries the account as "KID_"
        // plus the user's kid.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(i -> ("KID_" + kid).equals(i.getStringExtra("account"))));

        // A catalog 101 push stores its title as the 101 notification text and rebroadcasts its
        // data bundle. With more set to details, it also opens the detail screen showing the
        // details text.
        app.openPush(MainTabActivity.class, "{\"catalog\":101,\"title\":\"News\",\"more\":\"details\",\"details\":\"All about it\"}");
        assertEquals("News", NotificationManager2.getInstance(ctx).getNotificationText101());
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(i -> i.getBundleExtra("data") != null && "News".equals(i.getBundleExtra("data").getString("title"))));
        assertTrue(app.current() instanceof MyNotificationsDetail);
        assertTrue(ChatJobsTest.texts(app), ChatJobsTest.texts(app).contains("|All about it|"));

        Store.User bob = HallJobsTest.hallUser("bg_push_bob");
        // A space push opens the given user's space, carrying that kid in the friend extra.
        app.openPush(MainTabActivity.class, "{\"more\":\"space\",\"space_kid\":\"" + bob.kid + "\",\"space_nickname\":\"bob\"}");
        assertEquals(bob.kid, ((com.melvolix.poppy.model.FriendInfo) app.current().getIntent().getSerializableExtra("friend")).kid);

        // A push tagged MyFragment switches the main tabs to index 4.
        app.openPush(MainTabActivity.class, "{\"title\":\"Fans\",\"tag\":\"MyFragment\"}");
        assertEquals(4, com.melvolix.poppy.adapter.FragmentTabController.currentIndex);
    }

    @Test
    public void chatMessagesInTheBackgroundRaiseOneGroupedNotificationThatOpensTheChatTab() throws Exception {
        ChatJobsTest.Peer bob = new ChatJobsTest.Peer("bg_bob");
        ChatJobsTest.Peer cat = new ChatJobsTest.Peer("bg_cat");
        AppDriver app = AppDriver.loggedIn("bg_ann").startServices();
        // A launcher on top of the only running task makes the app count as in the background,
        // which is when chat messages must raise a notification.
        android.app.ActivityManager.RunningTaskInfo home = new android.app.ActivityManager.RunningTaskInfo();
        home.topActivity = new android.content.ComponentName("com.android.launcher", "com.android.launcher.Launcher");
        shadowOf(ctx.getSystemService(android.app.ActivityManager.class)).setTasks(List.of(home));
        bob.sendText(app, "one");
        bob.sendText(app, "two");
        cat.sendText(app, "three");
        NotificationManager nm = ctx.getSystemService(NotificationManager.class);
        // Formatted with 2 and 3, matching the two peers and the three messages they sent between
        // them.
        String grouped = ctx.getString(R.string.notification_content_new_missing_letter_count, 2, 3);
        // The messages come in on other threads, so each round idles the main looper by 100 ms and
        // also sleeps 50 ms of real time, at most 100 rounds.
        for (int i = 0; i < 100 && !shown(nm, grouped); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        assertTrue(shown(nm, grouped));
        // Exactly one notification: the three messages are grouped, not shown one each.
        assertEquals(1, shadowOf(nm).getAllNotifications().size());

        // Starts the intent saved in that notification's content PendingIntent; the chat tab is
        // index 1 of the main tabs.
        app.start(shadowOf(shadowOf(nm).getAllNotifications().get(0).contentIntent).getSavedIntent()).follow();
        assertEquals(1, ((MainTabActivity) app.current()).tabController.getCurrentIndex());
    }

    @Test
    public void theFloatShowsTheWifiStateAndDocksToTheSideItIsDraggedTo() throws Exception {
        AppDriver app = AppDriver.loggedIn("bg_float");
        ImageView icon = floatIcon();
        // The float starts docked on the right in its not-connected state, as no Wi-Fi connection
        // has been set yet.
        assertEquals(R.drawable.pop_right_not_connection, shadowOf(icon.getDrawable()).getCreatedFromResId());

        // A connection info with network id 1, followed by the state-changed broadcast, is what
        // the float reacts to.
        WifiInfo connected = ShadowWifiInfo.newInstance();
        shadowOf(connected).setNetworkId(1);
        shadowOf(wifi()).setConnectionInfo(connected);
        ctx.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION));
        app.follow();
        assertEquals(R.drawable.pop_right_connected, shadowOf(icon.getDrawable()).getCreatedFromResId());

        // The float lives in its own window, so its position is the x and y of that root view's
        // window layout params.
        WindowManager.LayoutParams at = (WindowManager.LayoutParams) icon.getRootView().getLayoutParams();
        long t = SystemClock.uptimeMillis();
        // A drag to x 100, released after 400 ms; afterwards the window must dock at x 0 and the
        // icon must take its left-side drawable.
        icon.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, at.x, at.y, 0));
        icon.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 100, at.y + 40, 0));
        icon.dispatchTouchEvent(MotionEvent.obtain(t, t + 400, MotionEvent.ACTION_UP, 100, at.y + 40, 0));
        app.follow();
        assertEquals(0, ((WindowManager.LayoutParams) icon.getRootView().getLayoutParams()).x);
        assertEquals(R.drawable.pop_left_connected, shadowOf(icon.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void whileDisconnectedTheFloatAsksTheHotspotServiceAboutTheVisibleHotspots() throws Exception {
        // The stub hotspot service lists only the second BSSID as free. The icon must turn to its
        // animation drawable once the app has asked about the visible hotspots, within at most
        // eight follow rounds.
        StubServer.start().freeHotspots.add("0a:00:00:00:00:02");
        shadowOf(wifi()).setScanResults(List.of(hotspot("cafe", "0a:00:00:00:00:01"), hotspot("free", "0a:00:00:00:00:02")));
        AppDriver app = AppDriver.loggedIn("bg_hotspots");
        ImageView icon = floatIcon();
        for (int i = 0; i < 8 && shadowOf(icon.getDrawable()).getCreatedFromResId() != R.drawable.pop_right_animation; i++) {
            app.follow();
        }
        assertEquals(R.drawable.pop_right_animation, shadowOf(icon.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void tappingTheFloatOpensThePartnerAppOrDownloadsAndInstallsIt() throws Exception {
        AppDriver app = AppDriver.loggedIn("bg_partner");
        app.tap(floatIcon()).tap(floatIcon());
        // Looked up before the download starts, so its final text and visibility can be checked
        // afterwards.
        TextView progress = inWindows(R.id.downing_progress_text);
        app.click("下载");
        // The download runs in the background. app.outside is the intent the app sends out of
        // itself, here the installer's, and it appears once the file is complete.
        for (int i = 0; i < 10 && app.outside == null; i++) {
            app.follow();
        }
        assertEquals("100%", progress.getText().toString());
        assertFalse(progress.isShown());
        assertEquals("application/vnd.android.package-archive", app.outside.getType());
        // The installer must get the very bytes the stub server serves.
        assertArrayEquals(StubServer.store().partnerApk, Files.readAllBytes(new java.io.File(app.outside.getData().getPath()).toPath()));

        // Once a package named com.garlevel is installed, the same taps launch it instead, passing
        // this app's package name as APP_ID.
        PackageInfo partner = new PackageInfo();
        partner.packageName = "com.garlevel";
        partner.versionCode = 250;
        shadowOf(ctx.getPackageManager()).installPackage(partner);
        for (int i = 0; i < 5; i++) {
            app.follow(); // the float docks again after a while, and the app's start-up sync (which docks it too) is over
        }
        app.tap(floatIcon()).tap(floatIcon());
        assertEquals(ctx.getPackageName(), app.outside.getStringExtra("APP_ID"));
    }

    @Test
    public void aDownloadOfThePartnerAppLeftUnfinishedIsFetchedWholeAgain() throws Exception {
        AppDriver app = AppDriver.loggedIn("bg_partner_part");
        byte[] apk = StubServer.store().partnerApk;
        // the SDK's folder is fixed by the first test of the run; its earlier download is gone, a part of one is left
        java.io.File done = new java.io.File(ReflectionHelpers.<String>getStaticField(UpgradeConfig.class, "upgradeDir"), "garlevelSDK.apk");
        // The finished file is removed and a .tmp holding only the first 4096 bytes is left beside
        // it. After the download the finished file must equal the whole APK, so the part is not
        // resumed from.
        done.getParentFile().mkdirs();
        done.delete();
        Files.write(new java.io.File(done.getPath() + ".tmp").toPath(), Arrays.copyOf(apk, 4096));
        app.tap(floatIcon()).tap(floatIcon());
        app.click("下载");
        for (int i = 0; i < 10 && app.outside == null; i++) {
            app.follow();
        }
        assertArrayEquals(apk, Files.readAllBytes(done.toPath()));
        // Removed again, so no later test finds a finished download in the shared folder.
        done.delete();
    }

    @Test
    public void theHotspotScannerRecordsTheHotspotsItFinds() throws Exception {
        // Scan results are set before the services start, and the broadcast then tells the scanner
        // they are ready.
        shadowOf(wifi()).setScanResults(List.of(hotspot("cafe", "0a:00:00:00:00:01"), hotspot("free", "0a:00:00:00:00:02")));
        AppDriver app = AppDriver.loggedIn("bg_scan").startServices();
        ctx.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        app.follow();
        // The scanner stores on another thread, so this polls until both hotspots are in the
        // unsynced list.
        app.until(() -> new WifiDao().loadUnsyncedWifis().size() == 2);
        List<HotspotInfo> stored = new WifiDao().loadUnsyncedWifis();
        assertEquals(2, stored.size());
        // The second result is the one whose capabilities list WPA2-PSK, so it is stored as not
        // open (0).
        assertEquals("free 0", stored.get(1).ssid + " " + stored.get(1).open);
    }

    // ---- helpers ----

    /** The Wi-Fi SDK's floating icon (its window is added before the activity's own). */
    private static ImageView floatIcon() {
        return inWindows(R.id.float_image);
    }

    /** The view with that id in the topmost window that has one, shown or not. */
    @SuppressWarnings("unchecked")
    private static <T extends View> T inWindows(int id) {
        // Windows are searched from the last added to the first, so the most recent window holding
        // the id wins; hidden views count too.
        List<View> windows = android.view.WindowManagerGlobal.getInstance().getWindowViews();
        for (int i = windows.size() - 1; i >= 0; i--) {
            if (windows.get(i).findViewById(id) != null) {
                return (T) windows.get(i).findViewById(id);
            }
        }
        // When no window has the id, the test fails here rather than getting null.
        throw new AssertionError("no window has #" + id);
    }

    private WifiManager wifi() {
        return ctx.getSystemService(WifiManager.class);
    }

    private static ScanResult hotspot(String ssid, String bssid) {
        ScanResult r = new ScanResult();
        r.SSID = ssid;
        r.BSSID = bssid;
        // Only the SSID decides the security. "free" gets a WPA2-PSK capability string and so is
        // not open; any other name gets only [ESS] and is open. Every result has the same level of
        // -50.
        r.capabilities = "free".equals(ssid) ? "[WPA2-PSK-CCMP][ESS]" : "[ESS]";
        r.level = -50;
        return r;
    }

    /** The device's network goes (or comes back, announced as the system announces it). */
    private void network(boolean on) {
        // Going off sets no active network and sends no broadcast, so the loss is only seen when
        // the app next asks. Coming on sets a connected Wi-Fi network and then broadcasts
        // CONNECTIVITY_ACTION.
        shadowOf(ctx.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(on
                ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED)
                : null);
        if (on) {
            ctx.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        }
    }

    private static void waitUntil(AppDriver app, BooleanSupplier done) throws Exception {
        // At most ten follow rounds, stopping as soon as the condition holds; the final assertion
        // fails the test when it never does.
        for (int i = 0; i < 10 && !done.getAsBoolean(); i++) {
            app.follow();
        }
        assertTrue(done.getAsBoolean());
    }

    private static boolean shown(NotificationManager nm, String text) {
        for (Notification n : shadowOf(nm).getAllNotifications()) {
            // The text defaults to an empty string, so a notification without one never matches a
            // nonempty text. contentEquals compares any CharSequence, styled or not.
            if (text.contentEquals(n.extras.getCharSequence(Notification.EXTRA_TEXT, ""))) {
                return true;
            }
        }
        return false;
    }
}
