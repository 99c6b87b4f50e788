/*
 * Replays the steps named in the system properties on the launched app, then writes the current
 * activity, the activities started, any toast and every shown text into one buffer printed at the
 * end. The decor view is then drawn into a bitmap and saved as a PNG whose path and size close the
 * output. Text collection walks the view tree depth first, so texts appear in layout order.
 */
package com.melvolix.poppy;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (not a regular test: its name is outside Surefire's default includes).
 * Starts the stand-in servers, then the launcher activity under Robolectric with the app's
 * MApplication, lets the screen's own timers run, follows each activity it starts (AppDriver),
 * and prints the texts of the screen it ends on, with a PNG of it.
 *
 *   mvn -q test -Dtest=ShowScreen
 *   mvn -q test -Dtest=ShowScreen -Dsteps=开始咔嚓,username_edit=anna,password_edit=secret1,登录
 *
 * -Dsteps: comma-separated; "id" clicks the view with that id name (or else the shown view with
 * that text), "id=text" types text into the view with that id name.
 * After each step the app runs -Dwait milliseconds (default 1000). The PNG goes to
 * target/screenshots/Activity.png (or -Dscreenshot=path).
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShowScreen {

    @Test
    public void show() throws Exception {
        StringBuilder out = new StringBuilder("\n");
        AppDriver app = AppDriver.launch();
        // An unset property splits into one empty string, skipped below, so the default run only
        // launches and reports.
        for (String step : System.getProperty("steps", "").split(",")) {
            if (step.isEmpty()) {
                continue;
            }
            out.append("STEP ").append(step).append(" on ").append(app.current().getClass().getSimpleName()).append('\n');
            // Only the first '=' splits, so "a=b=c" types "b=c" into the view a.
            int eq = step.indexOf('=');
            if (eq < 0) {
                app.click(step);
            } else {
                app.type(step.substring(0, eq), step.substring(eq + 1));
            }
        }
        Activity activity = app.current();
        // started lists the activities launched along the way, in order.
        out.append("STARTED ").append(app.started).append('\n');
        if (AppDriver.toast() != null) {
            out.append("TOAST ").append(AppDriver.toast()).append('\n');
        }
        View root = activity.getWindow().getDecorView();
        out.append("SCREEN ").append(activity.getClass().getName()).append('\n');
        collectTexts(root, out);
        File png = new File(System.getProperty("screenshot",
                "target/screenshots/" + activity.getClass().getSimpleName() + ".png"));
        png.getAbsoluteFile().getParentFile().mkdirs();
        // At least 1x1 because createBitmap rejects a zero size, as when the decor view has not
        // been laid out.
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
        // A hidden view ends the walk for its whole subtree, since its children are not shown
        // either.
        if (!v.isShown()) {
            return;
        }
        if (v instanceof TextView) {
            CharSequence text = ((TextView) v).getText();
            if (text != null && text.length() > 0) {
                out.append("TEXT ").append(v.getClass().getSimpleName());
                if (v.getId() != View.NO_ID) {
                    try {
                        // An id the resources cannot name throws NotFoundException, a
                        // RuntimeException, and is printed in hex instead.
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
