package com.melvolix.poppy;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import com.melvolix.stubserver.StubServer;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

/**
 * Runs the app as a person would, under Robolectric: starts the stand-in servers and the launcher,
 * types and clicks by id name, and after each step lets the main looper and the app's background
 * work run, following each activity the current one starts (and going back when it finishes).
 */
public final class AppDriver {

    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    private final long waitMillis = Long.getLong("wait", 1000);
    /** The activities started, in order (class names). */
    public final java.util.List<String> started = new java.util.ArrayList<>();
    /** The last intent for another app (camera, gallery, crop) that the app started; see answer(). */
    public Intent outside;
    /** The app's running services, by class name. */
    private final java.util.Map<String, ServiceController<? extends android.app.Service>> services = new java.util.HashMap<>();

    /** Starts the servers and the launcher activity, and follows it to the screen it settles on. */
    public static AppDriver launch() throws Exception {
        StubServer.start();
        // A launch starts a new process: the app's process-wide singletons (the signed-in user, the
        // settings, the inbox, the hall filter) are made again, from this test's application and
        // preferences, and the shown tab starts at the first; the chat connection of the process
        // before is closed, as the core service's end closes it.
        closeChatConnection();
        for (Class<?> c : new Class<?>[]{com.melvolix.poppy.model.UserInfo.class,
                com.melvolix.poppy.model.AppSettings.class, com.melvolix.poppy.manager.NotificationManager2.class,
                com.melvolix.poppy.model.StateHolder.class}) {
            java.lang.reflect.Field instance = c.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        com.melvolix.poppy.adapter.FragmentTabController.currentIndex = 0;
        // The Wi-Fi SDK's hotspot poll ends with its process; its validation, download and the float's place start anew.
        Object sdk = field(com.garlevel.wifisdk.WifiSdkManager.class, "instance").get(null);
        if (sdk != null) {
            ((com.garlevel.wifisdk.WifiSdkManager) sdk).stopTimer();
        }
        field(com.garlevel.wifisdk.WifiSdkManager.class, "instance").set(null, null);
        field(com.garlevel.wifisdk.WifiSdkManager.class, "validated").set(null, false);
        field(com.garlevel.wifisdk.HttpDownloader.class, "instance").set(null, null);
        field(com.garlevel.wifisdk.FloatWindow.class, "savedX").set(null, -1);
        field(com.garlevel.wifisdk.FloatWindow.class, "savedY").set(null, -1);
        // The app's database is opened again, in this test's data directory.
        for (Class<?> c : new Class<?>[]{com.melvolix.poppy.lib.MApplication.class, com.melvolix.poppy.lib.DatabaseManager.class}) {
            java.lang.reflect.Field database = c.getDeclaredField("database");
            database.setAccessible(true);
            database.set(null, null);
        }
        Context ctx = RuntimeEnvironment.getApplication();
        Intent launch = ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName());
        if (launch == null) {
            throw new AssertionError("no launcher activity in the manifest");
        }
        AppDriver app = new AppDriver();
        app.start(launch);
        return app.follow();
    }

    /**
     * Closes the chat connection of the process before, as the app's CommManager.destroy() does.
     * Smack 3.2.1's disconnect can block for good on its reader's lock while the reader waits for
     * the server; then its socket is closed, as a process's sockets close when it ends, and if
     * that does not end it either, the old connection is left behind, as a dead process's would
     * be: the app's shared connection (XmppConnectionManager's) starts anew, not only its manager.
     */
    private static void closeChatConnection() throws Exception {
        com.melvolix.poppy.manager.CommManager comm =
                com.melvolix.poppy.manager.CommManager.getInstance(RuntimeEnvironment.getApplication());
        Thread closing = new Thread(comm::destroy, "close-chat");
        closing.setDaemon(true);
        closing.start();
        closing.join(5000);
        java.lang.reflect.Field shared = field(com.melvolix.poppy.manager.XmppConnectionManager.class, "connection");
        Object connection = shared.get(null);
        if (closing.isAlive() && connection != null) {
            java.net.Socket socket = (java.net.Socket) field(org.jivesoftware.smack.XMPPConnection.class, "socket").get(connection);
            if (socket != null) {
                socket.close();
            }
            closing.join(5000);
        }
        if (closing.isAlive()) {
            field(com.melvolix.poppy.manager.CommManager.class, "instance").set(null, null);
            shared.set(null, null);
        }
    }

