/*
 * Lets the user type a message and share it, with a copy of the bundled logo bitmap, to QQ or
 * Weibo, chosen by the "name" intent extra. onCreate builds the UserManager, wires the views, then
 * checks the stored token for that platform: a valid one creates the platform client and may
 * request the user's info, while a missing or expired one only shows a toast. Pressing send checks
 * the token again and either shares the trimmed text or starts the platform login, whose result
 * InviteAuthCallback binds to the account. Share results arrive on ShareListener, which posts its
 * UI work through the Handler made in initShare.
 */
package com.melvolix.poppy;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.melvolix.poppy.lib.BaseActivity;
import com.melvolix.poppy.lib.LogUtils;
import com.melvolix.poppy.manager.UserManager;
import com.melvolix.poppy.model.UserInfo;
import com.melvolix.social.AccessToken;
import com.melvolix.social.AuthCallback;
import com.melvolix.social.QqAuthListener;
import com.melvolix.social.QqPlatform;
import com.melvolix.social.SocialPlatform;
import com.melvolix.social.WeiboAuthListener;
import com.melvolix.social.WeiboPlatform;
import com.tencent.tauth.Tencent;

public class FriendInviteSendActivity extends BaseActivity implements View.OnClickListener  {


    /**
     * Created in initShare when a valid token exists at start, otherwise lazily on the first send;
     * loadWeiboShare also reuses weiboClient if it is already set.
     */
    private WeiboPlatform weiboClient;
    private QqPlatform qqClient;
    private Tencent tencent;
    private com.sina.weibo.sdk.auth.b_2 weiboAuth;
    private com.sina.weibo.sdk.auth.a.a_2 weiboSsoHandler;

    TextView contentSizeView;
    EditText contentEdit;

    private Button sendButton;

    UserManager userManager;
    private String platform;

