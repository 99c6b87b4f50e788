package com.melvolix.poppy;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.melvolix.stubserver.StubServer;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * The start command (not a regular test: its name is outside Surefire's default includes).
 * Starts the stand-in servers, then the launcher activity under Robolectric with the app's
 * MApplication, lets the screen's own timers run, follows each activity it starts, and prints
 * the texts of the screen it ends on, with a PNG of it.
 *
 *   mvn -q test -Dtest=ShowScreen
 *   mvn -q test -Dtest=ShowScreen -Dsteps=login_username=anna,login_password=secret1,login_btn
 *
 * -Dsteps: comma-separated; "id" clicks the view with that id name, "id=text" types text into it.
 * After each step the main looper runs -Dwait milliseconds (default 1000) and started
 * activities are followed. The PNG goes to target/screenshots/Activity.png (or -Dscreenshot=path).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShowScreen {

    @Test
    public void show() throws Exception {
        StubServer.start();
        Context ctx = RuntimeEnvironment.getApplication();
        Intent launch = ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName());
        if (launch == null) {
            throw new AssertionError("no launcher activity in the manifest");
        }
        StringBuilder out = new StringBuilder("\n");
        Activity activity = follow(start(launch), out);
        String steps = System.getProperty("steps", "");
        for (String step : steps.split(",")) {
            if (step.isEmpty()) {
                continue;
            }
            int eq = step.indexOf('=');
            String name = eq < 0 ? step : step.substring(0, eq);
            int id = activity.getResources().getIdentifier(name, "id", ctx.getPackageName());
            View target = id == 0 ? null : activity.findViewById(id);
            if (target == null) {
                throw new AssertionError("no view with id " + name + " on " + activity.getClass().getName());
            }
            if (eq < 0) {
                target.performClick();
            } else {
                type(target, step.substring(eq + 1));
            }
            activity = follow(activity, out);
        }
        print(activity, out);
    }

    /** Types into a TextView, or into a view of the app that offers setText(String) (MEditText). */
    private static void type(View target, String text) throws Exception {
        if (target instanceof TextView) {
            ((TextView) target).setText(text);
        } else {
            target.getClass().getMethod("setText", String.class).invoke(target, text);
        }
    }

    private static Activity start(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Runs the main looper for -Dwait ms, then goes on to each activity the current one started. */
    private static Activity follow(Activity activity, StringBuilder out) throws Exception {
        long wait = Long.getLong("wait", 1000);
        while (true) {
            ShadowLooper.idleMainLooper();
            shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(wait));
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next == null || next.getComponent() == null) {
                return activity;
            }
            out.append("FROM ").append(activity.getClass().getName()).append('\n');
            activity = start(next);
        }
    }

    private static void print(Activity activity, StringBuilder out) throws Exception {
        View root = activity.getWindow().getDecorView();
        out.append("SCREEN ").append(activity.getClass().getName()).append('\n');
        collectTexts(root, out);
        File png = new File(System.getProperty("screenshot",
                "target/screenshots/" + activity.getClass().getSimpleName() + ".png"));
        png.getAbsoluteFile().getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (OutputStream os = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        out.append("PNG ").append(png.getAbsolutePath())
                .append(" (").append(bitmap.getWidth()).append('x').append(bitmap.getHeight()).append(")\n");
        System.out.print(out);
        System.out.flush();
    }

    private static void collectTexts(View v, StringBuilder out) {
        if (!v.isShown()) {
            return;
        }
        if (v instanceof TextView) {
            CharSequence text = ((TextView) v).getText();
            if (text != null && text.length() > 0) {
                out.append("TEXT ").append(v.getClass().getSimpleName());
                if (v.getId() != View.NO_ID) {
                    try {
                        out.append(" #").append(v.getResources().getResourceEntryName(v.getId()));
                    } catch (RuntimeException ignored) {
                        out.append(" #0x").append(Integer.toHexString(v.getId()));
                    }
                }
                out.append(": ").append(text).append('\n');
            }
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collectTexts(g.getChildAt(i), out);
            }
        }
    }
}
