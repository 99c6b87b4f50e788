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

    /** Starts the servers and the launcher activity, and follows it to the screen it settles on. */
    public static AppDriver launch() throws Exception {
        StubServer.start();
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
        if (!(app.current() instanceof MainTabActivity)) {
            throw new AssertionError("login of " + username + " ended on " + app.current() + ": " + toast());
        }
        return app;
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
        if (v == null) {
            v = withText(activity.getWindow().getDecorView(), idOrText);
        }
        if (v == null) {
            throw new AssertionError("no view #" + idOrText + " or with that text on " + activity.getClass().getName());
        }
        if (!v.performClick()) {
            throw new AssertionError(idOrText + " took no click");
        }
        return follow();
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
     * Lets the main looper and background threads run for the wait time (real and looper time),
     * then goes on to an activity the current one started, or back when it finished.
     */
    public AppDriver follow() throws Exception {
        while (true) {
            for (long waited = 0; waited < waitMillis; waited += 50) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                Thread.sleep(10);
            }
            Activity activity = current();
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                if (activity.isFinishing()) {
                    stack.pop().pause().stop().destroy();
                }
                start(next);
            } else if (activity.isFinishing() && stack.size() > 1) {
                stack.pop().pause().stop().destroy();
                stack.peek().resume();
            } else {
                return this;
            }
        }
    }
}
