/*
 * Shows the user's follow list as a paged ListView whose footer row shows loading or last-page
 * text and also acts as a load-more trigger. onCreate builds the footer, adapter and loaders, then
 * requests page 1. Later pages are requested by tapping the footer, or when the list comes to rest
 * with the footer as the last visible row. Both paths share loadState, currentPage and pageCount:
 * a request starts only from READY, and the footer reads last-page once currentPage - 1 equals a
 * nonzero pageCount. Tapping a row opens that user's space, a long press offers unfollow or
 * messaging, and onDestroy recycles the items' avatar bitmaps.
 */
package com.melvolix.poppy;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melvolix.poppy.a.DialogHelper;
import com.melvolix.poppy.a.FansManager;
import com.melvolix.poppy.a.LoadState;
import com.melvolix.poppy.a.UserManager;
import com.melvolix.poppy.lib.BaseListActivity;
import com.melvolix.poppy.lib.Log;

import java.util.ArrayList;

/**
 * 关注列表页面
 * 
 */
public class FollowActivity extends BaseListActivity implements OnScrollListener {
	ListView listView;
	FollowAdapter adapter;
	FansManager feedLoader;
	/**
	 * currentPage is the page number that the next loadNextPage call requests, so the first
	 * request asks for page 1.
	 */
	int currentPage = 1;
	/**
	 * The last-page checks read a pageCount of 0 as no total known yet.
	 */
	int pageCount = 0;
	Handler handler;
	/**
	 * Holds FollowItem objects, which onListItemClick and onDestroy read back with casts.
	 */
	ArrayList items = new ArrayList(); // 数据源
	TextView footerText; // 点击加载更多组件
	private RelativeLayout footerLayout; // 用于装载footerText这一组件
	/**
	 * This is the adapter position of the lowest visible row, footer included; onScroll sets it
	 * and onScrollStateChanged compares it with the footer position.
	 */
	private int lastVisibleIndex = 0; // 最后显示在界面的ListItem位置
	private int visibleCount = 0; // 当前显示多少个ListItem
	private UserManager userManager;
	/**
	 * loadNextPage sets this to LOADING, and both load triggers act only from READY, so a fetch in
	 * flight cannot be started twice.
	 */
	LoadState loadState = LoadState.READY;
	
	/**
	 * 点击列表事件处理函数
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		Log.debug("dataSource.size", items.size() + "");
		Log.debug("position", position + "");
		
		// position indexes items directly. This holds because the list has a footer view but no
		// header view. The footer's position equals items.size() and is not an item.
		if (position >= items.size()) return;
		FollowItem item = (FollowItem)items.get(position);
		Log.debug("[FollowActivity]onListItemClick", item.kid + "/" + item.nickname);
		
		Bundle bundle = new Bundle();
		bundle.putString("kid", item.kid);
		bundle.putString("nickname", item.nickname);
		Intent intent = new Intent(FollowActivity.this, FriendSpaceActivity.class);
		intent.putExtras(bundle);
		startActivity(intent);
		overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
		
		// 点击后清除新内容标记
		item.hasNew = false;
		// The row's tag holds its FollowViewHolder, so hiding newMark here updates the visible row
		// at once without rebuilding the list.
		FollowViewHolder holder = (FollowViewHolder)v.getTag();
		holder.newMark.setVisibility(View.GONE);
		
		com.umeng.a.a_2.a(FollowActivity.this, "MyFollow_ToFriendSpace");
	}

	/**
	 * 弹出取消关注的确认对话框
	 * @param item
	 */
	void showConfirmDialog(FollowItem item) {
		DialogHelper dialogHelper = new DialogHelper(FollowActivity.this);
		dialogHelper.showConfirm(getString(R.string.unattention), getString(R.string.confirm_unattention, item.nickname),
				new FollowConfirmClickListener(FollowActivity.this, item), new SpaceUserInfoSecondClickListener(FollowActivity.this));
	}

	/**
	 * 长按列表项时弹出操作选项：取消关注或发送消息
	 * 
	 * @param item
	 */
	/* package */void showOptionsDialog(FollowItem item) {
		// titles and values are parallel arrays, and UserInfoUpdateHandler receives values
		// together with the item, so keep both arrays in the same order.
		String titles[] = new String[] { getString(R.string.unattention),
				getString(R.string.send_message) };
		String values[] = new String[] { "UNFOLLOW", "SEND_MESSAGE" };

		AlertDialog.Builder builder = new AlertDialog.Builder(FollowActivity.this);
		builder.setTitle(getString(R.string.purple_follow_operation));
		builder.setIcon(android.R.drawable.ic_dialog_info);
		builder.setItems(titles, new UserInfoUpdateHandler(FollowActivity.this, values, item));
		builder.setNegativeButton(getString(R.string.cancel), new FollowCancelClickListener(FollowActivity.this));
		builder.setOnKeyListener(new FollowDismissKeyListener(FollowActivity.this));
		builder.show();
	}

