/*
 * Shows three swipeable relation lists (friend, follow, fans) with a matching radio tab row, plus
 * a nickname search whose results fill a separate list while the pager is hidden. Page changes and
 * tab checks drive each other: onPageSelected clears the search, asks that page's list fragment to
 * reload and checks its tab, while onCheckedChanged moves the pager only when it is on another
 * page, which stops the loop. Tapping a row stores it in selectedFriend and opens an action sheet
 * whose entries depend on the friend's relation and blackState codes. Each entry is a small
 * listener class that calls back into this fragment, mostly through friendApi with one of the
 * inner callbacks. The callbacks call dismissProgress, toast the outcome, and write changed
 * relations into the shared friends list by kid.
 */
package com.melvolix.poppy;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.melvolix.image.ResultCallback;
import com.melvolix.poppy.adapter.FriendAdapter;
import com.melvolix.poppy.lib.BaseFragment;
import com.melvolix.poppy.lib.IntentLauncher;
import com.melvolix.poppy.lib.LogUtils;
import com.melvolix.poppy.manager.DialogHelper;
import com.melvolix.poppy.manager.FriendManager;
import com.melvolix.poppy.model.FriendCache;
import com.melvolix.poppy.model.FriendInfo;
import com.melvolix.poppy.model.StatCounts;
import com.melvolix.poppy.widget.ActionSheet;
import com.melvolix.poppy.widget.MEditText;
import com.melvolix.poppy.widget.pulltotefreshlistview.PullToRefreshBase;
import com.melvolix.poppy.widget.pulltotefreshlistview.PullToRefreshListView;

import java.util.ArrayList;

/**
 *
 * 好友、关注、粉丝列表及昵称搜索界面
 *
 */

