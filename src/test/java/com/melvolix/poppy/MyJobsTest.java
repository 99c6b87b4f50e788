/*
 * Drives the app's My tab end to end against an in-process stub server: each test seeds users,
 * photos, receipts and cover styles directly into the server's store, logs in through AppDriver,
 * clicks through screens and then asserts on both the shown views and the store's records. Because
 * the app works asynchronously, each check first polls with app.until and only then asserts. The
 * static helpers at the bottom build store records, produce JPEG bytes for the camera and gallery
 * answers, and search view trees for rows and photo tiles. Tests share only the stub server's
 * store and the static offline flag, which one test resets in a finally block.
 */
package com.melvolix.poppy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import com.melvolix.poppy.lib.ScreenUtils;
import com.melvolix.poppy.model.UserInfo;
import com.melvolix.poppy.widget.SquareLetterView;
import com.melvolix.stubserver.Store;
import com.melvolix.stubserver.StubServer;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.Period;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/** The My tab: profile, account, mask, extra fields, signature, phone, real-person check and my space. */
@RunWith(AppTestRunner.class)
public class MyJobsTest {

    /**
     * One day in milliseconds (24 × 60 × 60 × 1000), used to set photo expiry times relative to
     * now.
     */
    private static final long DAY = 86400000L;

    @Test
    public void summaryShowsTheProfileAndOpensEachCell() throws Exception {
        Store.User u = user("mysum01");
        u.gender = 1;
        u.realStatus = 4;
        u.constellation = 3;
        u.birthDate = "1990-01-01";
        u.heart = 5200;
        // Two private photos that expire tomorrow, which the summary counts as the "2张相片" label.
        photo(u, "space_private_photo", System.currentTimeMillis() + DAY);
        photo(u, "space_private_photo", System.currentTimeMillis() + DAY);
        AppDriver app = AppDriver.loggedIn("mysum01").click("fragment_my");
        assertEquals("账号：mysum01", text(app, "username_label"));
        assertEquals("2张相片", text(app, "image_count_label"));
        assertEquals("0条未读", text(app, "notification_count_label"));
        assertEquals(R.drawable.general_icon_male, drawable(app.view("gender_image")));
        assertEquals(ScreenUtils.getCharmIcon(1, 10), drawable(app.view("charm_image")));
        assertEquals(ScreenUtils.getConstellationIcon(3), drawable(app.view("constellation_label")));
        // With the realStatus set above the auth badge shows, and with no phone bound the bind row
        // shows too.
        assertTrue(app.view("auth_me_image").isShown());
        assertTrue(app.view("rl_bind_view").isShown());
        // The age comes with the space page.
        app.click("my_space_cell");
        assertTrue(app.current() instanceof MySpaceActivity);
        app.back();
        // The expected age is computed from today's date so the assertion stays right in later
        // years; until polls because the label fills in only after the space page's answer
        // arrives.
        app.until(() -> text(app, "my_age_label").equals(Period.between(LocalDate.of(1990, 1, 1), LocalDate.now()).getYears() + "岁"));
        assertEquals(Period.between(LocalDate.of(1990, 1, 1), LocalDate.now()).getYears() + "岁", text(app, "my_age_label"));
        String[][] cells = {{"my_profile_box", "MyProfileActivity"}, {"my_notify_cell", "MyNotificationsActivity"},
                {"my_help_cell", "AppHowtoActivity"}, {"my_privacy_cell", "MyPrivacyActivity"},
                {"my_settings_cell", "MySettingsActivity"}, {"rl_bind_view", "MyPhoneBindActivity"}};
        // Each row maps a clickable cell to the activity it must open; back returns to the My tab
        // so the next cell can be found.
        for (String[] cell : cells) {
            assertEquals(cell[1], app.click(cell[0]).current().getClass().getSimpleName());
            app.back();
        }
    }