    /**
     * A user that the server replacement holds (made there when new), logged in through the
     * launcher, the welcome tour and the login screen; the driver ends on the main tabs.
     */
    public static AppDriver loggedIn(String username) throws Exception {
        com.melvolix.stubserver.Store store = StubServer.start();
        if (store.byUsername(username) == null) {
            com.melvolix.stubserver.Store.User user = store.newUser();
            user.username = username;
            user.password = "secret1";
            user.nickname = username;
        }
        AppDriver app = launch();
        if (app.current() instanceof WelcomeActivity) {
            app.click("开始咔嚓");
        }
        app.type("username_edit", username).type("password_edit", "secret1").click("登录");
        // The first sign-in of a run may take longer than one step (a cold JVM's first https call).
        for (int i = 0; i < 5 && app.current() instanceof AppLoginActivity && toast() == null; i++) {
            app.follow();
        }
        if (!(app.current() instanceof MainTabActivity)) {
            throw new AssertionError("login of " + username + " ended on " + app.current() + ": " + toast());
        }
        return app;
    }

    private static java.lang.reflect.Field field(Class<?> c, String name) throws NoSuchFieldException {
        java.lang.reflect.Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    public Activity current() {
        return stack.peek().get();
    }

    /** Starts an activity by intent, as another app or the system would, and follows it. */
    public AppDriver start(Intent intent) throws Exception {
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        if (!stack.isEmpty()) {
            stack.peek().pause();
        }
        started.add(cls.getName());
        stack.push(Robolectric.buildActivity(cls, intent).setup());
        return this;
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T view(String idName) {
        Activity activity = current();
        int id = activity.getResources().getIdentifier(idName, "id", activity.getPackageName());
        View v = id == 0 ? null : activity.findViewById(id);
        if (v == null && id != 0) {
            v = byIdOnTop(id);
        }
        if (v == null) {
            throw new AssertionError("no view #" + idName + " on " + activity.getClass().getName());
        }
        return (T) v;
    }

    /** Clicks the view with that id name, or else the shown view with that text (a button bound by onClick). */
    public AppDriver click(String idOrText) throws Exception {
        Activity activity = current();
        int id = activity.getResources().getIdentifier(idOrText, "id", activity.getPackageName());
        View v = id == 0 ? null : activity.findViewById(id);
        if (v == null && id != 0) {
            v = byIdOnTop(id);
        }
        if (v == null) {
            v = withTextOnTop(idOrText);
        }
        if (v == null) {
            throw new AssertionError("no view #" + idOrText + " or with that text on " + activity.getClass().getName());
        }
        // A checkbox or radio button toggles on a click without an OnClickListener of its own.
        if (!v.performClick() && !(v instanceof android.widget.CompoundButton)) {
            throw new AssertionError(idOrText + " took no click");
        }
        return follow();
    }

    /** The shown view with that id in a dialog or popup over the current activity. */
    private View byIdOnTop(int id) {
        java.util.List<View> windows = android.view.WindowManagerGlobal.getInstance().getWindowViews();
        for (int i = windows.size() - 1; i >= 0 && windows.get(i) != current().getWindow().getDecorView(); i--) {
            View found = windows.get(i).findViewById(id);
            if (found != null && found.isShown()) {
                return found;
            }
        }
        return null;
    }

    /** The shown view with that text in a dialog or popup over the current activity, or else in the activity. */
    private View withTextOnTop(String text) {
        java.util.List<View> windows = android.view.WindowManagerGlobal.getInstance().getWindowViews();
        View decor = current().getWindow().getDecorView();
        for (int i = windows.size() - 1; i >= 0; i--) {
            // Activity windows are skipped (a dialog shown in onCreate is listed below its activity's).
            if (windows.get(i).getLayoutParams() instanceof android.view.WindowManager.LayoutParams
                    && ((android.view.WindowManager.LayoutParams) windows.get(i).getLayoutParams()).type
                    == android.view.WindowManager.LayoutParams.TYPE_BASE_APPLICATION) {
                continue;
            }
            View found = withText(windows.get(i), text);
            if (found != null) {
                return found;
            }
        }
        return withText(decor, text);
    }

    private static View withText(View v, String text) {
        if (!v.isShown()) {
            return null;
        }
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return v;
        }
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View found = withText(g.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Taps the shown text inside a list row or a card: the tap goes to the nearest of the view and
     * its parents that takes a click, or to the list's item click for the row it lies in.
     */
    public AppDriver clickRow(String text) throws Exception {
        View v = withTextOnTop(text);
        for (; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v.getParent() instanceof android.widget.AdapterView) {
                android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) v.getParent();
                int position = list.getPositionForView(v);
                list.performItemClick(v, position, list.getItemIdAtPosition(position));
                return follow();
            }
            if (v.performClick()) {
                return follow();
            }
        }
        throw new AssertionError("no row with " + text + " takes a click on " + current().getClass().getName());
    }

    /**
     * Runs the services the app has started since the last call, as the system would: one of each
     * (made anew once it stopped itself), each start handed to it, and follows.
     */
    public AppDriver startServices() throws Exception {
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            ServiceController<? extends android.app.Service> s = services.get(i.getComponent().getClassName());
            if (s != null && shadowOf(s.get()).isStoppedBySelf()) {
                s.destroy();
                s = null;
            }
            if (s == null) {
                s = Robolectric.buildService(Class.forName(i.getComponent().getClassName()).asSubclass(android.app.Service.class), i).create();
                services.put(i.getComponent().getClassName(), s);
            }
            s.withIntent(i).startCommand(0, 1);
        }
        return follow();
    }

