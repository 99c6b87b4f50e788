/*
 * Serves as a hub for finding friends through phone contacts, nickname search, Weibo, QQ or an
 * invitation. onCreate sets the layout, loads the UserManager and the stored profile, and then
 * initViews wires the five cells. initViews also sets the Weibo and QQ labels from saved
 * AccessTokens. A valid token with no account name on the profile starts a user-info fetch for
 * that platform, a saved name is shown directly, and an expired token shows the out-of-date text.
 * Tapping Weibo or QQ opens the outside-friend list if the token is valid; otherwise it starts
 * that platform's sign-in, and SocialAuthCallback binds the new token to the account.
 */
package com.melvolix.poppy;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melvolix.poppy.lib.BaseActivity;
import com.melvolix.poppy.lib.IntentLauncher;
import com.melvolix.poppy.lib.LogUtils;
import com.melvolix.poppy.manager.UserManager;
import com.melvolix.poppy.model.UserInfo;
import com.melvolix.social.AccessToken;
import com.melvolix.social.AuthCallback;
import com.melvolix.social.QqAuthListener;
import com.melvolix.social.QqPlatform;
import com.melvolix.social.WeiboAuthListener;
import com.melvolix.social.WeiboPlatform;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.tencent.tauth.Tencent;

public class FriendAddActivity extends BaseActivity implements View.OnClickListener {

