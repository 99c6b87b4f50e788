/*
 * Drives one account through the UI against StubServer. Registration lands on MainTabActivity,
 * logging out returns to AppLoginActivity, a wrong password keeps the user there with an error
 * toast, and the right one reaches the main tabs again. The chat connection is then checked by
 * polling until StubServer reports the account's kid online.
 */
package com.melvolix.poppy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.melvolix.stubserver.StubServer;
import org.junit.Test;
import org.junit.runner.RunWith;

/** The account against the server replacement: register, log out, log in again, and chat online. */
@RunWith(AppTestRunner.class)
public class ServerJobsTest {

    @Test
    public void registerLogoutLoginAndHoldTheChatConnection() throws Exception {
        AppDriver app = AppDriver.launch().click("开始咔嚓").click("注册");
        app.type("username", "srvuser1").type("password", "secret9").type("repeat_password", "secret9")
                .type("nickname", "Server1").click("注册").until(() -> app.current() instanceof MainTabActivity);
        assertTrue(app.current() instanceof MainTabActivity);

        app.click("fragment_my").click("my_profile_box").click("退出登录").click("确定");
        assertTrue(app.current() instanceof AppLoginActivity);

        app.type("username_edit", "srvuser1").type("password_edit", "wrong99").click("登录");
        app.expectToast("用户名或密码错误");
        assertTrue(app.current() instanceof AppLoginActivity);

        // The online check is polled with until because the connection is made after
        // startServices, not at login.
        app.type("password_edit", "secret9").click("登录").until(() -> app.current() instanceof MainTabActivity).startServices();
        app.until(() -> StubServer.online(StubServer.store().byUsername("srvuser1").kid));
        assertTrue(app.current() instanceof MainTabActivity);
        assertTrue(StubServer.online(StubServer.store().byUsername("srvuser1").kid));
    }
}
