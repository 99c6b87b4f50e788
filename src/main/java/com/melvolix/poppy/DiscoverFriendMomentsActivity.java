/*
 * Lists friends' moments in a pull-to-refresh list backed by MomentEventAdapter and fetched
 * through MomentsManager. A pull-down loads with timestamp 0 and replaces the list through
 * RefreshCallback. Scroll-loading passes the time of the last shown moment and appends through
 * LoadMoreCallback, which ends paging when an empty page arrives. Tapping a row opens the user's
 * own space, a chat or a friend's space, depending on who posted the moment and its type code. The
 * menu key opens a camera action sheet, and a result code of 200 shows a toast and calls
 * addImages(1).
 */
package com.melvolix.poppy;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.melvolix.image.ResultCallback;
import com.melvolix.poppy.adapter.MomentEventAdapter;
import com.melvolix.poppy.lib.BaseActivity;
import com.melvolix.poppy.lib.IntentLauncher;
import com.melvolix.poppy.lib.LogUtils;
import com.melvolix.poppy.manager.MomentsManager;
import com.melvolix.poppy.manager.UserManager;
import com.melvolix.poppy.model.FriendInfo;
import com.melvolix.poppy.model.MomentEvent;
import com.melvolix.poppy.widget.ActionSheet;
import com.melvolix.poppy.widget.pulltotefreshlistview.PullToRefreshBase;
import com.melvolix.poppy.widget.pulltotefreshlistview.PullToRefreshListView;
import com.umeng.a.f;

import java.util.ArrayList;