    /** Ends a running service, as the system does when it stops or kills it, and follows. */
    public AppDriver stopService(Class<? extends android.app.Service> cls) throws Exception {
        services.remove(cls.getName()).destroy();
        return follow();
    }

    /** Long-presses the list row that shows that text (the list's item long click). */
    public AppDriver longClickRow(String text) throws Exception {
        View v = withText(current().getWindow().getDecorView(), text);
        while (v != null && !(v.getParent() instanceof android.widget.AbsListView)) {
            v = v.getParent() instanceof View ? (View) v.getParent() : null;
        }
        if (v == null) {
            throw new AssertionError("no list row with " + text + " on " + current().getClass().getName());
        }
        android.widget.AbsListView list = (android.widget.AbsListView) v.getParent();
        int position = list.getPositionForView(v);
        list.getOnItemLongClickListener().onItemLongClick(list, v, position, list.getItemIdAtPosition(position));
        return follow();
    }

    /** The running task, as ActivityManager.getRunningTasks tells the app, has that activity on top. */
    private static void onTop(Activity activity) {
        android.app.ActivityManager.RunningTaskInfo task = new android.app.ActivityManager.RunningTaskInfo();
        task.topActivity = activity.getComponentName();
        shadowOf(activity.getSystemService(android.app.ActivityManager.class)).setTasks(java.util.List.of(task));
    }

    /** Pauses (when resumed), stops and destroys a finished activity. */
    private static void close(ActivityController<? extends Activity> controller) {
        if (controller.get().isResumed()) {
            controller.pause();
        }
        controller.stop().destroy();
    }

    /** Hands a finished activity's result to the one below it, when that one started it for a result. */
    private void deliverResult(Activity done) {
        org.robolectric.shadows.ShadowActivity finished = shadowOf(done);
        try {
            shadowOf(current()).receiveResult(done.getIntent(), finished.getResultCode(), finished.getResultIntent());
        } catch (NullPointerException startedWithoutResult) {
            // no request code is known for that intent
        }
    }

