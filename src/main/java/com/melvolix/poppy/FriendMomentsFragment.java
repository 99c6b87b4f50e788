/*
 * Friend-moments list page built on BaseListFragment. A pull-down refresh asks MomentsManager for
 * moments with event id 0 and replaces the adapter's contents. A pull-up load more passes the id
 * of the last moment shown and appends the reply. Both callbacks reset the empty-view prompt and
 * close the matching refresh indicator. An item click opens the user's own space, a chat or a
 * friend's space, chosen by the moment's kid and type. The gender filter has no effect on this
 * page.
 */
package com.melvolix.poppy;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import java.util.ArrayList;

import com.melvolix.image.ResultCallback;
import com.melvolix.poppy.adapter.MomentEventAdapter;
import com.melvolix.poppy.lib.BaseListFragment;
import com.melvolix.poppy.lib.IntentLauncher;
import com.melvolix.poppy.lib.LogUtils;
import com.melvolix.poppy.manager.MomentsManager;
import com.melvolix.poppy.manager.UserManager;
import com.melvolix.poppy.model.FriendInfo;
import com.melvolix.poppy.model.MomentEvent;

/**
 * <strong>FriendMomentsFragment</strong> loads friend moments page by page.
 *
 * @see MomentEventAdapter
 */
public class FriendMomentsFragment extends BaseListFragment implements
        AdapterView.OnItemClickListener {

    /**
     * Log tag used by every lifecycle and debug message in this class.
     */
    private final String tag = FriendMomentsFragment.class.getSimpleName();

    /**
     * Gives the current profile whose kid is compared with each clicked moment's kid.
     */
    private UserManager userSession;

    private MomentsManager momentLoader;

    /**
     * Assigned in createAdapter and read by both callbacks, onItemClick and onLoadMore, so
     * createAdapter must have run before any of them.
     */
    private MomentEventAdapter adapter;

    /**
     * These lifecycle overrides only log their name under tag and then delegate to the base class.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        LogUtils.logInfo(tag, "onCreate");
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogUtils.logInfo(tag, "onCreateView");
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onResume() {
        LogUtils.logInfo(tag, "onResume");
        super.onResume();
    }

    @Override
    public void onPause() {
        LogUtils.logInfo(tag, "onPause");
        super.onPause();
    }

    @Override
    public void onStop() {
        LogUtils.logInfo(tag, "onStop");
        super.onStop();
    }

    @Override
    public void onDestroy() {
        LogUtils.logInfo(tag, "onDestroy");
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        LogUtils.logInfo(tag, "onDestroyView");
        super.onDestroyView();
    }

    /**
     * Creates the two managers with the host activity. Refresh, load more and item clicks
     * dereference them, so this must run first.
     */
    @Override
    public void initData() {

        momentLoader = new MomentsManager(activity);

        userSession = new UserManager(activity);
    }

    @Override
    public void initListeners() {
        listView.setOnItemClickListener(this);
    }

    /**
     * Each request builds a new callback instance, so overlapping requests report to separate
     * objects.
     */
    private void refreshMoments(long eventId) {
        momentLoader.loadMoments(eventId, new FriendMomentsRefreshCallback());
    }

    /**
     * eventId comes from onLoadMore as the id of the last moment in the adapter and is passed to
     * loadMoments unchanged.
     */
    private void loadMoreMoments(long eventId) {
        momentLoader.loadMoments(eventId, new FriendMomentsLoadMoreCallback());
    }

    /**
     * Inner class so it can reach the fragment's emptyView, pullToRefreshList and adapter.
     */
    public class FriendMomentsLoadMoreCallback implements ResultCallback {

        @Override
        public void onSuccess(Object result) {
            emptyView.setText("\u70b9\u51fb\u5c4f\u5e55\uff0c\u91cd\u65b0\u52a0\u8f7d");

            // Unchecked cast; a result of any other type throws ClassCastException here, before
            // the indicator is closed.
            ArrayList<MomentEvent> moments = (ArrayList<MomentEvent>) result;

            pullToRefreshList.onPullUpRefreshComplete();

            // An empty, non-null page ends paging with a fixed footer message. Any other result
            // keeps paging on and is appended: five moments give hasMore true and five new rows.
            if (moments != null && moments.size() == 0) {
                pullToRefreshList.setHasMoreData(false, "\u4ec5\u663e\u793a30\u5929\u5185\u7684\u597d\u53cb\u52a8\u6001");
            } else {
                pullToRefreshList.setHasMoreData(true, null);
                adapter.addAll(moments);
            }
        }

        @Override
        public void onError(String error) {
            showToast(error);

            emptyView.setText("\u70b9\u51fb\u5c4f\u5e55\uff0c\u91cd\u65b0\u52a0\u8f7d");
            // Paging stays enabled after a failure, so the user can pull up and retry.
            pullToRefreshList.setHasMoreData(true, null);
            pullToRefreshList.onPullUpRefreshComplete();
        }
    }

    /**
     * Refresh callback: it always re-enables more data and replaces the whole adapter list with
     * the reply, even when the reply is empty.
     */
    public class FriendMomentsRefreshCallback implements ResultCallback {

        @Override
        public void onSuccess(Object result) {
            emptyView.setText("\u70b9\u51fb\u5c4f\u5e55\uff0c\u91cd\u65b0\u52a0\u8f7d");
            pullToRefreshList.onPullDownRefreshComplete();
            pullToRefreshList.setHasMoreData(true, null);
            adapter.replaceAll((ArrayList<MomentEvent>) result);
        }

        @Override
        public void onError(String error) {
            // On failure the adapter keeps its previous rows; only the indicators and prompt are
            // reset.
            emptyView.setText("\u70b9\u51fb\u5c4f\u5e55\uff0c\u91cd\u65b0\u52a0\u8f7d");
            pullToRefreshList.onPullDownRefreshComplete();
            pullToRefreshList.setHasMoreData(true, null);

            showToast(error);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

        // Header rows shift list positions, so the header count is subtracted to get the adapter
        // index. With one header, position 3 reads item 2.
        MomentEvent userMoment = adapter.getItem(
                position - listView.getHeaderViewsCount());

        LogUtils.logDebug(tag, "userMoment=" + userMoment.nickname + "type=" + userMoment.type);

        // A moment whose kid matches the current profile always opens the user's own space,
        // whatever its type. kid must not be null here.
        if (userMoment.kid.equals(userSession.getProfile().kid)) {
            IntentLauncher.openMySpace(activity);
        } else {
            // Types 1001, 1002, 1011 and 1012 open a chat, and 1101 and 1102 open the friend
            // space. Any other type does nothing.
            switch (userMoment.type) {
                case 1001:
                    openChat(userMoment);
                    break;

                case 1002:
                    openChat(userMoment);
                    break;

                case 1011:
                    openChat(userMoment);
                    break;

                case 1012:
                    openChat(userMoment);
                    break;

                case 1101:
                    openUserProfile(userMoment);
                    break;

                case 1102:
                    openUserProfile(userMoment);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Builds a FriendInfo holding only the nickname and the kid as a string, then opens that
     * friend's space.
     */
    private void openUserProfile(MomentEvent userMoment) {

        FriendInfo friendInfo = new FriendInfo();

        friendInfo.nickname = userMoment.nickname;
        LogUtils.logDebug(tag, "kid=" + userMoment.kid);
        friendInfo.kid = "" + userMoment.kid;

        IntentLauncher.openFriendSpace(activity, friendInfo);
    }

    /**
     * Both extras are sent as strings through the "" prefix. The transition override comes after
     * the call to startActivity.
     */
    private void openChat(MomentEvent userMoment) {
        Intent intent = new Intent(activity, ChatConversationActivity.class);

        intent.putExtra("kid", "" + userMoment.kid);
        intent.putExtra("nickname", "" + userMoment.nickname);
        startActivity(intent);

        activity.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    @Override
    public boolean hasLeftButton() {
        return false;
    }

    @Override
    public boolean isLoadMoreEnabled() {
        return true;
    }

    @Override
    public String getTitle() {
        return "\u597d\u53cb\u52a8\u6001";
    }

    @Override
    public void onRefresh() {
        // Passes 0 instead of a last-item id. The refresh callback then replaces the list rather
        // than appending.
        refreshMoments(0L);
        com.umeng.a.f.a(activity, "V4_Discover_FriendMoments_Refresh");
    }

    @Override
    public void onLoadMore() {
        // Nothing is requested while the adapter is empty, because no last id exists yet.
        if (adapter.getCount() > 0) {
            // The last row's id is the paging point: if the bottom moment has id 500, 500 is sent.
            MomentEvent userMoment = adapter.getItem(adapter.getCount() - 1);
            loadMoreMoments(userMoment.id);
        }
    }

    @Override
    public BaseAdapter createAdapter() {
        adapter = new MomentEventAdapter(activity);
        return adapter;
    }

    @Override
    public String getPromotionUrl() {
        return "http://service.example/api/appsecure/get_app_promotion_info3.php";
    }

    /**
     * The pager's filter button calls this with 2, and this page stays unchanged.
     */
    @Override
    public void setGenderFilter(int checkedId) {
        // Filtering is not supported here.
    }
}