    UserManager presenter;
    TextView weiboLabel;
    TextView qqLabel;
    Handler handler;
    /**
     * The profile is read once in initData. Every phone, Weibo and QQ check in this screen uses
     * this one copy.
     */
    private UserInfo currentUser;
    private WeiboAuth weiboAuthInfo;
    /**
     * This is set only by addByWeibo and stays null until a Weibo sign-in starts. onActivityResult
     * passes results to it only when it is non-null.
     */
    private com.sina.weibo.sdk.auth.a.a_2 weiboSsoHandler;
    /**
     * This is set only by addByQq, when a QQ sign-in is started.
     */
    private Tencent tencent;
    private TextView numberLabel;
    private ViewGroup contactAddCell;
    private ViewGroup weiboAddCell;
    private ViewGroup qqAddCell;
    private ViewGroup inviteCell;
    private ViewGroup nicknameCell;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews runs, or findViewById would find none of the
        // cells.
        setContentView(R.layout.activity_friend_add_layout);
        initData();
        initViews();
    }

    private void initData() {
        presenter = new UserManager(this);
        currentUser = presenter.getProfile();
        handler = new Handler();
    }

    private void initViews() {
        contactAddCell = (ViewGroup) findViewById(R.id.friend_contactadd_cell);
        nicknameCell = (ViewGroup) findViewById(R.id.friend_nickname_cell);
        weiboAddCell = (ViewGroup) findViewById(R.id.friend_weiboadd_cell);
        qqAddCell = (ViewGroup) findViewById(R.id.friend_qqadd_cell);
        inviteCell = (ViewGroup) findViewById(R.id.friend_invite_cell);
        weiboLabel = (TextView) findViewById(R.id.weibo_label);
        qqLabel = (TextView) findViewById(R.id.qq_label);
        numberLabel = (TextView) findViewById(R.id.number_label);

        contactAddCell.setOnClickListener(this);
        weiboAddCell.setOnClickListener(this);
        nicknameCell.setOnClickListener(this);
        qqAddCell.setOnClickListener(this);
        inviteCell.setOnClickListener(this);

        // With no bound phone, numberLabel keeps the text it has in the layout.
        if (currentUser.hasPhone()) {
            LogUtils.logDebug(className, currentUser.phoneNumber);
            numberLabel.setText(currentUser.phoneNumber);
        } else {
            LogUtils.logDebug(className, "isNoPhoneBind");
        }

        // Each platform has four outcomes. A valid token with an empty sinaWeibo starts a fetch,
        // and a valid token with a name shows that name. A saved but invalid token shows
        // out_of_date, and no token at all leaves the label unchanged.
        AccessToken wbToken = new AccessToken(this, "weibo");
        if (wbToken.hasToken()) {
            if (wbToken.isValid()) {
                if (TextUtils.isEmpty(currentUser.sinaWeibo)) {
                    fetchWeiboFriends(wbToken);
                } else {
                    weiboLabel.setText(currentUser.sinaWeibo);
                }
            } else {
                weiboLabel.setText(getString(R.string.out_of_date));
            }
        }
        // QQ follows the same four outcomes as Weibo, keyed on the profile's qq field.
        AccessToken qqToken = new AccessToken(this, "qq");
        if (qqToken.hasToken()) {
            if (qqToken.isValid()) {
                if (TextUtils.isEmpty(currentUser.qq)) {
                    fetchQqFriends(qqToken);
                } else {
                    qqLabel.setText(currentUser.qq);
                }
            } else {
                qqLabel.setText(getString(R.string.out_of_date));
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.friend_nickname_cell: {
                IntentLauncher.openFriendNicknameSearch(this);
                break;
            }
            case R.id.friend_contactadd_cell: {
                openContactAdd();
                com.umeng.a.f.a(this, "V4_Friend_Add_Outsites", "contacts");
                break;
            }
            case R.id.friend_weiboadd_cell: {
                addByWeibo();
                com.umeng.a.f.a(this, "V4_Friend_Add_Outsites", "weibo");
                break;
            }
            case R.id.friend_qqadd_cell: {
                addByQq();
                com.umeng.a.f.a(this, "V4_Friend_Add_Outsites", "qq");
                break;
            }
            case R.id.friend_invite_cell: {
                IntentLauncher.openFriendInvite(this);
                break;
            }
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only RESULT_OK results are passed on, so a cancelled sign-in never reaches
        // weiboSsoHandler.
        if (RESULT_OK == resultCode) {
            if (weiboSsoHandler != null) {
                weiboSsoHandler.a(requestCode, resultCode, data);
            }
            if (tencent != null) {
            }
        }
    }

    private void openContactAdd() {
        // Both branches use the same push-right animation. Without a bound phone, the user is sent
        // to bind a phone instead of seeing the contact list.
        if (currentUser.hasPhone()) {
            startActivity(new Intent(this, FriendContactAddActivity.class));
            overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
        } else {
            startActivity(new Intent(this, MyPhoneBindActivity.class));
            overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
        }
    }

    private void addByQq() {
        AccessToken qqToken = new AccessToken(this, "qq");
        // Only isValid is checked here. If the token is valid, the outside-friend list opens with
        // name "qq"; otherwise a new Tencent instance is created on every tap and its login result
        // goes to a new SocialAuthCallback.
        if (qqToken.isValid()) {
            Intent i = new Intent(this, FriendOutsiteAddActivity.class);
            i.putExtra("name", "qq");
            startActivity(i);
            overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
        } else {
            tencent = Tencent.createInstance("YOUR_QQ_APP_ID", this);
            tencent.login(this, "all", new QqAuthListener(this, new SocialAuthCallback()));
        }
    }

    private void addByWeibo() {
        AccessToken wbToken = new AccessToken(this, "weibo");
        if (wbToken.isValid()) {
            Intent i = new Intent(this, FriendOutsiteAddActivity.class);
            i.putExtra("name", "weibo");
            startActivity(i);
            overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
        } else {
            // These are the comma-separated Weibo permissions requested at sign-in.
            String scope = "friendships_groups_read,statuses_to_me_read,invitation_write,follow_app_official_microblog";
            this.weiboAuthInfo = new WeiboAuth(this, "YOUR_WEIBO_APP_KEY", "http://callback.app.example/api/callback/", scope);
            // The handler is stored in a field before sign-in starts, so that onActivityResult can
            // pass it the returned result.
            weiboSsoHandler = new com.sina.weibo.sdk.auth.a.a_2(this, weiboAuthInfo);
            weiboSsoHandler.a(new WeiboAuthListener(this, new SocialAuthCallback()), null);
        }
    }

    /**
     * The QQ and Weibo sign-in flows share this callback. On success, bindThirdParty links the
     * token to the user's account, and the token is also given to FriendAddResultCallback. Cancel
     * and failure only show a toast and do not retry.
     */
    class SocialAuthCallback implements AuthCallback {
        final FriendAddActivity activity = FriendAddActivity.this;
        private SocialAuthCallback() {}

        @Override
        public void onSucceed(AccessToken token) {
            LogUtils.logDebug(className, "uid:" + token.uid);
            presenter.bindThirdParty(token, new FriendAddResultCallback(this, token));
        }

        @Override
        public void onCancel() {
            showToast(getString(R.string.cancel_author));
        }

        @Override
        public void onFail(String err) {
            showToast(err);
        }
    }

    /**
     * initViews calls this when the Weibo token is valid but the profile has no Weibo name. The
     * result goes to FriendAddSearchCallback.
     */
    final void fetchWeiboFriends(AccessToken token) {
        WeiboPlatform weibo = new WeiboPlatform(this, token.uid, token.accessToken);
        weibo.getUserInfo(new FriendAddSearchCallback(this));
    }

    /**
     * Unlike Weibo, QQ also needs the token's expiry. The result goes to
     * FriendAddIdSearchCallback.
     */
    final void fetchQqFriends(AccessToken token) {
        QqPlatform qq = new QqPlatform(this, token.uid, token.accessToken, token.expiresAt);
        qq.getUserInfo(new FriendAddIdSearchCallback(this));
    }

}