public class FriendFragment extends BaseFragment implements
        ViewPager.OnPageChangeListener, View.OnClickListener, AdapterView.OnItemClickListener,
        RadioGroup.OnCheckedChangeListener, MEditText.InputListener {

    /**
     * Set from the inflated root view in initData; the listener classes start activities with it,
     * and OpenChatListener casts it to Activity.
     */
    Context context;
    /**
     * One FriendManager per view creation; list pages, searches and the relation and blacklist
     * requests all go through it, and the listener classes reach it as owner.friendApi.
     */
    FriendManager friendApi;
    FriendCache friendCache;

    /**
     * Shared list that row clicks and RelationChangeCallback read: SearchCallback replaces it with
     * search results, and refreshCounts points it at a tab's friendList, the same object rather
     * than a copy.
     */
    public ArrayList<FriendInfo> friends;

    private View rootView;
    private ViewPager pager;
    private ImageButton discoverButton;
    private LinearLayout meterLayout;
    private RadioGroup tabGroup;
    private RadioButton friendTab;
    private RadioButton followTab;
    private RadioButton fansTab;
    private ImageButton addButton;
    private MEditText searchEdit;
    private TextView searchButton;

    private ListView searchList;

    private FriendAdapter searchAdapter;
    private FriendPagerAdapter pagerAdapter;
    private FriendListFragment friendFragment;
    private FriendListFragment followFragment;
    private FriendListFragment fansFragment;

    /**
     * Last row tapped in either list; BlacklistCallback reads its blackState to pick its message
     * and flips it on success.
     */
    private FriendInfo selectedFriend;

    /**
     * RelationChangeCallback chooses its toast by this value; only FOLLOW, UNFOLLOW and REMOVEFANS
     * have a message, other values update the list without a toast.
     */
    public enum RelationChangeType{
        RELATION_CHANGE_TYPE_FOLLOW,
        RELATION_CHANGE_TYPE_UNFOLLOW,
        RELATION_CHANGE_TYPE_FANS,
        RELATION_CHANGE_TYPE_REMOVEFANS,

        RELATION_CHANGE_TYPE_REMOVEBLACK,
        RELATION_CHANGE_TYPE_ADDBLACK,
    }

    /**
     * Maps pager positions 0, 1 and 2 to the three list fragments built in initData; any other
     * index yields null, but getCount keeps the pager within 0 to 2.
     */
    public class FriendPagerAdapter extends FragmentPagerAdapter {

        public FriendPagerAdapter(Fragment fragment) {
            // The support library in use has no child fragment manager, so the pages go into the
            // manager that holds this fragment.
            super(fragment.getFragmentManager());
        }

        @Override
        public Fragment getItem(int index) {
            Fragment fragment = null;
            switch (index) {
                case 0:
                    fragment = friendFragment;
                    break;
                case 1:
                    fragment = followFragment;
                    break;
                case 2:
                    fragment = fansFragment;
                    break;
                default:
                    break;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return 3;
        }
    }

    /**
     * Result handler for searchFriends; the cast result becomes friends, so a tap on searchList
     * indexes the same list the adapter shows.
     */
    public class SearchCallback implements ResultCallback{

        @Override
        public void onSuccess(Object object) {
            dismissProgress();
            friends = (ArrayList<FriendInfo>) object;
            LogUtils.logDebug("FriendFragment", "friends=" + friends.size());

            // The pager is hidden whether or not anything matched; resetSearch is what shows it
            // again.
            pager.setVisibility(View.GONE);
            // An empty result clears the old rows and toasts that nothing matched, instead of
            // leaving stale results on screen.
            if (friends != null && friends.size() > 0) {
                searchAdapter.replaceAll(friends);
                searchAdapter.notifyDataSetChanged();
            } else {
                searchAdapter.clear();
                showToast(getString(R.string.friends_alert_matched_friends));
            }
        }

        @Override
        public void onError(String message) {
            dismissProgress();
            showToast(message);
        }
    }

    /**
     * One handler serves both add and remove: blackState 0 means the request was an add, so
     * success toasts "added" and sets 1; 1 means a removal and sets 0. Example: a friend at 0 is
     * confirmed, success sets 1, and the next action sheet offers removal instead.
     */
    public class BlacklistCallback implements ResultCallback{

        @Override
        public void onSuccess(Object object) {
            dismissProgress();

            if(selectedFriend.blackState == 0){
                showToast("已将"+ selectedFriend.nickname + "加入黑名单");
                selectedFriend.blackState = 1;
            }else{
                showToast("已将"+ selectedFriend.nickname + "移出黑名单");
                selectedFriend.blackState = 0;
            }
        }

        @Override
        public void onError(String message) {
            dismissProgress();

            // A failure leaves blackState as it was, so the same state picks which failure message
            // to show.
            if(selectedFriend.blackState == 0){
                showToast("将"+ selectedFriend.nickname + "加入黑名单失败");
            }else{
                showToast("将"+ selectedFriend.nickname + "移出黑名单失败");
            }
        }
    }

    /**
     * Holds the change kind and the friend the request was for, so the toast can name that friend
     * after the server answers.
     */
    public class RelationChangeCallback implements ResultCallback{
        private RelationChangeType changeType;
        private FriendInfo friend;

        public RelationChangeCallback(RelationChangeType changeType, FriendInfo friend){
            this.changeType = changeType;
            this.friend = friend;
        }

        @Override
        public void onSuccess(Object object) {
            dismissProgress();

            // The server returns the updated friend; its relation is copied into each entry of
            // friends with the same kid, so the next action sheet shows the new options.
            FriendInfo updFriend = (FriendInfo) object;

            for(FriendInfo friend : friends){
                if(friend.kid.equals(updFriend.kid)){
                    friend.relation = updFriend.relation;
                }
            }

            // Past the loop, friend again means the field passed to the constructor; the loop
            // variable hid it only inside the loop.
            if(changeType.equals(RelationChangeType.RELATION_CHANGE_TYPE_FOLLOW)){
                // 直接关注
                showToast("已关注了" + friend.nickname);
            }else if(changeType.equals(RelationChangeType.RELATION_CHANGE_TYPE_UNFOLLOW)){
                // 不关注
                showToast("已取消对" + friend.nickname + "关注");
            }else if(changeType.equals(RelationChangeType.RELATION_CHANGE_TYPE_REMOVEFANS)){
                // 移除粉丝
                showToast("已将" + friend.nickname + "移除了粉丝");
            }
        }

        @Override
        public void onError(String message) {
            dismissProgress();

            // On failure no relation is changed; only a message naming the friend is shown.
            if(changeType.equals(RelationChangeType.RELATION_CHANGE_TYPE_FOLLOW)){
                // 直接关注
                showToast("关注" + friend.nickname + "失败");
            }else if(changeType.equals(RelationChangeType.RELATION_CHANGE_TYPE_UNFOLLOW)){
                // 不关注
                showToast("取消关注" + friend.nickname + "失败");
            }else if(changeType.equals(RelationChangeType.RELATION_CHANGE_TYPE_REMOVEFANS)){
                // 移除粉丝
                showToast("将" + friend.nickname + "移除粉丝失败");
            }
        }
    }

    /**
     * One page of the pager; listType ("friend", "follow" or "fans") is passed to loadFriendPage,
     * and friendList keeps loaded rows across view re-creation so a returning page can refill its
     * adapter without a request.
     */
    public class FriendListFragment extends BaseFragment implements AdapterView.OnItemClickListener,
            PullToRefreshBase.OnRefreshListener<ListView> {

        private View contentView;
        PullToRefreshListView pullList;
        private ListView listView;
        protected int nextPage;
        public int currentPage = 1;
        private String listType;
        FriendAdapter friendAdapter;
        private Context context;
        private TextView friendCountText;
        private TextView followCountText;
        private TextView fansCountText;
        private View emptyView;
        private StatCounts relationStats;
        public boolean loaded = false;
        public ArrayList<FriendInfo> friendList = new ArrayList<FriendInfo>();

        public FriendListFragment(String type) {
            listType = type;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            super.onCreateView(inflater, null, null);
            LogUtils.logDebug("FriendFragment", "onCreateView");

            // Without a parent container there is nowhere to attach the list, so no view is made.
            if (container == null) {
                return null;
            }

            contentView = inflater.inflate(
                    R.layout.fragment_friend_layout, container, false);
            context = contentView.getContext();
            initData();
            // initViews must run before loadCachedOrRefresh, which needs the adapter and pull list
            // that initViews creates.
            initViews();
            loadCachedOrRefresh();

            return contentView;
        }

        private void initData() {
        }

        /**
         * The count labels are the parent's tab buttons, looked up in the parent's view, so this
         * needs the parent's onCreateView to have returned first.
         */
        private void initViews() {
            View pagerView = FriendFragment.this.getView();

            friendCountText = (TextView) pagerView
                    .findViewById(R.id.fiend_tab_indicator_0);
            followCountText = (TextView) pagerView
                    .findViewById(R.id.fiend_tab_indicator_1);
            fansCountText = (TextView) pagerView
                    .findViewById(R.id.fiend_tab_indicator_2);
            emptyView = contentView.findViewById(R.id.friend_list_empty);
            friendAdapter = new FriendAdapter(
                    context.getApplicationContext());
            pullList = (PullToRefreshListView) contentView
                    .findViewById(R.id.pulldownlistview);
            pullList.setPullLoadEnabled(false);
            pullList.setScrollLoadEnabled(true);
            pullList.setOnRefreshListener(this);

            listView = pullList.getRefreshableView();
            listView.setOnItemClickListener(this);
            listView.setAdapter(friendAdapter);


        }

        /**
         * Rows already in friendList go straight into the new adapter; with none, only the friend
         * page starts a pull refresh here, because the follow and fans pages load through
         * reloadTab when selected.
         */
        private void loadCachedOrRefresh() {
            if(friendList.size()>0){
                friendAdapter.replaceAll(friendList);
            }else {
                if(listType.equals("friend")) {
                    pullList.doPullRefreshing(true, 300);
                }
            }
        }

        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> view) {
            // Pull-down always starts again from page 1.
            currentPage = 1;
            requestPage(listType, currentPage);
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> view) {
            nextPage = nextPage + 1;
            requestPage(listType, nextPage);
        }

        /**
         * Reads the shared StatCounts and shows the empty view only when the count for this page's
         * own type is 0. Example: listType "follow" with follow 0 and friend 5 shows the empty
         * view. The three tab labels are then rewritten from the counts.
         */
        void refreshCounts() {
            relationStats = StatCounts
                    .getInstance(context);

            if (listType.equals("friend")
                    && relationStats.friend == 0) {
                emptyView.setVisibility(View.VISIBLE);
            } else if (listType.equals("follow")
                    && relationStats.follow == 0) {
                emptyView.setVisibility(View.VISIBLE);
            } else if (listType.equals("fans")
                    && relationStats.fans == 0) {
                emptyView.setVisibility(View.VISIBLE);
            } else {
                emptyView.setVisibility(View.GONE);
            }

            friendCountText.setText(getString(
                            R.string.friends_text_friend_title,
                            relationStats.friend));
            followCountText.setText(getString(
                            R.string.friends_text_follow_title,
                            relationStats.follow));
            fansCountText.setText(getString(
                            R.string.friends_text_fans_title,
                            relationStats.fans));
            // Points the parent's friends at this page's rows, so parent-level taps and
            // RelationChangeCallback act on this list.
            friends = friendList;
        }

        /**
         * The refresh is posted with no delay so it runs on a later turn of the message loop,
         * after the page-change callback that called this has returned.
         */
        public void reloadTab(String type) {
            emptyView.setVisibility(View.GONE);
            listView.postDelayed(new DelayedRefreshRunnable(this, type), 0);
        }

        /**
         * The loaded page is reported to a ListLoadCallback bound to this fragment.
         */
        public void requestPage(String listType, int page) {
            friendApi.loadFriendPage(listType, page, new ListLoadCallback(this));
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The row id, not the position, indexes friendList; an id outside the list throws and
            // the catch drops the tap.
            try {
                selectedFriend = friendList.get((int) id);
                onClickAvatar(selectedFriend);
            } catch (Exception e) {
            }
        }
    }

    /**
     * initData runs first because initViews hands searchAdapter and pagerAdapter to the views, and
     * initData reads context from rootView.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_friend, container,
                false);

        initData();
        initViews();

        return rootView;
    }

    /**
     * context comes from rootView, so rootView must already be inflated.
     */
    private void initData() {
        context = rootView.getContext();
        searchAdapter = new FriendAdapter(context);
        pagerAdapter = new FriendPagerAdapter(this);

        friendApi = new FriendManager(context);
        friendCache = new FriendCache(context.getApplicationContext());

        // New list fragments are made on each onCreateView; the pager adapter only reads them
        // later, in getItem.
        friendFragment = new FriendListFragment("friend");
        followFragment = new FriendListFragment("follow");
        fansFragment = new FriendListFragment("fans");
    }

    private void initViews() {
        pager = (ViewPager) rootView.findViewById(R.id.pager);
        // The pages go into the activity's one fragment manager, where the Discover tab's pager
        // also has R.id.pager: an id of its own keeps each page in its own pager.
        pager.setId(View.generateViewId());
        discoverButton = (ImageButton) rootView.findViewById(R.id.discover_image);
        meterLayout = (LinearLayout) rootView.findViewById(R.id.friend_meters_ll);
        friendTab = (RadioButton) rootView.findViewById(R.id.fiend_tab_indicator_0);
        followTab = (RadioButton) rootView.findViewById(R.id.fiend_tab_indicator_1);
        fansTab = (RadioButton) rootView.findViewById(R.id.fiend_tab_indicator_2);
        tabGroup = (RadioGroup) rootView.findViewById(R.id.friend_tabwidget);
        addButton = (ImageButton) rootView.findViewById(R.id.friendadd_image);
        searchEdit = (MEditText) rootView.findViewById(R.id.friend_meters_edittext);
        // Text changes reach onChanged, which switches the search button's background.
        searchEdit.setTextListener(this);
        searchButton = (TextView) rootView.findViewById(R.id.search_btn);
        searchList = (ListView) rootView.findViewById(R.id.friend_searchlistview);

        tabGroup.setOnCheckedChangeListener(this);
        pager.setAdapter(pagerAdapter);
        // Item 0 is set before the page listener, so onPageSelected does not run for the first
        // page; that page loads through loadCachedOrRefresh instead.
        pager.setCurrentItem(0);
        pager.setOnPageChangeListener(this);
        addButton.setOnClickListener(this);
        discoverButton.setOnClickListener(this);
        searchButton.setOnClickListener(this);
        searchList.setAdapter(searchAdapter);

        searchList.setOnItemClickListener(this);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * Checking the tab here fires onCheckedChanged, which finds the pager already on this position
     * and does nothing more. Example: swiping to page 1 checks followTab, and onCheckedChanged
     * sees getCurrentItem() equal to 1.
     */
    @Override
    public void onPageSelected(int position) {
        switch (position) {
            case 0:
                searchAdapter.clear();
                searchEdit.setText("");

                friendFragment.reloadTab("friend");
                friendTab.setChecked(true);

                break;
            case 1:
                searchAdapter.clear();
                searchEdit.setText("");

                followFragment.reloadTab("follow");
                followTab.setChecked(true);
                break;
            case 2:
                searchAdapter.clear();
                searchEdit.setText("");
                // Only the fans page resets its page counter before reloading.
                fansFragment.currentPage = 1;

                fansFragment.reloadTab("fans");
                fansTab.setChecked(true);

                break;
            default:
                break;
        }
    }

    /**
     * The pager moves only when it is on another page, which ends the loop with onPageSelected and
     * avoids sending the tab event twice.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.fiend_tab_indicator_0:
                if (pager.getCurrentItem() != 0) {
                    pager.setCurrentItem(0);
                    com.umeng.a.f.a(context, "V4_Friend_Tab",
                            "friend");
                }
                break;
            case R.id.fiend_tab_indicator_1:
                if (pager.getCurrentItem() != 1) {
                    pager.setCurrentItem(1);
                    com.umeng.a.f.a(context, "V4_Friend_Tab",
                            "follow");
                }
                break;
            case R.id.fiend_tab_indicator_2:
                if (pager.getCurrentItem() != 2) {
                    pager.setCurrentItem(2);
                    com.umeng.a.f.a(context, "V4_Friend_Tab",
                            "fans");
                }
                break;
        }
    }

    /**
     * Used by searchList: the row id indexes friends, which SearchCallback filled with the shown
     * results.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long index) {
        selectedFriend = friends.get((int) index);
        onClickAvatar(selectedFriend);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The discover button toggles the search bar; the old results are cleared first.
            case R.id.discover_image:
                searchAdapter.clear();
                resetSearch();
                break;
            case R.id.search_btn:
                doSearch();
                break;
            case R.id.friendadd_image:
                IntentLauncher.openFriendAdd(getActivity());
            default:
                break;
        }
    }

    /**
     * Two cases: with the search bar hidden and the pager showing, the bar is shown; otherwise the
     * pager comes back and the bar hides. Example: after a search the pager is GONE, so the else
     * branch restores it.
     */
    private void resetSearch() {
        searchEdit.setText("");
        if (!meterLayout.isShown() && pager.isShown()) {
            meterLayout.setVisibility(View.VISIBLE);
        } else {
            pager.setVisibility(View.VISIBLE);
            meterLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Input is trimmed, so only spaces counts as empty and gets a toast instead of a request.
     */
    private void doSearch() {
        String query = searchEdit.getText().toString().trim();
        if ("".equalsIgnoreCase(query)) {
            showToast(getString(
                    R.string.friends_alert_search_nickname));
        } else {
            // The search is limited to the current page's type; "friend" is kept for any other
            // page index.
            String listType = "friend";
            switch (pager.getCurrentItem()) {
                case 0:
                    listType = "friend";
                    break;
                case 1:
                    listType = "follow";
                    break;
                case 2:
                    listType = "fans";
                    break;
            }
            friendApi.searchFriends(query, listType, new SearchCallback());
            com.umeng.a.f.a(context, "V4_Friend_Search");
        }
    }

    /**
     * Message, space and relation entries are always added; then relation 1 adds follow, 2 adds
     * unfollow, 3 adds follow and remove-fans, 4 adds unfollow and remove-fans, and any other code
     * adds nothing. blackState 0 adds blacklisting, 1 adds removal, other values neither.
     */
    private void onClickAvatar(FriendInfo friend) {
        ActionSheet friendMenu = new ActionSheet(context, rootView);
        friendMenu.setTitle(getString(R.string.friends_button_alert_title));
        friendMenu
                .addItem(getString(R.string.friends_button_alert_send_message),
                        new OpenChatListener(this, friend));
        friendMenu
                .addItem(getString(R.string.friends_button_alert_friendspace),
                        new FriendSpaceClickListener(this, friend));
        friendMenu
                .addItem(getString(R.string.friends_button_alert_relation),
                        new FriendRelationClickListener(this, friend));

        switch (friend.relation) {
            case 1:
                friendMenu
                        .addItem(getString(R.string.friends_button_alert_follow),
                                new FollowAltClickListener(this, friend));
                break;
            case 2:
                friendMenu
                        .addItem(getString(R.string.friends_button_alert_unfollow),
                                new UnfollowClickListener2(this, friend));
                break;
            case 3:
                friendMenu
                        .addItem(getString(R.string.friends_button_alert_follow),
                                new FollowClickListener(this, friend));
                friendMenu.addItem(
                        getString(R.string.friends_button_alert_removefans),
                        new RemoveFansClickListener2(this, friend));
                break;
            case 4:
                friendMenu
                        .addItem(getString(R.string.friends_button_alert_unfollow),
                                new UnfollowClickListener(this, friend));
                friendMenu.addItem(
                        getString(R.string.friends_button_alert_removefans),
                        new RemoveFansClickListener(this, friend));
                break;
        }

        switch (friend.blackState){
            case 0:{
                friendMenu.addItem(
                        getString(R.string.friends_button_alert_addblack),
                        new AddBlackClickListener(this, friend));
                break;
            }
            case 1:{
                friendMenu.addItem(
                        getString(R.string.friends_button_alert_removeblack),
                        new RemoveBlackClickListener(this, friend));
                break;
            }
        }

        friendMenu.show();
    }

    /**
     * Only the OK button gets a listener, so cancelling sends nothing; the parameter hides the
     * field, and the dialog listener gets the friend passed in.
     */
    void showAddBlackConfirm(FriendInfo selectedFriend) {
        DialogHelper helper = new DialogHelper(context);

        helper.showOkCancelDialog("提醒", "确定将"+selectedFriend.nickname+"加入黑名单？",
                new FriendAddBlackDialogListener(this, selectedFriend), null);
    }

    void showRemoveBlackConfirm(FriendInfo selectedFriend) {
        DialogHelper helper = new DialogHelper(context);

        helper.showOkCancelDialog("提醒", "确定将"+selectedFriend.nickname+"移出黑名单？",
                new RemoveBlackDialogListener(this, selectedFriend), null);
    }

    void showRemoveFansConfirm(FriendInfo selectedFriend) {
        DialogHelper helper = new DialogHelper(context);

        helper.showOkCancelDialog("提醒", "确定将"+selectedFriend.nickname+"移除粉丝？",
                new RemoveFansDialogListener(this, selectedFriend), null);
    }

    /**
     * While the search bar shows, back closes it through resetSearch and returns false; otherwise
     * the base class decides.
     */
    @Override
    public boolean onBackPressed() {
        if (meterLayout.isShown()) {
            resetSearch();
            return false;
        } else {
            return super.onBackPressed();
        }
    }

    @Override
    public void onBeforeChanged(CharSequence s, int start, int count,
                                int after) {

    }

    /**
     * The background only signals whether text is present; the button stays clickable, and
     * doSearch checks for empty input itself.
     */
    @Override
    public void onChanged(CharSequence s, int start, int before, int count) {
        if (s != null && s.length() > 0) {
            searchButton
                    .setBackgroundResource(R.drawable.friend_search_selector);
        } else {
            searchButton
                    .setBackgroundResource(R.drawable.friend_search_disable);
        }
    }

    @Override
    public void onAfterChanged(Editable s) {
    }


}
