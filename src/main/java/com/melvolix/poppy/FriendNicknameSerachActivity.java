/*
 * Searches users by nickname and opens the chosen user's space. As the keyword changes, the search
 * button switches between enabled and disabled backgrounds; pressing it trims the keyword, shows a
 * toast if blank, and otherwise opens a progress dialog and calls FriendManager.searchUsers.
 * NicknameSearchCallback closes that dialog and fills or clears the FriendAdapter list and its
 * divider, and tapping a row opens either the own space or the friend's space.
 */
package com.melvolix.poppy;

import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.melvolix.image.ResultCallback;
import com.melvolix.poppy.adapter.FriendAdapter;
import com.melvolix.poppy.lib.BaseActivity;
import com.melvolix.poppy.lib.IntentLauncher;
import com.melvolix.poppy.lib.LogUtils;
import com.melvolix.poppy.manager.FriendManager;
import com.melvolix.poppy.model.FriendInfo;
import com.melvolix.poppy.model.UserInfo;
import com.melvolix.poppy.widget.MEditText;

import java.util.ArrayList;

public class FriendNicknameSerachActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, MEditText.InputListener {

    private MEditText searchEdit;
    private TextView searchButton;
    private ListView resultList;

    private FriendManager friendService;
    private FriendAdapter resultAdapter;

    private View divider;
    private MEditText.InputListener textListener = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_friend_nickname_layout);
        // initServices must run first, because initViews sets resultAdapter on the list view.
        initServices();
        initViews();
    }

    private void initServices() {
        friendService = new FriendManager(this);
        resultAdapter = new FriendAdapter(this);
    }

    private void initViews() {
        searchEdit = (MEditText) findViewById(R.id.medt_search);
        searchEdit.setTextListener(this);

        searchButton = (TextView) findViewById(R.id.imgb_search);
        searchButton.setOnClickListener(this);

        resultList = (ListView)findViewById(R.id.lv_search);
        divider = findViewById(R.id.v_divider);
        resultList.setAdapter(resultAdapter);
        resultList.setOnItemClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgb_search:
                // Trimming makes a whitespace-only keyword count as empty, so "   " gives the
                // toast and sends no request.
                String keyword = searchEdit.getText().toString().trim();
                if (keyword.equals("")) {
                    showToast(getString(R.string.friends_alert_search_allnickname));
                } else {
                    showProgress(getString(R.string.dialog_loading));
                    friendService.searchUsers(keyword, new NicknameSearchCallback());

                    com.umeng.a.f.a(this, "V4_Friend_Add_Search");
                }

                break;
        }
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A null item does nothing; otherwise friend.kid must be non-null, as equals is called on
        // it.
        FriendInfo friend = resultAdapter.getItem(position);

        if (friend != null) {
            // A fresh UserInfo supplies the kid to compare with; a match opens
            // IntentLauncher.openMySpace instead of the friend's space.
            UserInfo profile = new UserInfo(this);

            if (friend.kid.equals(profile.kid)) {
                IntentLauncher.openMySpace(this);
            } else {
                LogUtils.logDebug(className, "enter space");
                IntentLauncher.openFriendSpace(this, friend);
            }
        }
    }


    @Override
    public void onBeforeChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onChanged(CharSequence s, int start, int before, int count) {
        // Only the background changes and the button stays clickable; s is untrimmed, so "  "
        // shows the enabled style yet onClick still rejects it.
        if (s != null && s.length() > 0) searchButton.setBackgroundResource(R.drawable.friend_search_selector);
        else searchButton.setBackgroundResource(R.drawable.friend_search_disable);
    }

    @Override
    public void onAfterChanged(Editable s) {

    }


    /**
     * Both paths dismiss the progress dialog opened in onClick; onSuccess casts the result to
     * ArrayList<FriendInfo> unchecked.
     */
    public class NicknameSearchCallback implements ResultCallback {
        @Override
        public void onSuccess(Object object) {
            dismissProgress();
            ArrayList<FriendInfo> friends = (ArrayList<FriendInfo>)object;
            if (resultAdapter != null) {
                // Results replace the list and show the divider; a null or empty result clears the
                // list, hides the divider and shows the friends_alert_matched_friends toast.
                if (friends != null && friends.size() > 0) {
                    divider.setVisibility(View.VISIBLE);
                    resultAdapter.replaceAll(friends);
                    resultAdapter.notifyDataSetChanged();
                } else {
                    // clear listview
                    resultAdapter.clear();
                    divider.setVisibility(View.GONE);
                    showToast(getString(R.string.friends_alert_matched_friends));
                }
            }
        }

        @Override
        public void onError(String message) {
            dismissProgress();
            showToast(message);
            // An error also clears earlier results and hides the divider, so matches from a
            // previous search are not left on screen.
            if (resultAdapter != null) {
                if (divider != null) divider.setVisibility(View.GONE);
                resultAdapter.clear();
            }
        }
    }
}
