/*
 * Shows a pull-to-refresh list of fresh images, filtered by the category held in the shared
 * StateHolder, and pops a comment tool box while a SquareLetterView is being watched. onCreate
 * loads the StateHolder and UserManager, wires up the list, adapter, overlay stage view and
 * listener objects, then applies the stored filter and starts a refresh. Pulling down refreshes
 * the adapter, scroll-loading asks it for more items, and the menu key opens a camera action
 * sheet. A returned result code of 200 shows a toast and calls userSession.addImages(1).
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

import com.melvolix.poppy.adapter.FreshImageAdapter;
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
import com.umeng.a.f;

public class DiscoverFreshImageActivity extends BaseActivity implements
		SquareLetterView.SquareLetterChangeListener, PullToRefreshBase.OnRefreshListener<ListView> {

	private UserManager userSession;

	private LinearLayout filterCell;
	private ImageButton cameraButton;
	/**
	 * Shared instance from StateHolder.getInstance; its freshImageState chooses both the gender
	 * icon and the adapter category.
	 */
	StateHolder filterSettings;

	private RelativeLayout rootLayout;

	PullToRefreshListView pullToRefreshList;

	private ListView listView;
	FreshImageAdapter adapter;

	ImageView genderImage;
	TextView emptyView;

	/**
	 * Holds the last view whose watch ended; nothing else in this class reads it.
	 */
	SquareLetterView listPanel;

	CommentToolsBox commentToolsBox;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_discover_freshimage_layout);
		// The order matters: refreshFilterView reads filterSettings set in initData and the
		// adapter and list built in initViews.
		initData();
		initViews();
		refreshFilterView();
	}

	private void initData() {
		filterSettings = StateHolder.getInstance(this);
		userSession = new UserManager(this);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// The menu key opens the camera sheet and is consumed; every other key goes to the base
		// class.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			this.showCameraDialog();
			return true;
		} else {
			return super.onKeyUp(keyCode, event);
		}
	}

	private void initViews() {
		rootLayout = (RelativeLayout) findViewById(R.id.root);
		emptyView = (TextView) findViewById(R.id.list_empty_view);
		filterCell = (LinearLayout) findViewById(R.id.filter_cell);
		cameraButton = (ImageButton) findViewById(R.id.camera_button);
		cameraButton
				.setOnClickListener(new FreshImageBackClickListener(this));
		genderImage = (ImageView) findViewById(R.id.filter_gender_image);

		pullToRefreshList = (PullToRefreshListView) findViewById(R.id.pulldownlistview);
		// Pull loading is off and scroll loading is on, so more items are requested through
		// onPullUpToRefresh when the list scrolls to its end.
		pullToRefreshList.setPullLoadEnabled(false);
		pullToRefreshList.setScrollLoadEnabled(true);
		pullToRefreshList.setOnRefreshListener(this);

		listView = pullToRefreshList.getRefreshableView();

		// The heart-style stage view is added on top of the root layout and handed to the adapter,
		// so every row shares this one overlay.
		LetterStageView stageView = new LetterStageView(this,
				LetterStageView.StageStyle.HEART);
		rootLayout.addView(stageView);
		adapter = new FreshImageAdapter(this, this, stageView);
		adapter.setListener(new FreshImageLoadCallback(this));
		this.filterCell.setOnClickListener(new FreshImageRetryClickListener(
				this));

		listView.setAdapter(adapter);
		// The empty view shows while the adapter has no rows; tapping it goes to a listener built
		// on this activity.
		listView.setEmptyView(emptyView);
		emptyView.setOnClickListener(new FreshImageLoadMoreClickListener(this));
		commentToolsBox = new CommentToolsBox(this,
				R.layout.widget_comment_toolsbox);
		commentToolsBox.setListener(new FreshImageShareCallback(this));
	}

	private void refreshFilterView() {
		// State 2 hides the gender icon, 1 shows the male icon, and any other value shows the
		// female icon. E.g. state 0 sets category 0 inside this branch and again below.
		if (filterSettings.freshImageState == 2) {
			genderImage.setVisibility(View.GONE);
		} else {
			if (filterSettings.freshImageState == 1) {
				genderImage.setVisibility(View.VISIBLE);
				genderImage.setImageResource(R.drawable.icon_male_select);
			} else {
				adapter.setCategory(0);
				genderImage.setVisibility(View.VISIBLE);
				genderImage
						.setImageResource(R.drawable.general_icon_female_white);
			}
		}
		// The adapter category always ends up equal to freshImageState, and a pull refresh is then
		// started with the arguments true and 500L.
		adapter.setCategory(filterSettings.freshImageState);
		pullToRefreshList.doPullRefreshing(true, 500L);
	}

	@Override
	public void onWatchStart(SquareLetterView v) {
		// The box is dismissed when watching starts and shown again at the bottom, anchored to the
		// list, when watching ends.
		this.commentToolsBox.dismiss();
	}

	@Override
	public void onWatchUpdate(SquareLetterView v) {
	}

	@Override
	public void onWatchEnd(SquareLetterView view) {
		listPanel = view;
		this.commentToolsBox.showAtBottom(listView);
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// The empty view is set to a loading prompt before the adapter refreshes.
		emptyView.setText("正在加载，请稍候...");
		adapter.refresh();
		f.a(DiscoverFreshImageActivity.this,
				"V4_Discover_RefreshImages_Refresh");
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Reached when scrolling hits the end, as configured in initViews.
		adapter.loadMore();
	}

	/**
	 * Each of the three items is bound to a listener object built on this activity; the sheet is
	 * anchored to filterCell.
	 */
	final void showCameraDialog() {
		ActionSheet dialog = new ActionSheet(this, filterCell);
		dialog.setTitle(getString(R.string.hall_camera_button_alert_title));
		dialog.addItem(getString(R.string.hall_camera_button_alert_video),
				new FreshImageRecordVideoClickListener(this));
		dialog.addItem(getString(R.string.hall_camera_button_alert_camera),
				new FreshImageShootClickListener(this));
		dialog.addItem(getString(R.string.hall_camera_button_alert_album),
				new FreshImageAlbumClickListener(this));
		dialog.show();
	}

	/**
	 * Same pattern as the camera sheet, but anchored to the list view and offering female-only,
	 * male-only and all options.
	 */
	final void showFilterDialog() {
		ActionSheet dialog = new ActionSheet(this, listView);
		dialog.setTitle("筛选：性别");
		dialog.addItem("只看女", new FreshImageFemaleFilterClickListener(this));
		dialog.addItem("只看男", new FreshImageMaleFilterClickListener(this));
		dialog.addItem("全部", new FreshImageAllFilterClickListener(this));
		dialog.show();
	}

	@Override
	public void onPause() {
		// Dismissed on pause so the popup is not left open over a paused activity.
		commentToolsBox.dismiss();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		commentToolsBox = null;
		super.onDestroy();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only non-zero request codes are handled, and only result code 200 triggers the success
		// toast and addImages(1).
		if (requestCode != 0) {
			LogUtils.logDebug(className, "onActivityResult");
			if (resultCode == 200) {
				this.showToast("发送成功");
				userSession.addImages(1);
			}
		}
	}

}
