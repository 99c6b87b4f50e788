/*
 * A pull-to-refresh list fragment for the weekly hot chart. It fills the BaseListFragment hooks:
 * initData, createAdapter, onRefresh and onLoadMore. The adapter reports back through
 * onLoadFinished. The gender choice lives in StateHolder: createAdapter reads it, and
 * setGenderFilter writes it and forces a refresh. The lifecycle overrides only log before or after
 * deferring to the base class.
 */
package com.melvolix.poppy;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.melvolix.poppy.adapter.WeeklyToplistAdapter;
import com.melvolix.poppy.lib.BaseListFragment;
import com.melvolix.poppy.lib.LogUtils;
import com.melvolix.poppy.manager.AdManager;
import com.melvolix.poppy.manager.UserManager;
import com.melvolix.poppy.model.StateHolder;

public class WeeklyHotListFragment extends BaseListFragment implements
        WeeklyToplistAdapter.ToplistListener {

    /**
     * The simple class name serves as the tag for every lifecycle log line.
     */
    private final String tag = WeeklyHotListFragment.class.getSimpleName();

    private StateHolder stateHolder;
    private UserManager userManager;
    private WeeklyToplistAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        LogUtils.logInfo(tag, "onCreate");
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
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

    @Override
    public void initData() {
        // This must run before createAdapter, which reads stateHolder and would otherwise throw
        // NullPointerException.
        stateHolder = StateHolder.getInstance(activity);
        userManager = new UserManager(activity);
        // adManager is not declared in this class, so the assignment fills a field inherited from
        // the base fragment.
        adManager = new AdManager(activity);
    }

    @Override
    public void initListeners() {

    }
    
    @Override
    public void onLoadFinished(boolean success,boolean hasMore,boolean on) {
        emptyView.setText("点击屏幕，重新加载");
        pullToRefreshList.onPullDownRefreshComplete();
        pullToRefreshList.onPullUpRefreshComplete();
        pullToRefreshList.setHasMoreData(hasMore, "仅显示排行榜Top50");
    }

    @Override
    public boolean isPullRefreshEnabled() {
        return true;
    }

    @Override
    public boolean isLoadMoreEnabled() {
        return true;
    }

    @Override
    public String getTitle() {
        return "本周热活榜";
    }

    @Override
    public void onRefresh() {
        // Both refresh and load-more go through the adapter built in createAdapter, which must
        // already exist.
        adapter.refresh();
        com.umeng.a.f.a(activity, "V4_Discover_RefreshImages_Refresh");
    }

    @Override
    public void onLoadMore() {
        adapter.loadMore();
    }

    /**
     * The listener must be set here so adapter results reach onLoadFinished; the saved weekly state
     * picks the initial type.
     */
    @Override
    public BaseAdapter createAdapter() {
        adapter = new WeeklyToplistAdapter(activity);
        adapter.setListener(this);
        adapter.setType(stateHolder.topListWeeklyState);
        return adapter;
    }

    @Override
    public String getPromotionUrl() {
        return "http://nest.example/api/appsecure/get_app_promotion_info1.php";
    }

    /**
     * The gender is persisted first, then applied to the adapter, then a pull refresh reloads the
     * list. It uses the weekly listeners' 0 female, 1 male and 2 all values.
     */
    @Override
    public void setGenderFilter(int gender) {
        stateHolder.topListWeeklyState = gender;
        stateHolder.save();
        adapter.setType(gender);
        pullToRefreshList.doPullRefreshing(true, 500L);
    }

}
