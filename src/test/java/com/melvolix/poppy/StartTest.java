/*
 * Checks that a fresh launch starts AppEntryActivity first and settles on WelcomeActivity, whose
 * button leads to AppLoginActivity, and that a logged-in user lands on the main tabs with "发现" as
 * the bar title.
 */
package com.melvolix.poppy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;
import org.junit.Test;
import org.junit.runner.RunWith;

/** The launcher: the splash with the version, then a new user goes on to the welcome tour and the login screen. */
@RunWith(AppTestRunner.class)
public class StartTest {

    @Test
    public void newUserGoesFromTheSplashToLogin() throws Exception {
        AppDriver app = AppDriver.launch();
        // started records launches in order, so index 0 is the first activity.
        assertEquals(AppEntryActivity.class.getName(), app.started.get(0));
        assertTrue(app.current() instanceof WelcomeActivity);
        app.click("开始咔嚓");
        assertTrue(app.current() instanceof AppLoginActivity);
    }

    @Test
    public void loggedInUserReachesTheMainTabs() throws Exception {
        AppDriver app = AppDriver.loggedIn("start01");
        assertEquals("发现", ((TextView) app.view("tv_bar_title")).getText().toString());
    }
}