    /**
     * A push as the XG stand-in hands it to the app (custom content JSON, opening that activity),
     * then a tap on the notification it shows: the activity it opens is started and followed.
     */
    public AppDriver openPush(Class<? extends Activity> opens, String customContent) throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        ctx.sendBroadcast(new Intent("com.tencent.android.tpush.action.PUSH_MESSAGE").setPackage(ctx.getPackageName())
                .putExtra("title", "push").putExtra("content", "push").putExtra("custom_content", customContent)
                .putExtra("activity", opens.getName()));
        shadowOf(Looper.getMainLooper()).idle();
        android.app.NotificationManager nm = ctx.getSystemService(android.app.NotificationManager.class);
        for (android.app.Notification n : shadowOf(nm).getAllNotifications()) {
            Intent open = shadowOf(n.contentIntent).getSavedIntent();
            if (customContent.equals(open.getStringExtra("custom_content"))) {
                return start(open).follow();
            }
        }
        throw new AssertionError("no notification shown for the push " + customContent);
    }

    /** Turns the screen: the current activity is re-created from its saved state, and followed. */
    public AppDriver rotate() throws Exception {
        stack.peek().recreate();
        return follow();
    }

    /** Goes back (the back key), and follows. */
    public AppDriver back() throws Exception {
        current().onBackPressed();
        return follow();
    }

    /** Answers the outside app's intent (the last one the app started) with a result, as that app would, and follows. */
    public AppDriver answer(int resultCode, Intent data) throws Exception {
        shadowOf(current()).receiveResult(outside, resultCode, data);
        outside = null;
        return follow();
    }

    /** A quick tap (touch down and up) on the view, for views that read touches rather than clicks. */
    public AppDriver tap(View v) throws Exception {
        long t = android.os.SystemClock.uptimeMillis();
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 1, 1, 0));
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, 1, 1, 0));
        return follow();
    }

    /** A finger drag over the view by dy pixels (down if positive: a pull to refresh; up: a scroll on), and follows. */
    public AppDriver swipe(View v, int dy) throws Exception {
        long t = android.os.SystemClock.uptimeMillis();
        int x = v.getWidth() / 2;
        int y = dy > 0 ? 10 : v.getHeight() - 10;
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 20 * i, android.view.MotionEvent.ACTION_MOVE, x, y + dy * i / 10, 0));
        }
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 220, android.view.MotionEvent.ACTION_UP, x, y + dy, 0));
        return follow();
    }

    /** Types into a TextView, or into an app view that offers setText(String) (MEditText). */
    public AppDriver type(String idName, String text) throws Exception {
        View v = view(idName);
        if (v instanceof TextView) {
            ((TextView) v).setText(text);
        } else {
            v.getClass().getMethod("setText", String.class).invoke(v, text);
        }
        return this;
    }

    /** The text of the last toast shown, or null. */
    public static String toast() {
        CharSequence text = ShadowToast.getTextOfLatestToast();
        return text == null ? null : text.toString();
    }

    /**
     * Follows (twenty steps at most) until the condition holds: a result that another thread
     * brings (a server's answer) may take longer than one step.
     */
    public AppDriver until(java.util.function.BooleanSupplier condition) throws Exception {
        for (int i = 0; i < 20 && !condition.getAsBoolean(); i++) {
            follow();
        }
        return this;
    }

    /**
     * Follows until a toast with that text has shown since the one this found before (other
     * requests in flight may show theirs after it), and fails with the toasts shown if none did.
     */
    public AppDriver expectToast(String text) throws Exception {
        until(() -> toasts().contains(text));
        java.util.List<String> shown = toasts();
        if (!shown.contains(text)) {
            throw new AssertionError("no toast " + text + " among " + shown);
        }
        toastsSeen += shown.indexOf(text) + 1;
        return this;
    }

    /** The toasts shown since the one expectToast found last (or since this driver started). */
    private int toastsSeen = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts().size();

    private java.util.List<String> toasts() {
        java.util.List<android.widget.Toast> all = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
        java.util.List<String> texts = new java.util.ArrayList<>();
        for (android.widget.Toast t : all.subList(Math.min(toastsSeen, all.size()), all.size())) {
            texts.add(org.robolectric.util.ReflectionHelpers.getField(org.robolectric.shadow.api.Shadow.extract(t), "text"));
        }
        return texts;
    }

    /**
     * Lets the main looper and background threads run for the wait time (real and looper time),
     * then goes on to an activity the current one started, or back when it finished.
     */
    public AppDriver follow() throws Exception {
        while (true) {
            onTop(current());
            for (long waited = 0; waited < waitMillis; waited += 50) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                Thread.sleep(10);
            }
            Activity activity = current();
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null && next.getComponent() == null) {
                outside = next;
            }
            if (next != null && next.getComponent() != null) {
                if (activity.isFinishing()) {
                    close(stack.pop());
                    deliverResult(activity);
                }
                start(next);
            } else if (activity.isFinishing() && stack.size() > 1) {
                close(stack.pop());
                deliverResult(activity);
                // As on a device, an activity that finishes on the result is not resumed.
                if (!current().isFinishing()) {
                    stack.peek().resume();
                }
            } else {
                return this;
            }
        }
    }
}
