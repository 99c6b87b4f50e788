/*
 * Shows the weekly top list as a pull-to-refresh list backed by WeeklyToplistAdapter, filtered by
 * gender through topListWeeklyState. applyGenderFilter sets the adapter type and starts a refresh.
 * A pull-down calls adapter.refresh() and scrolling to the end calls loadMore. The adapter reports
 * back through onLoadFinished, which ends both refresh indicators and sets the footer state. The
 * menu key opens the camera menu, and results with code 200 add one image to the user's count.
 */
package com.melvolix.poppy;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.melvolix.poppy.adapter.WeeklyToplistAdapter;
import com.melvolix.poppy.lib.BaseActivity;
import com.melvolix.poppy.lib.LogUtils;
import com.melvolix.poppy.manager.UserManager;
import com.melvolix.poppy.model.StateHolder;
import com.melvolix.poppy.widget.ActionSheet;
import com.melvolix.poppy.widget.pulltotefreshlistview.PullToRefreshBase;
import com.melvolix.poppy.widget.pulltotefreshlistview.PullToRefreshListView;

public class DiscoverToplistWeeklyActivity extends BaseActivity implements WeeklyToplistAdapter.ToplistListener,PullToRefreshBase.OnRefreshListener<ListView> {
    private LinearLayout filterCell;
    private ImageButton cameraButton;
    ImageView filterGenderImage;
    PullToRefreshListView pullRefreshListView;
    private ListView listView;
    private TextView emptyView;

    WeeklyToplistAdapter adapter;

    StateHolder userProfile;
    private UserManager giftManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_discover_toplist_weekly_layout);
        initServices();
        initViews();
        applyGenderFilter();
    }

    private void initServices() {
        userProfile = StateHolder.getInstance(this);
        giftManager = new UserManager(this);
    }


    /**
     * The menu key opens the camera menu, and returning true keeps the default handling from
     * running.
     */
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            showCameraMenu();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    private void initViews() {
        emptyView = (TextView) findViewById(R.id.list_empty_view);
        cameraButton = (ImageButton) findViewById(R.id.camera_button);
        filterCell = (LinearLayout) findViewById(R.id.filter_cell);
        filterGenderImage = (ImageView) findViewById(R.id.filter_gender_image);
        pullRefreshListView = (PullToRefreshListView) findViewById(R.id.pulldownlistview);
        // Pulling up does not load; the next page loads when scrolling reaches the end of the
        // list.
        pullRefreshListView.setPullLoadEnabled(false);
        pullRefreshListView.setScrollLoadEnabled(true);
        pullRefreshListView.setOnRefreshListener(this);

        listView = pullRefreshListView.getRefreshableView();

        adapter = new WeeklyToplistAdapter(this);
        // The activity listens to its own adapter, so load completion arrives at onLoadFinished.
        adapter.setListener(this);

        listView.setAdapter(adapter);
        listView.setEmptyView(emptyView);

        filterCell.setOnClickListener(new WeeklyRetryClickListener(this));
        cameraButton.setOnClickListener(new WeeklyRefreshClickListener(this));
        emptyView.setOnClickListener(new WeeklyReloadClickListener(this));

    }


    @Override
    public void onActivityResult(int reqCode, int resCode, Intent data) {
        super.onActivityResult(reqCode, resCode, data);
        // Request code 0 is ignored. Result code 200 means sent and adds one image to the user's
        // count.
        if(reqCode == 0)return;
        LogUtils.logDebug(className,"onActivityResult");
        if (resCode == 200) {
            showToast("发送成功");
            giftManager.addImages(1);
        }
    }

    // 显示gender filter
    private void applyGenderFilter() {
        // topListWeeklyState 2 hides the icon, 1 shows the male icon and any other value the
        // female one. The adapter type is then set to the state value itself before the refresh
        // starts.
        if(userProfile.topListWeeklyState == 2){
            filterGenderImage.setVisibility(View.GONE);
        }else if(userProfile.topListWeeklyState == 1){
            filterGenderImage.setVisibility(View.VISIBLE);
            filterGenderImage.setImageResource(R.drawable.icon_male_select);
        }else{
            adapter.setType(0);
            filterGenderImage.setVisibility(View.VISIBLE);
            filterGenderImage.setImageResource(R.drawable.general_icon_female_white);
        }
        adapter.setType(userProfile.topListWeeklyState);
        pullRefreshListView.doPullRefreshing(true,500L);
    }

    /**
     * 下拉刷新回调
     */
    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // The empty view shows a loading text during the refresh; onLoadFinished later changes it
        // to a tap-to-reload prompt.
        emptyView.setText("正在加载，请稍候...");
        adapter.refresh();
        com.umeng.a.f.a(this,"V4_Discover_RefreshImages_Refresh");
    }

    /**
     * 上拉加载更多
     */
    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            // Called when scrolling reaches the end, since scroll loading is on and pull loading
            // off.
            adapter.loadMore();
    }

    void showGenderFilter() {
        // The sheet is anchored to the list view and offers female, male and all.
        ActionSheet actionSheet = new ActionSheet(this, listView);
        actionSheet.setTitle("筛选：性别");
        actionSheet.addItem("只看女", new WeeklyFemaleClickListener(this));
        actionSheet.addItem("只看男", new WeeklyMaleClickListener(this));
        actionSheet.addItem("全部", new WeeklyAllClickListener(this));
        actionSheet.show();
    }

    void showCameraMenu() {
        // Anchored to the filter cell; offers video, photo and album.
        ActionSheet actionSheet = new ActionSheet(this, filterCell);
        actionSheet.setTitle(getString(R.string.hall_camera_button_alert_title));
        actionSheet.addItem(getString(R.string.hall_camera_button_alert_video), new WeeklyRecordVideoClickListener(this));//录制视频
        actionSheet.addItem(getString(R.string.hall_camera_button_alert_camera), new WeeklyCameraClickListener(this));//拍摄图片
        actionSheet.addItem(getString(R.string.hall_camera_button_alert_album), new WeeklyAlbumClickListener(this));
        actionSheet.show();
    }

    /**
     * 列表加载结束回调
     */
    @Override
    public void onLoadFinished(boolean isEmpty,boolean isShowTips,boolean error) {
        // Both pull-down and pull-up completion are signalled whichever load finished, so neither
        // indicator stays visible.
        emptyView.setText("点击屏幕，重新加载");
        pullRefreshListView.onPullDownRefreshComplete();
        pullRefreshListView.onPullUpRefreshComplete();
        // The second flag is the adapter's has-more flag; without more data the footer shows the
        // Top 50 hint.
        pullRefreshListView.setHasMoreData(isShowTips,"仅显示排行榜Top50");
    }
}
