/*
 * Builds a list page entirely in code: a FrameLayout holds a pull-to-refresh list and a full-size
 * tap-to-reload text view, which the list shows only while its adapter is empty. onCreate creates
 * the AdManager and calls initData before onCreateView runs. onCreateView then builds the views,
 * calls createAdapter and initListeners, requests the banners and starts the first refresh.
 * Subclasses can therefore use activity and adManager in initData, and listView in initListeners.
 * Pulling down calls onRefresh, and scrolling to the end calls onLoadMore only when
 * isLoadMoreEnabled returns true. The banner list delivered by the ad callback is kept in banners,
 * and both banner click handlers index into it by position.
 */
package com.melvolix.poppy.lib;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import com.melvolix.image.ResultCallback;
import com.melvolix.poppy.BrowserActivity;
import com.melvolix.poppy.R;
import com.melvolix.poppy.manager.AdManager;
import com.melvolix.poppy.model.Banner;
import com.melvolix.poppy.model.BannerStore;
import com.melvolix.poppy.widget.BannerView;
import com.melvolix.poppy.widget.pulltotefreshlistview.PullToRefreshBase;
import com.melvolix.poppy.widget.pulltotefreshlistview.PullToRefreshListView;

/**
 * A Discover page: a pull-to-refresh list with a promotion banner as its header and a tap-to-reload
 * empty view. Subclasses give the adapter, the loading and the title-bar answers; the list starts
 * refreshing once its view is built.
 */
public abstract class BaseListFragment extends BaseFragment implements TitleBarFragment,
        PullToRefreshBase.OnRefreshListener<ListView>, BannerView.OnItemClickListener {

    protected Activity activity;
    protected ListView listView;
    protected TextView emptyView;
    protected PullToRefreshListView pullToRefreshList;
    protected AdManager adManager;
    private BannerView bannerView;
    /**
     * Set only by BannerLoadCallback and null until the ads arrive, so both click handlers check
     * it before indexing.
     */
    private ArrayList<Banner> banners;

    /**
     * Sets up data and managers before the view and adapter are built.
     */
    public void initData() {
    }

    /**
     * Attaches listeners once listView exists.
     */
    public void initListeners() {
    }

    public abstract BaseAdapter createAdapter();

    public abstract void onRefresh();

    public abstract void onLoadMore();

    /**
     * Address the page's promotion banners are loaded from.
     */
    public abstract String getPromotionUrl();

    public boolean isPullRefreshEnabled() {
        return true;
    }

    public boolean isLoadMoreEnabled() {
        return false;
    }

    /**
     * The left bar button is the gender filter.
     */
    @Override
    public boolean hasLeftButton() {
        return true;
    }

    /**
     * The right bar button is the camera.
     */
    @Override
    public boolean hasRightButton() {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        adManager = new AdManager(activity);
        // Runs before onCreateView, so subclass data is ready by the time createAdapter is called.
        initData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout rootView = new FrameLayout(activity);

        pullToRefreshList = new PullToRefreshListView(activity);
        pullToRefreshList.setPullRefreshEnabled(isPullRefreshEnabled());
        // Pull-up loading is always off; further items can come only from scroll loading, which
        // isLoadMoreEnabled switches.
        pullToRefreshList.setPullLoadEnabled(false);
        pullToRefreshList.setScrollLoadEnabled(isLoadMoreEnabled());
        pullToRefreshList.setOnRefreshListener(this);
        rootView.addView(pullToRefreshList, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        // Added after the list so it is drawn above it; setEmptyView below makes it show only
        // while the adapter has no items, and a tap on it starts another refresh.
        emptyView = new TextView(activity);
        emptyView.setGravity(Gravity.CENTER);
        emptyView.setOnClickListener(new ReloadClickListener());
        rootView.addView(emptyView, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        listView = pullToRefreshList.getRefreshableView();
        bannerView = new BannerView(activity);
        // Starts GONE; this class never changes the banner's visibility itself.
        bannerView.setVisibility(View.GONE);
        bannerView.setOnItemClickListener(this);
        // Added as a non-selectable header before setAdapter, as ListView requires for headers;
        // the header takes list position 0, so positions reported by ListView item callbacks are
        // one more than adapter positions.
        listView.addHeaderView(bannerView, null, false);
        listView.setAdapter(createAdapter());
        listView.setEmptyView(emptyView);
        initListeners();

        // Banners load asynchronously and independently of the list refresh, and the result
        // arrives in BannerLoadCallback.
        adManager.loadAds(activity, getPromotionUrl(), new BannerLoadCallback());
        // Starts the first load the same way a tap on the empty view does.
        pullToRefreshList.doPullRefreshing(true, 500L);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The banner's auto-scroll is stopped with the view; a fresh BannerView is built in the
        // next onCreateView.
        bannerView.stopAutoScroll();
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Puts a loading message in the empty view before the subclass starts loading, so an empty
        // list reads as loading rather than blank.
        emptyView.setText("正在加载，请稍候...");
        onRefresh();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        onLoadMore();
    }

    /**
     * The banner's close button: the closed banner's show state is saved.
     */
    @Override
    public void onItemClick(int position) {
        // A callback that arrives before the banners load, or with a position past the end of the
        // list, does nothing.
        if (banners != null && position < banners.size()) {
            BannerStore.prepare(banners.get(position));
        }
    }

    /**
     * A tapped banner opens its page in the in-app browser.
     */
    @Override
    public void onItemClick(PagerAdapter adapter, View v, int position) {
        if (banners == null || position >= banners.size()) {
            return;
        }
        String url = banners.get(position).url;
        // Banners with no url are ignored; otherwise the page opens in BrowserActivity with the
        // url in the "url" extra and a slide-in transition.
        if (url != null && url.length() > 0) {
            Intent intent = new Intent(activity, BrowserActivity.class);
            intent.putExtra("url", url);
            startActivity(intent);
            activity.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
        }
    }

    private class ReloadClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            pullToRefreshList.doPullRefreshing(true, 500L);
        }
    }

    private class BannerLoadCallback implements ResultCallback {
        @SuppressWarnings("unchecked")
        @Override
        public void onSuccess(Object data) {
            // Always replaces the earlier list; a null or empty result still overwrites banners
            // but leaves the banner view's data as it was, so later clicks find nothing to open.
            banners = (ArrayList<Banner>) data;
            if (banners != null && banners.size() > 0) {
                bannerView.setData(banners);
            }
        }

        @Override
        public void onError(String error) {
            // Failures are only logged, and the page keeps working without banners.
            LogUtils.logDebug(TAG, "banner: " + error);
        }
    }
}