public class DiscoverFriendMomentsActivity extends BaseActivity implements
        AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener<ListView>
{

	private ImageButton cameraButton;
	private MomentEventAdapter adapter;
	/**
	 * Serves both reloads and paging; each load call passes it a new callback object.
	 */
	private MomentsManager momentsLoader;
	private TextView emptyView;

	PullToRefreshListView pullToRefreshList;

	private ListView listView;

	private UserManager userSession;

	@Override
    protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_discover_friendmoments_layout);

		initData();
		initViews();
		// The first load goes through the pull-refresh path, which ends in onPullDownToRefresh.
		startRefresh();

	}

    private void initData()
    {
	    this.momentsLoader = new MomentsManager(this);
	    this.userSession = new UserManager(this);
    }

    private void initViews()
    {
        cameraButton = (ImageButton) findViewById(R.id.camera_button);
        cameraButton.setOnClickListener(new FriendMomentsBackClickListener(this));
	    this.emptyView = (TextView) findViewById(R.id.list_empty_view);
	    this.pullToRefreshList = (PullToRefreshListView) findViewById(R.id.pulldownlistview);
	    // Scroll loading replaces pull loading, so reaching the end of the list calls
	    // onPullUpToRefresh.
	    this.pullToRefreshList.setPullLoadEnabled(false);
	    this.pullToRefreshList.setScrollLoadEnabled(true);
	    this.pullToRefreshList.setOnRefreshListener(this);

	    this.listView = pullToRefreshList.getRefreshableView();

	    this.adapter = new MomentEventAdapter(this);
	    this.listView.setAdapter(adapter);
	    this.listView.setOnItemClickListener(this);
	    this.listView.setEmptyView(emptyView);

	    // Tapping the empty view is handled by a listener built on this activity.
	    this.emptyView.setOnClickListener(new FriendMomentsLoadMoreClickListener(this));

    }

    private void startRefresh()
    {
	    this.pullToRefreshList.doPullRefreshing(true, 500L);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event)
    {
        if (keyCode == KeyEvent.KEYCODE_MENU)
        {
            showCameraDialog();
            return true;
        }
        else
        {
            return super.onKeyUp(keyCode, event);
        }
    }

	private void loadMoments(long timeStamp)
    {
		// Reload and paging both go through loadMoments; only the timestamp and the callback
		// differ.
		this.momentsLoader.loadMoments(timeStamp, new RefreshCallback());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Non-zero request codes that come back with result 200 are treated as a successful send.
        if (requestCode != 0)
        {

            LogUtils.logDebug(className, "onActivityResult");
            if (resultCode == 200)
            {
                this.showToast("发送成功");
                userSession.addImages(1);
            }

        }
    }

    private void loadMoreMoments(long timestamp)
    {
        this.momentsLoader.loadMoments(timestamp, new LoadMoreCallback());
    }

    /**
     * Handles a full reload. Success replaces every row with the returned list. Both outcomes end
     * the pull-down and reset hasMoreData to true, so paging can resume after an earlier end.
     */
    public class RefreshCallback implements ResultCallback
    {
        @SuppressWarnings("unchecked")
        @Override
        public void onSuccess(Object status)
        {
            // On both outcomes the empty view goes back to its tap-to-reload prompt.
            emptyView.setText("点击屏幕，重新加载");
            pullToRefreshList.onPullDownRefreshComplete();
            pullToRefreshList.setHasMoreData(true, null);
            // The result is cast unchecked to ArrayList<MomentEvent>; a result of any other type
            // throws ClassCastException here.
            adapter.replaceAll((ArrayList<MomentEvent>) status);
        }

        @Override
        public void onError(String msg)
        {
	        emptyView.setText("点击屏幕，重新加载");
	        pullToRefreshList.onPullDownRefreshComplete();
	        pullToRefreshList.setHasMoreData(true, null);
            showToast(msg);
        }
    }

    /**
     * Handles one page of older moments, appended after the current rows.
     */
    public class LoadMoreCallback implements ResultCallback
    {

        @SuppressWarnings("unchecked")
        @Override
        public void onSuccess(Object status)
        {

            emptyView.setText("点击屏幕，重新加载");
            ArrayList<MomentEvent> moments = (ArrayList<MomentEvent>) status;

            pullToRefreshList.onPullUpRefreshComplete();

            // Only a non-null empty list ends paging and shows the 30-day footer text. A null
            // result goes to the else branch and is passed to addAll.
            if (moments != null && moments.size() == 0)
            {

                pullToRefreshList.setHasMoreData(false, "仅显示30天内的好友动态");
            }
            else
            {
                pullToRefreshList.setHasMoreData(true, null);
                adapter.addAll(moments);
            }
        }

        @Override
        public void onError(String msg)
        {
            // On error paging stays enabled, so the next scroll to the end tries again.
            showToast(msg);
            emptyView.setText("点击屏幕，重新加载");
            pullToRefreshList.setHasMoreData(true, null);
            pullToRefreshList.onPullUpRefreshComplete();
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView)
    {
        this.emptyView.setText("正在加载，请稍候...");
        // A full reload passes timestamp 0, where paging passes the last row's time.
        this.loadMoments(0);
        f.a(DiscoverFriendMomentsActivity.this, "V4_Discover_FriendMoments_Refresh");
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView)
    {
	    // With no rows there is no timestamp to page from, so nothing is requested; with 20 rows,
	    // paging starts from getItem(19).time.
	    if(adapter.getCount() > 0){
            loadMoreMoments(adapter.getItem(adapter.getCount() - 1).time);
	    }
    }

    final void showCameraDialog()
    {
        ActionSheet dialog = new ActionSheet(this, pullToRefreshList);
        dialog.setTitle(getString(R.string.hall_camera_button_alert_title));

        dialog.addItem(getString(R.string.hall_camera_button_alert_video), new FriendMomentsRecordVideoClickListener(this));
        dialog.addItem(getString(R.string.hall_camera_button_alert_camera), new FriendMomentsShootClickListener(this));
        dialog.addItem(getString(R.string.hall_camera_button_alert_album), new FriendMomentsAlbumClickListener(this));

        dialog.show();
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View view, int position, long id)
    {
        MomentEvent userMoment = adapter.getItem(position);
        LogUtils.logDebug(className, "userMoment=" + userMoment.nickname + "type=" + userMoment.type);
	    // A moment posted by the signed-in user opens their own space, whatever its type.
	    if (userMoment.kid.equals(userSession.getProfile().kid))
	    {
		    IntentLauncher.openMySpace(this);
	    } else
	    {
            final int type = userMoment.type;
            // Types 1001, 1002, 1011 and 1012 open a chat, 1101 and 1102 open the friend's space,
            // and any other type does nothing.
            switch (type)
            {
                case 1001:

                    this.openChat(userMoment);
                    break;
                case 1002:
                    this.openChat(userMoment);

                    break;
                case 1011:

                    this.openChat(userMoment);

                    break;
                case 1012:

                    this.openChat(userMoment);

                    break;
                case 1101:

                    this.openProfile(userMoment);
                    break;
                case 1102:
                    this.openProfile(userMoment);
                    break;
                default:
                    break;
            }
	    }

    }

    private void openProfile(MomentEvent userMoment)
    {
	    FriendInfo friend = new FriendInfo();
        friend.nickname = userMoment.nickname;
        LogUtils.logDebug(className, "kid=" + userMoment.kid);
	    // Concatenating with "" yields a String; a null kid becomes the text null. The same holds
	    // for kid and nickname in openChat.
	    friend.kid = userMoment.kid + "";
	    IntentLauncher.openFriendSpace(this, friend);
    }

    private void openChat(MomentEvent userMoment)
    {
        Intent intent = new Intent(this, ChatConversationActivity.class);
        intent.putExtra("kid", userMoment.kid + "");
        intent.putExtra("nickname", userMoment.nickname + "");
        startActivity(intent);
        // A push-right animation pair replaces the default transition into the chat screen.
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

}