    /**
     * Built in initShare on the thread running onCreate; ShareListener posts to it, so initShare
     * must have run before any share result arrives.
     */
    private Handler handler;
    TextWatcher textWatcher = new CharLimitTextWatcher(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_friend_invitesend_layout);
        // initDataStore must come before initShare, which reads userManager.getProfile().
        initDataStore();
        initViews();
        initShare();
    }

    private void initShare() {
        handler = new Handler();
        UserInfo profile = userManager.getProfile();

        // The "name" extra must be present, since equals is called on it here and again in
        // onClick; "qqweibo" selects QQ and every other value selects Weibo.
        platform = getIntent().getStringExtra("name");
        if (platform.equals("qqweibo")) {
            AccessToken token = new AccessToken(this, "qq");
            // A missing token shows the no_bound toast and a stored but invalid one the
            // out_of_date toast; neither creates a client, so the next send goes through login.
            if (token.hasToken()) {
                if (token.isValid()) {
                    qqClient = new QqPlatform(this, token.uid, token.accessToken, token.expiresAt);

                    // User info is requested only when the profile's sinaWeibo field is empty, and
                    // loadQqShare uses its own QqPlatform rather than qqClient.
                    if (TextUtils.isEmpty(profile.sinaWeibo)) loadQqShare(token);
                } else {
                    showToast(getString(R.string.out_of_date));
                }
            } else {
                showToast(getString(R.string.no_bound));
            }
        } else {
            AccessToken token = new AccessToken(this, "weibo");
            if (token.hasToken()) {
                if (token.isValid()) {
                    weiboClient = new WeiboPlatform(this, token.uid, token.accessToken);

                    if (TextUtils.isEmpty(profile.sinaWeibo)) loadWeiboShare(token);
                } else {
                    showToast(getString(R.string.out_of_date));
                }
            } else {
                showToast(getString(R.string.no_bound));
            }
        }
    }

    private void initDataStore() {
        userManager = new UserManager(this);
    }

    private void initViews() {
        sendButton = (Button)findViewById(R.id.nav_send_btn);
        contentEdit = (EditText)findViewById(R.id.content_ed);
        contentSizeView = (TextView) findViewById(R.id.contentsize_tv);

        sendButton.setOnClickListener(this);
        contentEdit.addTextChangedListener(textWatcher);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.nav_send_btn:
                if (platform.equals("qqweibo")) shareToQq();
                else shareToWeibo();
                break;
        }
    }

    private void shareToQq() {
        AccessToken token = new AccessToken(this, "qq");
        // Only isValid is checked, so an absent token and an expired one both lead to the login
        // branch.
        if (token.isValid()) {
            // mutate() keeps the shared resource state apart, and copy(ARGB_8888, true) hands
            // share its own mutable bitmap; the cast requires kaca_logo to resolve to a
            // BitmapDrawable.
            Drawable drawable = getResources().getDrawable(R.drawable.kaca_logo).mutate();
            Bitmap bitmap = ((BitmapDrawable)drawable).getBitmap().copy(Bitmap.Config.ARGB_8888, true);
            if (qqClient == null) qqClient = new QqPlatform(this, token.uid, token.accessToken, token.expiresAt);
            // The text is trimmed but not checked, so an empty message is passed to share as is.
            qqClient.share(contentEdit.getText().toString().trim(), bitmap, new ShareListener());
        } else {
            // QqAuthListener wraps InviteAuthCallback, so a QQ login reports to the same callback
            // type as the Weibo login below.
            tencent = Tencent.createInstance("YOUR_QQ_APP_ID", this);
            tencent.login(this, "all", new QqAuthListener(this, new InviteAuthCallback()));
        }
    }

    private void shareToWeibo() {
        AccessToken token = new AccessToken(this, "weibo");
        if (token.isValid()) {
            Drawable drawable = getResources().getDrawable(R.drawable.kaca_logo).mutate();
            Bitmap bitmap = ((BitmapDrawable)drawable).getBitmap().copy(Bitmap.Config.ARGB_8888, true);
            if (weiboClient == null) weiboClient = new WeiboPlatform(this, token.uid, token.accessToken);
            weiboClient.share(contentEdit.getText().toString().trim(), bitmap, new ShareListener());
        } else {
            // The Weibo login is set up from the app key, callback URL and scope string; its
            // listener wraps InviteAuthCallback just as the QQ branch does.
            weiboAuth = new com.sina.weibo.sdk.auth.b_2(this, "YOUR_WEIBO_APP_KEY", "http://app.example/api/callback/",
                    "friendships_groups_read,statuses_to_me_read,invitation_write,follow_app_official_microblog");
            weiboSsoHandler = new com.sina.weibo.sdk.auth.a.a_2(this, weiboAuth);
            weiboSsoHandler.a(new WeiboAuthListener(this, new InviteAuthCallback()), null);
        }
    }


    /**
     * Shared by both logins: on success it logs the uid and binds the token to the account through
     * UserManager, passing this callback and the token to ShareSendCallbackListener; cancel and
     * failure only show a toast.
     */
    class InviteAuthCallback implements AuthCallback {
        final FriendInviteSendActivity activity = FriendInviteSendActivity.this;
        private InviteAuthCallback() {}

        @Override
        public void onSucceed(AccessToken token) {
            LogUtils.logDebug(className, "uid:" + token.uid);
            userManager.bindThirdParty(token, new ShareSendCallbackListener(this, token));
        }

        @Override
        public void onCancel() {
            showToast(getString(R.string.cancel_author));
        }

        @Override
        public void onFail(String message) {
            showToast(message);
        }
    }


    /**
     * Builds a fresh QqPlatform from the token that is not kept in qqClient, and sends the
     * user-info result to InviteSendUpdateCallback.
     */
    final void loadQqShare(AccessToken token) {
        QqPlatform platform = new QqPlatform(this, token.uid, token.accessToken, token.expiresAt);
        platform.getUserInfo(new InviteSendUpdateCallback(this));
    }

    /**
     * Reuses or creates weiboClient, so a later send shares through the same instance.
     */
    final void loadWeiboShare(AccessToken token) {
        if (weiboClient == null) weiboClient = new WeiboPlatform(this, token.uid, token.accessToken);
        weiboClient.getUserInfo(new InviteSendNicknameCallback(this));
    }

    /**
     * On success it posts a runnable to handler and then has sessionManager finish this activity
     * directly, not through the handler; on failure it only posts a runnable, leaving the screen
     * open for another try.
     */
    public class ShareListener implements SocialPlatform.ShareCallback {
        final FriendInviteSendActivity activity = FriendInviteSendActivity.this;

        @Override public void onSuccess() {
            handler.post(new ShareSuccessToastRunnable(this));
            sessionManager.finishActivity(FriendInviteSendActivity.this);
        }

        @Override public void onFailure() {
            handler.post(new ShareFailToastRunnable(this));
        }
    }
}