	/* package */void sendMessage(FollowItem item) {
		// Priorities are listed highest, normal, lowest; the click listener gets the item and the
		// tapped index.
		String[] messages = { getString(R.string.highest_message),
				getString(R.string.normal_message),
				getString(R.string.lowest_message) };
		AlertDialog.Builder builder = new AlertDialog.Builder(FollowActivity.this);
		builder.setTitle(getString(R.string.choose_message_priority));
		builder.setIcon(android.R.drawable.ic_dialog_info);
		builder.setItems(messages, new SpaceUserInfoThirdClickListener(FollowActivity.this, item));
		builder.setNegativeButton(getString(R.string.message_priority_cancel), new SpaceUserInfoFourthClickListener(FollowActivity.this));
		builder.setOnKeyListener(new UserInfoUpdateReceiver(FollowActivity.this));
		builder.show();
	}

	
	/**
	 * 页面初始化
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.follow);
		
		handler = new Handler();
		listView = getListView();
		
		// 加载footer
		footerLayout = (RelativeLayout) getLayoutInflater().inflate(
				R.layout.load_more, null);
		footerText = (TextView) footerLayout.findViewById(R.id.follow_txt_more);
		// The footer is added before setListAdapter because on older platform versions
		// addFooterView throws once an adapter is set.
		listView.addFooterView(footerLayout);
		
		feedLoader = new FansManager(FollowActivity.this, session);
		userManager = new UserManager(FollowActivity.this);
		adapter = new FollowAdapter(FollowActivity.this, this);
		setListAdapter(adapter);
		
		// The first page is requested here, before the scroll listener is attached.
		loadNextPage();
		listView.setOnScrollListener(this);
		
		// 设置listView的长按事件，启动选项对话框
		listView.setOnItemLongClickListener(new FollowItemLongClickListener(this));
	}

	/**
	 * 加载下一页
	 */
	private void loadNextPage(){
		// The loading text and the LOADING state are set before the request, so scroll or tap
		// triggers during the fetch are ignored.
		footerText.setText(getString(R.string.loading));
		loadState = LoadState.LOADING;
		feedLoader.loadFollows(currentPage, new FollowPageCallback(this));
	}
	
	/**
	 * 当点击“加载更多”的处理
	 * @param v
	 */	
	public void onLoadMoreBtnClick(View v) {
		// 非READY状态内无动作
		if (loadState != LoadState.READY) return;

		// 如果当前页面已经是最后一页，并且已经加载过的情况下，不加载
		if (currentPage - 1 == pageCount && pageCount != 0) return;

		// Example: with pageCount 3 and currentPage 4 all three pages are in, so the check above
		// returns before reaching this call.
		loadNextPage();
	}
	
	/**
	 * 页面滚动事件
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// lastIndex equals adapter.getCount(), the footer's position after the adapter rows; with
		// 20 rows the footer is position 20.
		int itemsLastIndex = adapter.getCount() - 1; // 数据集最后一项的索引
		int lastIndex = itemsLastIndex + 1; // 加上底部的loadMoreButton项
		Log.debug("[FollowActivity]onScrollStateChanged", scrollState + "");
		Log.debug("[FollowActivity]onScrollStateChanged", lastIndex + "");
		if (scrollState == OnScrollListener.SCROLL_STATE_IDLE
				&& loadState == LoadState.READY
				&& lastVisibleIndex == lastIndex) {
			// 如果当前页面已经是最后一页，不加载
			if (currentPage - 1 == pageCount) return;
			// This check has no pageCount != 0 term, so while currentPage is 1 and pageCount is 0
			// it returns here and only a footer tap starts the load.
			loadNextPage();
		}
	}

	@Override
	public void onScroll(AbsListView arg0, int firstVisiableIndex,
			int visibleItemCount, int totalItemCount) {
		// 获取当前活动视图最后一行的位置
		this.visibleCount = visibleItemCount;
		// Example: first visible position 12 with 9 rows on screen gives 12 + 9 - 1 = 20, matching
		// the footer of a 20-row list.
		this.lastVisibleIndex = firstVisiableIndex + visibleItemCount - 1;
		// This runs on every scroll callback, so the footer switches to the last-page text as soon
		// as the condition holds.
		if (currentPage - 1 == pageCount && pageCount!=0) {
			footerText.setText(getString(R.string.last_page));
		}
	}
	
	/**
	 * 用户点击了硬件的back键
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed(); // 实现有默认的finish方法
		// The transition is applied after super.onBackPressed so that it affects this activity's
		// exit.
		overridePendingTransition(R.anim.stay_on, R.anim.slide_from_left_out);
	}

	/**
	 * 页面销毁，释放内存
	 */
	@Override
	protected void onDestroy() {
		//destroy dataSource
		ArrayList<FollowItem> dataSource = this.items;
		// Each avatar bitmap still referenced and not yet recycled is recycled before
		// super.onDestroy; a null reference or a cleared or already recycled bitmap is skipped,
		// and none of these bitmaps may be drawn afterwards.
		for(FollowItem item : dataSource){
			if(item.avatarRef != null){
				Bitmap bm = (Bitmap) item.avatarRef.get();
				if(bm != null && !bm.isRecycled()){
					bm.recycle();
					Log.debug("destroy", item.nickname);
				}
				
			}
		}
		super.onDestroy();
	}
	
	/**
	 * 点击“返回”按钮
	 * @param v
	 */
	public void onBackClick(View v) {
		onBackPressed();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}
}