    @Test
    public void profileShowsAndTheAvatarChangesByCameraAndCrop() throws Exception {
        Store.User u = user("myava01");
        u.signature = "hello";
        u.realStatus = 2;
        AppDriver app = AppDriver.loggedIn("myava01").click("fragment_my").click("my_profile_box");
        // Gender was left at its default, which the label renders as "(女)".
        assertEquals("myava01(女)", text(app, "nickname_label"));
        assertEquals("hello", text(app, "signature_label"));
        assertEquals("认证中", text(app, "realme_status_label"));
        app.clickRow("头像").click("相机");
        // app.outside holds the last intent the app sent outside itself, here the camera request.
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, app.outside.getAction());
        // The file must be written before answering, because the app reads it from the
        // EXTRA_OUTPUT path once the camera returns OK.
        writePhoto(app.outside);
        app.answer(Activity.RESULT_OK, null);
        // After the camera result the app asks for a crop, which is answered with OK as well.
        assertEquals("com.android.camera.action.CROP", app.outside.getAction());
        app.answer(Activity.RESULT_OK, null);
        // The avatar changes only once the upload finishes on the server, so the test waits for
        // the store's URL to change.
        app.until(() -> u.avatar.startsWith("http://photos.example/files/"));
        assertTrue(u.avatar.startsWith("http://photos.example/files/"));
    }

    @Test
    public void avatarChangesByAGalleryPhoto() throws Exception {
        Store.User u = user("myava02");
        AppDriver app = AppDriver.loggedIn("myava02").click("fragment_my").click("my_profile_box");
        app.clickRow("头像").click("从相册选择");
        assertEquals(Intent.ACTION_GET_CONTENT, app.outside.getAction());
        // The gallery answer carries a file Uri in its data, which the app uploads without a crop
        // step.
        app.answer(Activity.RESULT_OK, galleryPhoto());
        app.until(() -> u.avatar.startsWith("http://photos.example/files/"));
        assertTrue(u.avatar.startsWith("http://photos.example/files/"));
    }

    @Test
    public void usernameIsSetOnceAndTheNewPasswordLogsIn() throws Exception {
        // A QQ user has no username yet.
        Store.User u = user("");
        u.nickname = "qqfolk";
        // The stored openid matches the one written to the login library's preferences below, so
        // the QQ login resolves to this user.
        u.outsite.put("qq", new String[]{"QQOPENID15", "t", "0"});
        RuntimeEnvironment.getApplication().getSharedPreferences("com.tencent.tauth", 0)
                .edit().putString("openid", "QQOPENID15").commit();
        AppDriver app = AppDriver.launch().click("开始咔嚓").click("QQ登录").follow();
        app.until(() -> app.current() instanceof MainTabActivity);
        app.click("fragment_my").click("my_profile_box").clickRow("账号");
        app.type("username_text", "myacc01").type("password", "newpass1").type("repeat_password", "newpass2").click("保存");
        // Mismatched passwords are rejected locally with a toast before anything reaches the
        // server.
        assertEquals("两次密码不一致", AppDriver.toast());
        app.type("repeat_password", "newpass1").click("保存");
        app.until(() -> "myacc01".equals(text(app, "username_label")) && "myacc01".equals(u.username));
        assertEquals("myacc01", text(app, "username_label"));
        assertEquals("myacc01", u.username);
        // The second save types only the password fields, so only the password changes on the
        // server.
        app.type("password", "newpass2").type("repeat_password", "newpass2").click("保存");
        app.until(() -> "newpass2".equals(u.password));
        assertEquals("newpass2", u.password);
        // Logging out and back in with the new username and password proves the changed
        // credentials are what the server checks.
        app.back().click("退出登录").click("确定");
        app.type("username_edit", "myacc01").type("password_edit", "newpass2").click("登录");
        app.until(() -> app.current() instanceof MainTabActivity);
        assertTrue(app.current() instanceof MainTabActivity);
    }

    @Test
    public void maskChangesTheNicknameAndRebornClearsEverything() throws Exception {
        Store.User u = user("mymask01");
        Store.User fan = user("mymask02");
        Store s = StubServer.store();
        // Follow records are stored as "follower>followee" strings, here the fan following the
        // user.
        s.follows.add(fan.kid + ">" + u.kid);
        photo(u, "space_private_photo", System.currentTimeMillis() + DAY);
        u.heart = 30;
        AppDriver app = AppDriver.loggedIn("mymask01").click("fragment_my").click("my_profile_box").clickRow("昵称");
        app.type("nickname", "面具人").click("保存");
        app.until(() -> app.current() instanceof MyProfileActivity && "面具人(女)".equals(text(app, "nickname_label")) && "面具人".equals(u.nickname));
        assertEquals("面具人(女)", text(app, "nickname_label"));
        assertEquals("面具人", u.nickname);
        // A plain nickname change keeps the hearts, unlike the reborn below.
        assertEquals(30, u.heart);
        // The gender changes only in reborn mode, which the dialog turns on.
        app.clickRow("昵称").click("gender_male").click("确定");
        assertTrue(((CheckBox) app.view("reborn_checkbox")).isChecked());
        // Saving in reborn mode asks for a second confirmation before the server resets the
        // account.
        app.click("保存").click("确定");
        app.until(() -> app.current() instanceof MyProfileActivity && "面具人(男)".equals(text(app, "nickname_label")) && u.gender == 1);
        assertEquals("面具人(男)", text(app, "nickname_label"));
        assertEquals(1, u.gender);
        // Reborn clears the hearts, drops followers and deletes private photos, which the next
        // three assertions check.
        assertEquals(0, u.heart);
        assertFalse(s.follows.contains(fan.kid + ">" + u.kid));
        assertEquals(0, photos(u, "space_private_photo"));
    }

    @Test
    public void extraFieldsAndSignatureAreSavedWithTheirChecks() throws Exception {
        Store.User u = user("myext01");
        AppDriver app = AppDriver.loggedIn("myext01").click("fragment_my").click("my_profile_box").clickRow("更多资料");
        // Picking 2000-05-03 has to update the constellation label immediately, before saving.
        app.click("date_year").clickRow("2000").click("date_mouth").clickRow("05").click("date_day").clickRow("03");
        assertEquals("金牛座", text(app, "constellation"));
        // The surrounding spaces in the career field are expected to be trimmed on save.
        app.type("et_career", " 厨师 ").type("et_character", "开朗").type("et_habit", "爬山").click("保存");
        app.until(() -> app.current() instanceof MyProfileActivity && "爬山".equals(u.habit));
        assertEquals("2000-05-03", u.birthDate);
        // The same date stores constellation 4 on the server.
        assertEquals(4, u.constellation);
        assertEquals("厨师", u.career);
        assertEquals("开朗", u.character);
        assertEquals("爬山", u.habit);
        app.clickRow("签名");
        EditText sign = app.view("sign_content");
        // Exactly fifty characters, which is the limit shown by the counter.
        sign.setText("一二三四五六七八九十一二三四五六七八九十一二三四五六七八九十一二三四五六七八九十一二三四五六七八九十");
        // With the cursor at the end, appending one more character goes past the limit, so the
        // toast shows and the counter stays at 50/50.
        sign.setSelection(50);
        sign.append("多");
        assertEquals("文字太多了", AppDriver.toast());
        assertEquals("50/50", text(app, "sign_size"));
        // The newline is expected to be removed, so the two lines are saved and shown joined.
        app.type("sign_content", "第一行\n第二行").click("保存");
        app.until(() -> app.current() instanceof MyProfileActivity && "第一行第二行".equals(text(app, "signature_label")));
        assertEquals("第一行第二行", u.signature);
        assertEquals("第一行第二行", text(app, "signature_label"));
        app.back();
        // Returning to the My tab must show the age from the birth date saved above.
        assertEquals(Period.between(LocalDate.of(2000, 5, 3), LocalDate.now()).getYears() + "岁", text(app, "my_age_label"));
    }

    @Test
    public void phoneIsBoundBySmsCodeAndUnbound() throws Exception {
        Store.User u = user("myphone01");
        AppDriver app = AppDriver.loggedIn("myphone01").click("fragment_my").click("rl_bind_view");
        // A five-digit number fails local validation, so no code is requested.
        app.type("phone_bind_number", "12345").click("phone_bind_getcode_btn");
        assertEquals("手机号不合法", AppDriver.toast());
        app.type("phone_bind_number", "13800138015").click("phone_bind_getcode_btn");
        app.until(() -> app.view("phone_bind_code_box").isShown() && StubServer.store().smsCodes.containsKey("13800138015"));
        assertTrue(app.view("phone_bind_code_box").isShown());
        String code = StubServer.store().smsCodes.get("13800138015");
        // A wrong code is typed first: any code that differs from the real one, "00001" when the
        // server's code happens to be "00000", otherwise "00000".
        app.type("phone_bind_code", code.equals("00000") ? "00001" : "00000").click("phone_bind_bind_btn");
        app.expectToast("验证码错误");
        app.type("phone_bind_code", code).click("phone_bind_bind_btn");
        // The bound number is displayed in 3-4-4 groups while the store keeps it without spaces.
        app.until(() -> "138 0013 8015".equals(text(app, "phone_bind_my_phone_number")) && "13800138015".equals(u.phone));
        assertEquals("138 0013 8015", text(app, "phone_bind_my_phone_number"));
        assertEquals("13800138015", u.phone);
        app.click("phone_bind_unbind_btn").click("确定");
        app.expectToast("解除绑定成功");
        assertEquals("", u.phone);
        app.back();
        // After unbinding, the bind row shows again on the My tab.
        assertTrue(app.view("rl_bind_view").isShown());
    }

    @Test
    public void qqAndWeiboAreBoundAndUnbound() throws Exception {
        Store.User u = user("mysns01");
        AppDriver app = AppDriver.loggedIn("mysns01").click("fragment_my").click("my_profile_box");
        // Tapping each unbound row binds it through the stubbed login flows without any dialog.
        app.clickRow("QQ").clickRow("新浪微博");
        app.until(() -> text(app, "qq_label").startsWith("QQ用户") && u.outsite.containsKey("qq") && u.outsite.containsKey("weibo"));
        assertTrue(text(app, "qq_label").startsWith("QQ用户"));
        assertTrue(u.outsite.containsKey("qq") && u.outsite.containsKey("weibo"));
        // Tapping a bound row asks for confirmation and then unbinds it.
        app.clickRow("QQ").click("确定").clickRow("新浪微博").click("确定");
        app.until(() -> "未绑定".equals(text(app, "qq_label")) && "未绑定".equals(text(app, "weibo_label")) && u.outsite.isEmpty());
        assertEquals("未绑定", text(app, "qq_label"));
        assertEquals("未绑定", text(app, "weibo_label"));
        assertTrue(u.outsite.isEmpty());
    }

    @Test
    public void realPersonVerificationGoesThroughEachState() throws Exception {
        Store.User u = user("myreal01");
        u.avatar = "http://photos.example/files/a.jpg";
        u.phone = "13800138016";
        // The user gets an avatar, a phone and a public photo (expire 0) before the verification
        // page opens.
        photo(u, "space_public_photo", 0);
        AppDriver app = AppDriver.loggedIn("myreal01").click("fragment_my").click("my_profile_box").clickRow("真人认证");
        app.until(() -> app.current().findViewById(R.id.begin_auth_btn) != null);
        app.click("begin_auth_btn");
        // The code shown on screen must be the one the server issued for this attempt.
        app.until(() -> app.current().findViewById(R.id.realme_auth_code_string) != null && !u.realAuthCode.isEmpty() && text(app, "realme_auth_code_string").equals(u.realAuthCode));
        assertEquals(u.realAuthCode, text(app, "realme_auth_code_string"));
        app.click("realme_auth_submit");
        // Submitting with no photos is refused with a toast asking for at least three.
        assertEquals("至少要拍3张照片", AppDriver.toast());
        for (String take : new String[]{"realme_auth_take_1", "realme_auth_take_2", "realme_auth_take_3"}) {
            // Each take button sends a camera intent; the photo is written to its output path
            // before the OK answer.
            writePhoto(app.click(take).outside);
            app.answer(Activity.RESULT_OK, null);
        }
        app.click("realme_auth_submit");
        // A submission moves the server status to 2 and stores all three images.
        app.until(() -> app.current().findViewById(R.id.realme_authing_revoke) != null && u.realStatus == 2 && u.realImages.size() == 3);
        assertEquals(2, u.realStatus);
        assertEquals(3, u.realImages.size());
        // Revoking the pending request returns the status to 0 and the page to its start button.
        app.click("realme_authing_revoke").click("确定");
        app.until(() -> app.current().findViewById(R.id.begin_auth_btn) != null && app.view("begin_auth_btn").isShown() && u.realStatus == 0);
        assertEquals(0, u.realStatus);
        assertTrue(app.view("begin_auth_btn").isShown());
        // The store's review rejects the request, and on reopening the page shows the failure with
        // the submission time formatted to the minute.
        StubServer.store().reviewRealUser(u, false);
        app.back().clickRow("真人认证");
        String sent = new SimpleDateFormat("yyyy年MM月dd日 HH:mm").format(new Date(u.realTime));
        app.until(() -> app.current().findViewById(R.id.realme_auth_failed_desc) != null && text(app, "realme_auth_failed_desc").contains(sent));
        assertTrue(text(app, "realme_auth_failed_desc").contains(sent));
        app.click("realme_auth_failed_reauth");
        assertTrue(app.view("begin_auth_btn").isShown());
        // An approval this time, then cancelling the approved status returns the user to
        // unverified.
        StubServer.store().reviewRealUser(u, true);
        app.back().clickRow("真人认证").until(() -> app.current().findViewById(R.id.realme_auth_cancel) != null);
        app.click("realme_auth_cancel").click("确定");
        app.until(() -> app.current().findViewById(R.id.begin_auth_btn) != null && app.view("begin_auth_btn").isShown() && u.realStatus == 0);
        assertEquals(0, u.realStatus);
        assertTrue(app.view("begin_auth_btn").isShown());
        assertEquals("未认证", text(app.back(), "realme_status_label"));
    }

    @Test
    public void spacePhotosAreAddedDeletedAndRenewed() throws Exception {
        Store.User u = user("myspace01");
        // Both expire in three days, so the tile label reads "剩余3天"; one is kept for renewal and
        // the other deleted.
        Store.Media kept = photo(u, "space_private_photo", System.currentTimeMillis() + 3 * DAY);
        Store.Media gone = photo(u, "space_private_photo", System.currentTimeMillis() + 3 * DAY);
        photo(u, "space_public_photo", 0);
        AppDriver app = AppDriver.loggedIn("myspace01").click("fragment_my").click("my_space_cell");
        app.until(() -> "私密相片(2张)".equals(text(app, "space_image_count_label")) && "公开相片(1张)".equals(text(app, "space_public_image_count_label")));
        assertEquals("私密相片(2张)", text(app, "space_image_count_label"));
        assertEquals("公开相片(1张)", text(app, "space_public_image_count_label"));
        MySpaceActivity space = scrolled(app);
        // Each private photo shows the days it has left.
        TextView left = find(space.listView, SquareLetterView.class, kept.id).findViewById(R.id.letter_expire_label);
        assertTrue(left.isShown());
        assertEquals("剩余3天", left.getText().toString());
        // Converts adapter position 1 into a child index: with first visible position 1 this is
        // child 0.
        View firstRow = space.listView.getChildAt(1 - space.listView.getFirstVisiblePosition());
        // The first ImageButton in that row is tapped to add a private photo from the gallery.
        app.tap(find(firstRow, ImageButton.class, 0)).click("从相册选择");
        app.answer(Activity.RESULT_OK, galleryPhoto());
        // Sending a private photo needs one more confirmation, unlike the public one below.
        app.click("ps_send_btn").click("确定");
        app.until(() -> app.current() instanceof MySpaceActivity && "私密相片(3张)".equals(text(app, "space_image_count_label")) && photos(u, "space_private_photo") == 3);
        assertEquals("私密相片(3张)", text(app, "space_image_count_label"));
        assertEquals(3, photos(u, "space_private_photo"));
        // The public photos grid has its own add button, searched in the grid only.
        app.tap(find(app.view("public_images_gridview"), ImageButton.class, 0)).click("从相册选择");
        app.answer(Activity.RESULT_OK, galleryPhoto());
        app.click("ps_send_btn");
        app.until(() -> app.current() instanceof MySpaceActivity && "公开相片(2张)".equals(text(app, "space_public_image_count_label")));
        assertEquals("公开相片(2张)", text(app, "space_public_image_count_label"));
        // Deleting goes through the tile's menu and a confirmation, then the store must no longer
        // hold the photo.
        app.tap(letter(space, gone)).click("删除").click("确定");
        app.until(() -> "私密相片(2张)".equals(text(app, "space_image_count_label")) && !StubServer.store().media.containsKey(gone.id));
        assertFalse(StubServer.store().media.containsKey(gone.id));
        assertEquals("私密相片(2张)", text(app, "space_image_count_label"));
        app.tap(letter(space, kept)).click("续期").click("确定");
        // With no flowers the renewal is refused locally with a toast.
        assertEquals("你的花数不够，先去努力获取更多的花吧！", AppDriver.toast());
        u.flower = 60;
        u.flowersReceived = 60;
        long expire = kept.expire;
        // The space page is reopened so the app reloads the new flower count from the server.
        space = scrolled(app.back().click("my_space_cell"));
        // Renewing checks the flowers the space page's answer brings, on the photo its list loads.
        app.until(() -> UserInfo.getInstance(app.current()).flowerCount == 60 && find(((MySpaceActivity) app.current()).listView, SquareLetterView.class, kept.id) != null);
        app.tap(letter(space, kept)).click("续期").click("确定");
        // A renewal costs 50 flowers and adds 30 days: 60 flowers become 10 and the expiry moves
        // forward by exactly 30 × DAY.
        app.until(() -> u.flower == 10 && kept.expire == expire + 30 * DAY);
        assertEquals(10, u.flower);
        assertEquals(expire + 30 * DAY, kept.expire);
    }

    @Test
    public void coverSaveWithoutTheCoverListKeepsTheScreen() throws Exception {
        Store.User u = user("mycover01");
        AppDriver app = AppDriver.loggedIn("mycover01").click("fragment_my").click("my_space_cell");
        try {
            // While offline the cover list cannot load; the finally block resets the static flag
            // so later tests reach the server.
            StubServer.offline = true;
            app.click("space_cover_image").click("保存");
        } finally {
            StubServer.offline = false;
        }
        // Saving with no list loaded keeps the cover screen open and leaves the cover unset.
        assertTrue(app.current() instanceof MySpaceCoverActivity);
        assertEquals(0, u.coverId);
    }

    @Test
    public void spaceStatisticsCharmRankingsCoverAndExpiredPhotos() throws Exception {
        Store.User u = user("myinfo01");
        Store.User anna = user("myinfo02");
        Store.User bob = user("myinfo03");
        // Anna gives 30 hearts and 1 flower, Bob 10 hearts and 4 flowers; these receipts order the
        // rankings below.
        receipt(anna, u, 30, 1);
        receipt(bob, u, 10, 4);
        u.heart = 5000;
        u.flowersReceived = 5;
        u.browse = 600;
        u.visitors.add(anna.kid);
        u.visitors.add(bob.kid);
        photo(u, "space_private_photo", System.currentTimeMillis() + DAY);
        // Already expired a second ago, so it appears only in the expired photos list at the end.
        Store.Media old = photo(u, "space_private_photo", System.currentTimeMillis() - 1000);
        Map<String, Object> cover = new HashMap<String, Object>();
        cover.put("id", 7);
        cover.put("url", "http://photos.example/files/cover7.jpg");
        // The cover style carries its own JPEG as Base64, next to its id and URL.
        cover.put("img", Base64.getEncoder().encodeToString(jpeg()));
        // Clearing first makes this the only cover style besides whatever the screen shows at
        // position 0.
        StubServer.store().coverStyles.clear();
        StubServer.store().coverStyles.add(cover);
        AppDriver app = AppDriver.loggedIn("myinfo01").click("fragment_my").click("my_space_cell").click("更多");
        // The visitor count is 2, one for each id added to visitors.
        app.until(() -> "2".equals(text(app, "space_info_browsePerson_textView")));
        // Both visitors have flower receipts, and the 5 received flowers over 2 visitors match the
        // expected 2.5 average.
        assertEquals("平均每张相片被看600.0次，平均每人会看8.3秒，100.0%的人会送花，平均送2.5朵。", text(app, "space_info_textView"));
        assertEquals("2", text(app, "space_info_browsePerson_textView"));
        app.click("space_info_charm_cell");
        app.until(() -> "金色魅力11级".equals(text(app, "space_charm_label")));
        assertEquals("金色魅力11级", text(app, "space_charm_label"));
        assertEquals("还需要：350点", text(app, "space_charm_needspot"));
        assertEquals(ScreenUtils.getCharmIcon(1, 11), drawable(app.view("space_charm_type_image")));
        app.back().click("space_info_rank_cell");
        // The default ranking puts Anna first with 30 hearts against Bob's 10; the flower tab then
        // puts Bob first with 4 flowers against 1.
        app.until(() -> app.current().findViewById(R.id.nickname) != null && "myinfo02".equals(text(app, "nickname")));
        assertEquals("myinfo02", text(app, "nickname"));
        app.click("space_toplist_flower_textview");
        app.until(() -> "myinfo03".equals(text(app, "nickname")));
        assertEquals("myinfo03", text(app, "nickname"));
        app.back().back().click("space_cover_image");
        // Waiting for more than one grid child makes position 1 safe to click.
        app.until(() -> ((GridView) app.view("grid")).getChildCount() > 1);
        GridView grid = app.view("grid");
        grid.performItemClick(grid.getChildAt(1), 1, grid.getItemIdAtPosition(1));
        app.click("保存");
        app.until(() -> u.coverId == 7);
        assertEquals(7, u.coverId);
        app.back().click("space_cover_image");
        // Reopening the cover screen must preselect the saved id 7 and show its selected mark.
        app.until(() -> Integer.valueOf(7).equals(((MySpaceCoverActivity) app.current()).currentId)
                && app.current().findViewById(R.id.grid_selected_imageview) != null && app.view("grid_selected_imageview").isShown());
        assertEquals(Integer.valueOf(7), ((MySpaceCoverActivity) app.current()).currentId);
        assertTrue(app.view("grid_selected_imageview").isShown());
        MySpaceActivity space = (MySpaceActivity) app.back().current();
        // Scrolling to the last list item brings the expired photos link into view; follow lets
        // the scroll settle before the click.
        space.listView.setSelection(space.listView.getCount() - 1);
        app.follow().click("查看过期相片");
        app.until(() -> find(app.current().getWindow().getDecorView(), SquareLetterView.class, old.id) != null);
        assertTrue(find(app.current().getWindow().getDecorView(), SquareLetterView.class, old.id) != null);
    }

    // ---- helpers ----

    /** A user on the server replacement (password secret1). */
    static Store.User user(String name) throws Exception {
        // Every call makes a new store user through the running stub server, so tests do not share
        // accounts.
        Store.User u = StubServer.start().newUser();
        u.username = name;
        u.password = "secret1";
        u.nickname = name;
        return u;
    }

    /** A photo in the user's space, as send_image stores one. */
    static Store.Media photo(Store.User u, String type, long expire) {
        Store s = StubServer.store();
        Store.Media m = new Store.Media();
        m.id = s.nextId();
        m.kid = u.kid;
        m.type = type;
        // The stored type and expiry decide which list the photo falls in: an expiry in the past
        // lands it among expired photos, and 0 is used for public ones.
        m.mtype = 1;
        m.image = jpeg();
        m.time = System.currentTimeMillis();
        m.expire = expire;
        // Stored by a fresh id from the store, which tests later use to find the photo's tile.
        s.media.put(m.id, m);
        return m;
    }

    static long photos(Store.User u, String type) {
        // Counts every record in the store for that owner and type, so deletions and resets on the
        // server show up directly.
        return StubServer.store().media.values().stream().filter(m -> m.kid.equals(u.kid) && m.type.equals(type)).count();
    }

    /** Hearts and flowers one user gave another. */
    static void receipt(Store.User from, Store.User to, int heart, int flower) {
        Store.Receipt r = new Store.Receipt();
        r.from = from.kid;
        r.to = to.kid;
        r.heart = heart;
        r.flower = flower;
        r.time = System.currentTimeMillis();
        StubServer.store().receipts.add(r);
    }

    /**
     * A new 64×64 solid green JPEG at quality 90, built on each call.
     */
    static byte[] jpeg() {
        Bitmap b = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.GREEN);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    /** The camera's answer: a photo written where the intent asked. */
    static void writePhoto(Intent intent) throws Exception {
        Uri out = intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Relies on the output Uri being a file Uri, since its path is opened directly as a file.
        try (FileOutputStream os = new FileOutputStream(out.getPath())) {
            os.write(jpeg());
        }
    }

    /** The gallery's answer: a photo as a file Uri. */
    static Intent galleryPhoto() throws Exception {
        // The same cache file is overwritten on every call, so only the latest gallery photo
        // exists.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "gallery.jpg");
        try (FileOutputStream os = new FileOutputStream(file)) {
            os.write(jpeg());
        }
        return new Intent().setData(Uri.fromFile(file));
    }

    /** My space, scrolled down to its private photos. */
    static MySpaceActivity scrolled(AppDriver app) throws Exception {
        // The activity is taken before scrolling and returned as is, so callers keep a reference
        // to the same page.
        MySpaceActivity space = (MySpaceActivity) app.current();
        space.listView.setSelection(1);
        // follow lets the pending layout work run so the private photo rows exist after
        // setSelection.
        app.follow();
        return space;
    }

    /** The picture of that photo in my space's list. */
    static View letter(MySpaceActivity space, Store.Media photo) {
        // Returns the image inside the photo's tile, which is what opens the tile's menu when
        // tapped.
        return find(space.listView, SquareLetterView.class, photo.id).findViewById(R.id.letter_image);
    }

    /** The first view of that class in the tree; for a SquareLetterView, the shown one with that photo (or any for 0). */
    static <T extends View> T find(View v, Class<T> cls, long photo) {
        // For a photo id other than 0 the view is treated as a SquareLetterView and must be shown
        // and carry a letter owned by that id.
        if (cls.isInstance(v) && (photo == 0 || v.isShown() && ((SquareLetterView) v).getSletter() != null
                && ((SquareLetterView) v).getSletter().ownerId == photo)) {
            return cls.cast(v);
        }
        // Depth-first search in child order; it returns the first match found and null when the
        // subtree has none.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T found = find(((ViewGroup) v).getChildAt(i), cls, photo);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    static String text(AppDriver app, String id) {
        // Assumes the id names a TextView or subclass, such as an EditText.
        return ((TextView) app.view(id)).getText().toString();
    }

    static int drawable(ImageView v) {
        // Robolectric's shadow reports the resource id the drawable came from, so tests compare it
        // with R.drawable and ScreenUtils ids.
        return Shadows.shadowOf(v.getDrawable()).getCreatedFromResId();
    }
}
