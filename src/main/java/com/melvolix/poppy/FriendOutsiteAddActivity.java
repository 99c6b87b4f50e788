/*
 * Lists the user's QQ or Weibo friends, chosen by the "name" extra ("qq" or "weibo"; any other
 * value closes the screen), merged with rows returned by FriendManager. With a valid token the
 * platform's getFriends feeds ContactsLoadCallback, which appends each batch to contacts and, in
 * onError, sends the whole list to FriendManager.syncFriends; FriendsLoadCallback then stores the
 * returned rows in friends and gives them to the adapter. Without a valid token a platform login
 * starts and OutsiteAuthCallback binds the token. Each row joins a returned map with the contact
 * whose uid matches its outsite_id.
 */
package com.melvolix.poppy;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.melvolix.image.ImageLoader;
import com.melvolix.image.ResultCallback;
import com.melvolix.poppy.adapter.ViewTypeListAdapter;
import com.melvolix.poppy.lib.BaseActivity;
import com.melvolix.poppy.lib.LogUtils;
import com.melvolix.poppy.manager.FriendManager;
import com.melvolix.poppy.manager.UserManager;
import com.melvolix.poppy.model.FriendInfo;
import com.melvolix.poppy.model.UserInfo;
import com.melvolix.social.AccessToken;
import com.melvolix.social.AuthCallback;
import com.melvolix.social.QqAuthListener;
import com.melvolix.social.QqPlatform;
import com.melvolix.social.SocialPlatform;
import com.melvolix.social.SocialUser;
import com.melvolix.social.WeiboAuthListener;
import com.melvolix.social.WeiboPlatform;
import com.tencent.tauth.Tencent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FriendOutsiteAddActivity extends BaseActivity {

    private ListView listView;
    private FriendListAdapter adapter;
    FriendManager friendService;

    /**
     * Rows from syncFriends, each a map read by the "nickname", "kid", "outsite_id" and "relation"
     * keys; replaced wholesale by FriendsLoadCallback and edited in place by
     * RelationUpdateCallback.
     */
    public List<HashMap<String, Object>> friends;

    private TextView titleView;
    private TextView explainView;

    /**
     * Created empty in initData and only ever appended to; bindView scans it for each row.
     */
    public ArrayList<SocialUser> contacts;

    private String platform;

    private com.sina.weibo.sdk.auth.b_2 weiboAuth;
    private com.sina.weibo.sdk.auth.a.a_2 weiboSsoHandler;
    private UserManager dataStore;
    private WeiboPlatform weiboFriendLoader;
    private Tencent tencent;
    private QqPlatform qqFriendLoader;
    private UserInfo user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_friend_outsite_layout);

        // initData must run first, since loadPlatform reads platform and the callbacks append to
        // contacts; initViews creates adapter before any result can reach replaceAll.
        initData();
        initViews();
        loadPlatform();
    }

    private void initData() {
        dataStore = new UserManager(this);
        user = dataStore.getProfile();
        friendService = new FriendManager(this);
        platform = getIntent().getStringExtra("name");
        contacts = new ArrayList<>();
    }


    private void initViews() {
        explainView = (TextView) findViewById(R.id.friend_add_explain_tv);
        titleView = (TextView)findViewById(R.id.friend_title_tv);
        listView = (ListView)findViewById(R.id.friend_contactadd_listview);
        adapter = new FriendListAdapter(this);
        listView.setAdapter(adapter);
    }

    private void loadPlatform() {
        // A missing "name" extra makes equals throw here; the only values accepted are "qq" and
        // "weibo".
        if (platform.equals("qq")) {
            titleView.setText(getString(R.string.friends_text_qq_cell));
            explainView.setText(getString(R.string.friends_outsiteadd_text_qq_explain));
            loadQqFriends();
        } else if (platform.equals("weibo")) {
            titleView.setText(getString(R.string.friends_text_weibo_cell));
            explainView.setText(getString(R.string.friends_outsiteadd_text_weibo_explain));
            loadWeiboFriends();
        } else {
            finish();
        }
    }

    private void loadQqFriends() {
        AccessToken token = new AccessToken(this, "qq");
        // Only isValid is checked, so a missing or expired token both start the login, and this
        // method then loads no friends.
        if (token.isValid()) {
            qqFriendLoader = new QqPlatform(this, token.uid, token.accessToken, token.expiresAt);
            qqFriendLoader.getFriends(new ContactsLoadCallback());
        } else {
            tencent = Tencent.createInstance("YOUR_QQ_APP_ID", this);
            tencent.login(this, "all", new QqAuthListener(this, new OutsiteAuthCallback()));
        }
    }

    private void loadWeiboFriends() {
        AccessToken token = new AccessToken(this, "weibo");
        if (token.isValid()) {
            weiboFriendLoader = new WeiboPlatform(this, token.uid, token.accessToken);
            weiboFriendLoader.getFriends(new ContactsLoadCallback());
        } else {
            weiboAuth = new com.sina.weibo.sdk.auth.b_2(this, "YOUR_WEIBO_APP_KEY", "http://app.example/api/callback/",
                    "friendships_groups_read,statuses_to_me_read,invitation_write,follow_app_official_microblog");
            weiboSsoHandler = new com.sina.weibo.sdk.auth.a.a_2(this, weiboAuth);
            weiboSsoHandler.a(new WeiboAuthListener(this, new OutsiteAuthCallback()), null);
        }
    }


    /**
     * Both logins report here: success logs the uid and binds the token through UserManager with
     * OutsiteAddErrorListener, while cancel or failure only shows a toast.
     */
    class OutsiteAuthCallback implements AuthCallback {
        final FriendOutsiteAddActivity activity = FriendOutsiteAddActivity.this;
        private OutsiteAuthCallback() {}

        @Override
        public void onSucceed(AccessToken token) {
            LogUtils.logDebug(className, "uid:" + token.uid);
            dataStore.bindThirdParty(token, new OutsiteAddErrorListener(this));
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
     * Dismisses the progress dialog, then keeps the returned list in friends, where
     * RelationUpdateCallback looks rows up, and hands it to the adapter; the cast to
     * List<HashMap<String, Object>> is unchecked.
     */
    private class FriendsLoadCallback implements ResultCallback {

        @Override
        public void onSuccess(Object object) {
            dismissProgress();
            friends = (List<HashMap<String, Object>>)object;
            adapter.replaceAll(friends);
        }

        @Override
        public void onError(String message) {
            dismissProgress();
            showToast(message);
        }
    }

    /**
     * Each onLoaded batch is appended without removing duplicates; onError passes everything
     * collected so far to syncFriends, even an empty list.
     */
    public class ContactsLoadCallback implements SocialPlatform.FriendsCallback {

        @Override
        public void onLoaded(ArrayList<SocialUser> friends) {
            contacts.addAll(friends);
        }

        @Override
        public void onError() {

            friendService.syncFriends(contacts, new FriendsLoadCallback());
        }
    }


    public class FriendListAdapter extends ViewTypeListAdapter<HashMap<String, Object>> {
        final FriendOutsiteAddActivity activity = FriendOutsiteAddActivity.this;

        public FriendListAdapter(Context context) {
            super(context);
        }

            @Override
            protected View createView(Context context, ViewGroup parent, int viewType) {
                // The holder caches the four child views in the view's tag, so bindView does no
                // lookups when a row is recycled.
                View view = this.inflate2(R.layout.activity_friend_outsite_layout_item, parent, false);

                ViewHolder holder = new ViewHolder();
                holder.nicknameView = (TextView) view.findViewById(R.id.weibo_nickname_textview);
                holder.weiboNameView = (TextView) view.findViewById(R.id.weibo_weiboname_textview);
                holder.avatarView = (ImageView) view.findViewById(R.id.weibo_avtar_Image);
                holder.relationButton = (Button) view.findViewById(R.id.weibo_relation_btn);

                view.setTag(holder);
                return view;
            }

            @Override
            protected void bindView(View view, Context context, HashMap<String, Object> object, int position) {
                ViewHolder holder = (ViewHolder)view.getTag();

                LogUtils.logDebug("FriendOutsiteAddActivity", "bindView" + object.get("outsite_id"));
                // String concatenation turns a missing value into the text "null", so a row
                // without a nickname shows "null".
                holder.nicknameView.setText("" + object.get("nickname"));

                String friendKid = "" + object.get("kid");
                String uid = "" + object.get("outsite_id");
                // The cast unboxes, so "relation" must hold a non-null Integer; a missing key
                // throws NullPointerException and another type ClassCastException.
                int relation = (int)object.get("relation");

                // avatar
                String avatar = "";
                String weiboNickname = "";
                // Linear scan with a case-insensitive uid match and no break, so with duplicate
                // uids the last contact wins; with no match avatar and weiboNickname stay empty
                // strings and the default avatar resource is passed as placeholder.
                for (SocialUser contact : contacts) {
                    if (uid.equalsIgnoreCase(contact.uid)) {
                        avatar = contact.avatar;
                        weiboNickname = contact.nickname;
                    }
                }

                holder.weiboNameView.setText(weiboNickname);

                ImageLoader.getInstance().displayImageWithPlaceholder(context, avatar, holder.avatarView,  R.drawable.general_icon_avatar_default);
                // Codes 1 and 3 give the follow label, 2 and 4 the unfollow label; any other code
                // sets no text, so a recycled row keeps its previous label.
                switch (relation) {
                    case 1:
                        holder.relationButton.setText(getString(R.string.friends_button_alert_follow));
                        break;
                    case 2:
                        holder.relationButton.setText(getString(R.string.friends_button_alert_unfollow));
                        break;
                    case 3:
                        holder.relationButton.setText(getString(R.string.friends_button_alert_follow));
                        break;
                    case 4:
                        holder.relationButton.setText(getString(R.string.friends_button_alert_unfollow));
                        break;
                }

                // A new listener per bind carries this row's holder and friend kid, so a recycled
                // view does not act on the row it showed before.
                holder.relationButton.setOnClickListener(new FollowToggleClickListener(this, holder, friendKid));
            }


            /**
             * On success finds the first row whose "kid" matches friend.kid case-insensitively,
             * writes the new relation into that map and refreshes the list; errors are ignored.
             * For example, a result with kid "AB12" updates the row stored with kid "ab12".
             */
            class RelationUpdateCallback implements ResultCallback {

                @Override
                public void onSuccess(Object object) {
                    FriendInfo friend = (FriendInfo)object;

                    // find and update friend
                    String id = "" + friend.kid;
                    // friends must already be set by FriendsLoadCallback, since size() is called
                    // on it.
                    for (int i = 0; i < friends.size(); i++) {
                        if (id.equalsIgnoreCase("" + friends.get(i).get("kid"))) {
                            friends.get(i).put("relation", friend.relation);
                            break;
                        }
                    }

                    adapter.notifyDataSetChanged();
                }

                @Override
                public void onError(String message) {

                }
            }

    }

    /**
     * Static so it holds no reference to the activity; the private constructor still lets the
     * enclosing classes create it.
     */
    static class ViewHolder {
        TextView nicknameView;
        ImageView avatarView;
        TextView weiboNameView;
        Button relationButton;

        private ViewHolder() {}
    }

}
