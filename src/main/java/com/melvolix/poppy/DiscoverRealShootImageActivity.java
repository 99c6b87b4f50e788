/*
 * Shows a pull-to-refresh list of real-shoot images filtered by gender. The adapter shares a heart
 * stage view, and a comment toolbox appears after an image has been watched. onCreate loads the
 * StateHolder, wires the views and adapter, then applyGenderFilter sets the adapter category from
 * realShootState and starts a refresh. A pull-down refresh calls adapter.refresh(), and scrolling
 * to the end calls loadMore. The toolbox is dismissed when a watch starts or the activity pauses,
 * and shown at the bottom when a watch ends, with the watched view kept in selectedSquare.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melvolix.poppy.adapter.RealShootImageAdapter;
import com.melvolix.poppy.lib.BaseActivity;
import com.melvolix.poppy.lib.LogUtils;
import com.melvolix.poppy.manager.UserManager;
import com.melvolix.poppy.model.StateHolder;
import com.melvolix.poppy.widget.ActionSheet;
import com.melvolix.poppy.widget.CommentToolsBox;
import com.melvolix.poppy.widget.LetterStageView;
import com.melvolix.poppy.widget.SquareLetterView;
import com.melvolix.poppy.widget.pulltotefreshlistview.PullToRefreshBase;
import com.melvolix.poppy.widget.pulltotefreshlistview.PullToRefreshListView;

public class DiscoverRealShootImageActivity extends BaseActivity implements SquareLetterView.SquareLetterChangeListener,PullToRefreshBase.OnRefreshListener<ListView> {
    private LinearLayout filterCell;
    private ImageButton cameraButton;
    ImageView filterGenderImage;
    PullToRefreshListView pullRefreshListView;
    private ListView listView;
    TextView emptyView;
    private RelativeLayout rootLayout;

    RealShootImageAdapter adapter;

    StateHolder userProfile;
    private UserManager giftManager;

    /**
     * Set in onWatchEnd to the view whose watch just finished, when the comment toolbox is shown
     * for it.
     */
    SquareLetterView selectedSquare;
    CommentToolsBox commentToolsBox;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_discover_realshootimage_layout);
        initServices();
        initViews();
        applyGenderFilter();
    }

    private void initServices() {
        userProfile = StateHolder.getInstance(this);
        giftManager = new UserManager(this);
    }

    /**
     * On this screen the menu key opens the gender filter, whereas the hall and weekly screens
     * open the camera menu.
     */
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            showGenderFilter();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Offers only video and photo; unlike the hall and weekly menus, it has no album item.
     */
    void showCameraMenu() {
        ActionSheet actionSheet = new ActionSheet(this, pullRefreshListView);
        actionSheet.setTitle(getString(R.string.hall_camera_button_alert_title));
        actionSheet.addItem(getString(R.string.hall_camera_button_alert_video), new RealShootRecordVideoClickListener(this));//录制视频
        actionSheet.addItem(getString(R.string.hall_camera_button_alert_camera), new RealShootCameraClickListener(this));//拍摄图片
        actionSheet.show();
    }

    private void initViews() {
        rootLayout = (RelativeLayout) findViewById(R.id.root);

        emptyView = (TextView) findViewById(R.id.list_empty_view);
        filterCell = (LinearLayout) findViewById(R.id.filter_cell);
        filterGenderImage = (ImageView) findViewById(R.id.filter_gender_image);
        cameraButton = (ImageButton) findViewById(R.id.camera_button);
        cameraButton.setOnClickListener(new RealShootRefreshClickListener(this));
        pullRefreshListView = (PullToRefreshListView) findViewById(R.id.pulldownlistview);
        // Pulling up does not load; the next page loads when scrolling reaches the end of the
        // list.
        pullRefreshListView.setPullLoadEnabled(false);
        pullRefreshListView.setScrollLoadEnabled(true);
        pullRefreshListView.setOnRefreshListener(this);

        listView = pullRefreshListView.getRefreshableView();

        // The heart stage is added over the root layout and handed to the adapter.
        LetterStageView heartView = new LetterStageView(this, LetterStageView.StageStyle.HEART);
        rootLayout.addView(heartView);

        adapter = new RealShootImageAdapter(this,heartView);
        adapter.setLoadListener(new RealShootLoadErrorCallback(this));

        filterCell.setOnClickListener(new RealShootRetryClickListener(this));

        listView.setAdapter(adapter);
        // The empty view is shown whenever the adapter has no rows, so it also serves as the
        // loading and retry message.
        listView.setEmptyView(emptyView);

        emptyView.setOnClickListener(new RealShootLoadMoreClickListener(this));

        commentToolsBox = new CommentToolsBox(this,R.layout.widget_comment_toolsbox);
        commentToolsBox.setListener(new RealShootShareCallback(this));
    }

    // 显示gender filter
    private void applyGenderFilter() {
        // realShootState 2 hides the icon, 1 shows the male icon and any other value the female
        // one. The adapter category is then set to the state value itself before the refresh
        // starts.
        if(userProfile.realShootState == 2){
            filterGenderImage.setVisibility(View.GONE);
        }else if(userProfile.realShootState == 1){
            filterGenderImage.setVisibility(View.VISIBLE);
            filterGenderImage.setImageResource(R.drawable.icon_male_select);
        }else{
            adapter.setCategory(0);
            filterGenderImage.setVisibility(View.VISIBLE);
            filterGenderImage.setImageResource(R.drawable.general_icon_female_white);
        }
        adapter.setCategory(userProfile.realShootState);
        pullRefreshListView.doPullRefreshing(true,500L);
    }

    /**
     * 下拉刷新回调
     */
    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // The empty view shows a loading text while the list has no rows.
        emptyView.setText("正在加载，请稍候...");
        adapter.refresh();
        com.umeng.a.f.a(this,"V4_Discover_RefreshImages_Refresh");
    }

    /**
     * 上拉加载更多
     */
    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            adapter.loadMore();
    }



    void showGenderFilter() {
        ActionSheet actionSheet = new ActionSheet(this, listView);
        actionSheet.setTitle("筛选：性别");
        actionSheet.addItem("只看女", new RealShootFemaleClickListener(this));
        actionSheet.addItem("只看男", new CacheTypes(this));
        actionSheet.addItem("全部", new RealShootAllClickListener(this));
        actionSheet.show();
    }

    public void onPause(){
        // Dismissing here keeps the toolbox from staying up after the screen leaves the
        // foreground.
        commentToolsBox.dismiss();
        super.onPause();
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

    protected void onDestroy() {
        // onPause has already dismissed the toolbox by this point; only the reference is dropped.
        commentToolsBox = null;
        super.onDestroy();
    }



    @Override
    public void onWatchStart(SquareLetterView v) {
        // A new watch hides any toolbox left from the previous square.
        commentToolsBox.dismiss();
    }

    @Override
    public void onWatchUpdate(SquareLetterView v) {

    }

    @Override
    public void onWatchEnd(SquareLetterView v) {
        // The watched view is stored before the toolbox opens under the list.
        selectedSquare = v;
        commentToolsBox.showAtBottom(listView);
    }
}
