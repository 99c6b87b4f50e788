/*
 * Latest-items list page that loads SquareLetter rows from DiscoverManager in windows of 18,
 * tracked by a running offset. A refresh resets the offset to 1 and replaces the adapter. A load
 * more requests the next window and appends. Each reply moves the offset forward by the received
 * count. The filter value lives in a StateHolder instance, so setGenderFilter stores it there and
 * starts a refresh. Clicks open the user's own space or the poster's friend space.
 */
package com.melvolix.poppy;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import java.util.ArrayList;

import org.json.JSONObject;

import com.melvolix.poppy.adapter.FriendMomentsAdapter;
import com.melvolix.poppy.lib.BaseListFragment;
import com.melvolix.poppy.lib.IntentLauncher;
import com.melvolix.poppy.lib.LogUtils;
import com.melvolix.poppy.manager.DiscoverManager;
import com.melvolix.poppy.manager.SpaceManager;
import com.melvolix.poppy.manager.UserManager;
import com.melvolix.poppy.model.FriendInfo;
import com.melvolix.poppy.model.SquareLetter;
import com.melvolix.poppy.model.StateHolder;

/**
 * <strong>LatestMomentsFragment</strong> loads the latest moments page by page.
 */
public class LatestMomentsFragment extends BaseListFragment implements AdapterView.OnItemClickListener {

    private final String tag = LatestMomentsFragment.class.getSimpleName();

    private final int pageSize = 1;

    /**
     * Offset of the next item to request, starting at 1. The callback also checks page == 1 to
     * tell a refresh reply from a load-more reply.
     */
    private int page = 1;

    /**
     * Obtained from StateHolder.getInstance. Its freshImageState is sent with every request and
     * rewritten by setGenderFilter.
     */
    private StateHolder pagingState;

    private UserManager userSession;

    private DiscoverManager promotionLoader;

    private FriendMomentsAdapter adapter;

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
    public void onStop() {
        LogUtils.logInfo(tag, "onStop");
        super.onStop();
    }

    @Override
    public void onDestroy() {
        LogUtils.logInfo(tag, "onDestroy");
        super.onDestroy();
    }

    /**
     * Refresh, load more and item clicks dereference these fields, so this must run before them.
     */
    @Override
    public void initData() {

        pagingState = StateHolder.getInstance(activity);

        userSession = new UserManager(activity);

        promotionLoader = new DiscoverManager(activity);
    }

    @Override
    public void initListeners() {
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onPause() {
        LogUtils.logInfo(tag, "onPause");
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        LogUtils.logInfo(tag, "onDestroyView");
        super.onDestroyView();
    }

    @Override
    public boolean hasLeftButton() {
        return true;
    }

    @Override
    public boolean isLoadMoreEnabled() {
        return true;
    }

    @Override
    public String getTitle() {
        return "\u6700\u65b0\u52a8\u6001";
    }

    @Override
    public void onRefresh() {
        // Resetting first makes the reply take the replace branch instead of appending.
        page = 1;
        // Requests 18 items starting at the current offset.
        promotionLoader.loadRefreshImages(
                pagingState.freshImageState,
                page,
                page + 18 - 1,
                new LatestMomentsLoadCallback());

        com.umeng.a.f.a(activity, "V4_Discover_RefreshImages_Refresh");
    }

    @Override
    public void onLoadMore() {
        // Leaves page as is. With page 19 it asks for 19 to 36, and the callback moves page
        // forward afterwards.
        promotionLoader.loadRefreshImages(
                pagingState.freshImageState,
                page,
                page + 18 - 1,
                new LatestMomentsLoadCallback());
    }

    @Override
    public BaseAdapter createAdapter() {
        adapter = new FriendMomentsAdapter(activity);
        return adapter;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // The header count is subtracted to map the list position to the adapter index.
        SquareLetter letter = adapter.getItem(position - listView.getHeaderViewsCount());

        // Items whose kid matches the current profile open the user's own space; kid must not be
        // null.
        if (letter.kid.equals(userSession.getProfile().kid)) {
            IntentLauncher.openMySpace(activity);
        } else {
            openPromotion(letter);
        }
    }

    /**
     * Builds a FriendInfo with the nickname and the kid as a string, then opens that friend's
     * space.
     */
    private void openPromotion(SquareLetter letter) {

        FriendInfo friendInfo = new FriendInfo();

        friendInfo.nickname = letter.nickname;
        friendInfo.kid = "" + letter.kid;

        IntentLauncher.openFriendSpace(activity, friendInfo);
    }

    @Override
    public String getPromotionUrl() {
        return "http://service.example/api/appsecure/get_app_promotion_info2.php";
    }

    @Override
    public void setGenderFilter(int checkedId) {
        // checkedId is stored as given and saved; PagerItemClickListener passes 2.
        pagingState.freshImageState = checkedId;
        pagingState.save();
        pullToRefreshList.doPullRefreshing(true, 500L);
    }

    /**
     * Inner class so it can read and advance page and update the fragment's list widgets.
     */
    public class LatestMomentsLoadCallback implements SpaceManager.PhotoListListener {

        @Override
        public void onPhotoListLoaded(ArrayList<SquareLetter> letters,
                                      int received,
                                      JSONObject response) {

            // page is read when the reply arrives. A value of 1 means the first window, so the
            // adapter is replaced.
            if (page == 1) {
                emptyView.setText("\u70b9\u51fb\u5c4f\u5e55\uff0c\u91cd\u65b0\u52a0\u8f7d");
                pullToRefreshList.onPullDownRefreshComplete();
                pullToRefreshList.setHasMoreData(true, null);
                adapter.replaceAll(letters);
            } else {
                emptyView.setText("\u70b9\u51fb\u5c4f\u5e55\uff0c\u91cd\u65b0\u52a0\u8f7d");
                pullToRefreshList.onPullUpRefreshComplete();

                // An empty, non-null window ends paging with a fixed footer message; otherwise the
                // letters are appended.
                if (letters != null && letters.size() == 0) {
                    pullToRefreshList.setHasMoreData(false, "\u4ec5\u663e\u793a30\u5929\u5185\u7684\u597d\u53cb\u52a8\u6001");
                } else {
                    pullToRefreshList.setHasMoreData(true, null);
                    adapter.addAll(letters);
                }
            }

            // Example: a refresh receiving 18 sets page to 19, and the next load more asks for 19
            // to 36 and receives 10, giving 29. If the first reply holds 0 items, page stays 1 and
            // the next load more replaces the list again.
            page += received;
        }

        @Override
        public void onError(String error) {
            // A failure leaves page unchanged, so the next request asks for the same window.
            if (page == 1) {
                emptyView.setText("\u70b9\u51fb\u5c4f\u5e55\uff0c\u91cd\u65b0\u52a0\u8f7d");
                pullToRefreshList.onPullDownRefreshComplete();
                pullToRefreshList.setHasMoreData(true, null);

                showToast(error);
            } else {
                showToast(error);

                emptyView.setText("\u70b9\u51fb\u5c4f\u5e55\uff0c\u91cd\u65b0\u52a0\u8f7d");
                pullToRefreshList.setHasMoreData(true, null);
                pullToRefreshList.onPullUpRefreshComplete();
            }
        }
    }
}
