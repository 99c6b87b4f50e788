/*
 * Offers ways to invite friends through an SMS draft, Weibo or QQ posting, or a generic share
 * sheet. onCreate creates the UserManager and Handler and wires the three cells. refreshBindings
 * then sets the Weibo and QQ labels from saved AccessTokens, starting a user-info fetch when a
 * token is valid but the profile has no account name. Tapping Weibo or QQ opens
 * FriendInviteSendActivity with a platform name if the token is valid; otherwise it starts that
 * platform's sign-in. SocialAuthCallback binds a new token to the account and posts cancel and
 * failure messages through the Handler.
 */
package com.melvolix.poppy;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melvolix.poppy.lib.BaseActivity;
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

public class FriendInviteActivity extends BaseActivity implements View.OnClickListener {

    UserManager presenter;
    TextView weiboLabel;
    TextView qqLabel;
    /**
     * The Handler is created in initData on the main thread. Runnables posted from the sign-in
     * callbacks therefore run on that thread.
     */
    Handler handler;
    private WeiboAuth weiboAuthInfo;
    private com.sina.weibo.sdk.auth.a.a_2 weiboSsoHandler;
    private Tencent tencent;
    private ViewGroup contactCell;
    private ViewGroup weiboCell;
    private ViewGroup qqCell;
    /**
     * It is set in refreshBindings when the Weibo token is valid, and each fetchWeiboFriends call
     * replaces it.
     */
    private WeiboPlatform weiboFetcher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friend_invite_layout);
        initData();
        initViews();
        // refreshBindings is called only here, so the labels are set once for each creation of the
        // screen.
        refreshBindings();
    }

    private void initData() {
        presenter = new UserManager(this);
        handler = new Handler();
    }

    private void initViews() {
        contactCell = (ViewGroup) findViewById(R.id.friend_contactadd_cell);
        weiboCell = (ViewGroup) findViewById(R.id.friend_weiboadd_cell);
        qqCell = (ViewGroup) findViewById(R.id.friend_qqadd_cell);
        weiboLabel = (TextView) findViewById(R.id.weibo_label);
        qqLabel = (TextView) findViewById(R.id.qq_label);

        contactCell.setOnClickListener(this);
        weiboCell.setOnClickListener(this);
        qqCell.setOnClickListener(this);
    }

    private void refreshBindings() {
        UserInfo currentUser = presenter.getProfile();

        // Weibo has four outcomes. No token shows no_bound and an invalid token shows out_of_date.
        // A valid token with an empty sinaWeibo starts a fetch, and a valid token with a name
        // shows that name.
        AccessToken wbToken = new AccessToken(this, "weibo");
        if (wbToken.hasToken()) {
            if (wbToken.isValid()) {
                weiboFetcher = new WeiboPlatform(this, wbToken.uid, wbToken.accessToken);
                if (TextUtils.isEmpty(currentUser.sinaWeibo)) {
                    fetchWeiboFriends(wbToken);
                } else {
                    weiboLabel.setText(currentUser.sinaWeibo);
                }
            } else {
                weiboLabel.setText(getString(R.string.out_of_date));
            }
        } else {
            weiboLabel.setText(getString(R.string.no_bound));
        }

        // QQ differs from Weibo here. An invalid token shows no_bound, and a missing token leaves
        // the label unchanged.
        AccessToken qqToken = new AccessToken(this, "qq");
        if (qqToken.hasToken()) {
            if (qqToken.isValid()) {
                if (TextUtils.isEmpty(currentUser.qq)) {
                    fetchQqFriends(qqToken);
                } else {
                    qqLabel.setText(currentUser.qq);
                }
            } else {
                qqLabel.setText(getString(R.string.no_bound));
            }
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.friend_contactadd_cell: {
                // An smsto: URI with no recipient opens a message draft whose body is already
                // filled with the invite text, and the user picks who receives it.
                Uri smsToUri = Uri.parse("smsto:");
                Intent it = new Intent("android.intent.action.SENDTO", smsToUri);
                it.putExtra("sms_body", getString(R.string.invite_sms_content));
                // If no installed app handles SENDTO for smsto:, startActivity throws
                // ActivityNotFoundException.
                startActivity(it);
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                com.umeng.a.f.a(this, "V4_Friend_Add_Invite", "contact");
                break;
            }
            case R.id.friend_weiboadd_cell: {
                inviteByWeibo();
                com.umeng.a.f.a(this, "V4_Friend_Add_Invite", "weibo");
                break;
            }
            case R.id.friend_qqadd_cell: {
                inviteByQq();
                com.umeng.a.f.a(this, "V4_Friend_Add_Invite", "qq");
                break;
            }
        }
    }

    public void onClickMoreShare(View v) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.setType("text/*");
        intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.invite_sms_content));
        startActivity(intent);
    }

    private void inviteByQq() {
        AccessToken qqToken = new AccessToken(this, "qq");
        if (qqToken.isValid()) {
            Intent i = new Intent(this, FriendInviteSendActivity.class);
            // The send screen gets "qqweibo" as its platform name, not the "qq" key that
            // AccessToken uses. The Weibo branch below likewise passes "sinaWeibo".
            i.putExtra("name", "qqweibo");
            startActivity(i);
            overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
        } else {
            // Each tap without a valid token creates a new Tencent instance and a new
            // SocialAuthCallback.
            tencent = Tencent.createInstance("YOUR_QQ_APP_ID", this);
            tencent.login(this, "all", new QqAuthListener(this, new SocialAuthCallback()));
        }
    }

    private void inviteByWeibo() {
        AccessToken wbToken = new AccessToken(this, "weibo");
        if (wbToken.isValid()) {
            Intent i = new Intent(this, FriendInviteSendActivity.class);
            i.putExtra("name", "sinaWeibo");
            startActivity(i);
            overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
        } else {
            String scope = "friendships_groups_read,statuses_to_me_read,invitation_write,follow_app_official_microblog";
            this.weiboAuthInfo = new WeiboAuth(this, "YOUR_WEIBO_APP_KEY", "http://callback.app.example/api/callback/", scope);
            // The handler is stored before sign-in starts. Because onActivityResult is not
            // overridden here, nothing passes activity results to it.
            weiboSsoHandler = new com.sina.weibo.sdk.auth.a.a_2(this, weiboAuthInfo);
            weiboSsoHandler.a(new WeiboAuthListener(this, new SocialAuthCallback()), null);
        }
    }

    /**
     * On success the token is bound to the account through bindThirdParty, and
     * ShareCallbackListener gets the token too. Cancel and failure post runnables to handler
     * rather than showing a toast directly.
     */
    class SocialAuthCallback implements AuthCallback {
        final FriendInviteActivity activity = FriendInviteActivity.this;
        private SocialAuthCallback() {}

        @Override
        public void onSucceed(AccessToken token) {
            LogUtils.logDebug(className, "uid:" + token.uid);
            presenter.bindThirdParty(token, new ShareCallbackListener(this, token));
        }

        @Override
        public void onCancel() {
            handler.post(new CancelAuthorToastRunnable(this));
        }

        @Override
        public void onFail(final String err) {
            handler.post(new ToastMessageRunnable(this, err));
        }
    }

    /**
     * Also called after a first Weibo sign-in, when refreshBindings has set no weiboFetcher, so
     * the fetcher is made from the token given.
     */
    final void fetchWeiboFriends(AccessToken token) {
        // Each call replaces weiboFetcher, so a fetcher made earlier in refreshBindings is
        // dropped. The user info goes to NicknameUpdateCallback.
        weiboFetcher = new WeiboPlatform(this, token.uid, token.accessToken);
        weiboFetcher.getUserInfo(new NicknameUpdateCallback(this));
    }

    final void fetchQqFriends(AccessToken token) {
        // QQ also needs the token's expiry. The user info goes to AvatarUpdateCallback.
        QqPlatform qq = new QqPlatform(this, token.uid, token.accessToken, token.expiresAt);
        qq.getUserInfo(new AvatarUpdateCallback(this));
    }

}
