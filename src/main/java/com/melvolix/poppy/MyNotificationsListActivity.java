/*
 * Lists the notifications of one category picked by the "catalog" extra: 101 system, 102 activity,
 * 103 fans. Category 103 loads through loadNotifications(0) and gets a scroll listener; the others
 * come from getNotificationsByType. A receiver puts new notifications of the same category at the
 * front of the list and refreshes the adapter. A drop-down drawer offers clear-all and
 * mark-all-read, each behind a confirmation dialog, and the open* methods start the friend space,
 * browser, detail or named screens.
 */
package com.melvolix.poppy;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.melvolix.poppy.adapter.NotificationAdapter;
import com.melvolix.poppy.lib.BaseActivity;
import com.melvolix.poppy.lib.IntentLauncher;
import com.melvolix.poppy.lib.LogUtils;
import com.melvolix.poppy.manager.DialogHelper;
import com.melvolix.poppy.manager.NotificationManager2;
import com.melvolix.poppy.model.FriendInfo;
import com.melvolix.poppy.model.NotificationModel;
import com.melvolix.poppy.widget.DropDownPopup;

import java.util.List;

public class MyNotificationsListActivity extends BaseActivity  {

	private ListView listView;
	private TextView titleView;
    NotificationAdapter adapter;

    TextView noNotificationView;
    /**
     * Filled by loadNotifications before initViews hands it to the adapter.
     */
    public  List<NotificationModel> notifications;
	int catalog;

	private ListNotificationReceiver receiver;
    NotificationManager2 notificationManager;

    private View navigationBar;
    private ImageButton moreButton;
	private DropDownPopup drawer;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_my_notification_list_layout);

        Intent intent = getIntent();
        // Defaults to 0 when the extra is absent; such a list gets no title text.
        catalog = intent.getIntExtra("catalog", 0);

        notificationManager = NotificationManager2.getInstance(this);
        // Must run before initViews, which builds the adapter from notifications and reads its
        // size.
        loadNotifications();
        initViews();
        initDrawer();
    }

    private void loadNotifications() {
        if (catalog == 103) {
            notifications = notificationManager.loadNotifications(0);
        } else {
            notifications = notificationManager.getNotificationsByType(catalog);
        }
    }

    private void initViews() {
		titleView = (TextView) findViewById(R.id.chat_title_nickname);
        noNotificationView = (TextView) findViewById(R.id.no_ntf_alt);

        if (catalog == 101) {
            titleView.setText("系统通知");
        } else if (catalog == 103) {
            titleView.setText("粉丝通知");
        } else if (catalog == 102) {
            titleView.setText("活动通知");
        }

		listView = (ListView) findViewById(R.id.lv_my_joy_notification);
		adapter = new NotificationAdapter(notifications, this);
        listView.setAdapter(adapter);

        // The empty-list label is hidden only when items exist at creation; later inserts do not
        // change it.
        if (notifications.size() != 0) {
            noNotificationView.setVisibility(View.GONE);
        }
		listView.setOnItemClickListener(new NotificationItemClickListener(this));

        if (catalog == 103) {
            // Only the fans list, loaded through loadNotifications(0), gets a scroll listener.
            listView.setOnScrollListener(new NotificationScrollListener(this));
        }
        receiver = new ListNotificationReceiver();
        registerReceiver(receiver, new IntentFilter("com.melvolix.poppy.NEW_NOTIFICATION_ACTION"));
        navigationBar = findViewById(R.id.navigation_bar);
        moreButton = (ImageButton) findViewById(R.id.nav_more_btn);
        moreButton.setOnClickListener(new NotificationsRefreshClickListener(this));

	}

    @Override
    protected void onDestroy() {
        super.onDestroy();
        notifications.clear();
        if (receiver != null) {
            unregisterReceiver(receiver);
            receiver = null;
        }
    }

    final void toggleDrawer() {
        // The drawer's showing flag decides whether a toggle opens or closes it.
        if (drawer.showing) {
            drawer.dismiss();
        } else {
            drawer.show(navigationBar);
        }
    }

	@Override
	public void onBackPressed() {
		// Back first closes an open drawer; only when it is closed does back leave the screen.
		if (drawer.showing) drawer.dismiss();
        else {
		    super.onBackPressed();
		}
	}
	
	private void initDrawer() {
        drawer = new DropDownPopup(this, R.layout.drawer_my_notification);
        drawer.setCallback(new EmptyActionListener(this));

        // One listener serves both drawer items; it switches on the view id and then always
        // dismisses the drawer.
        DrawerClickListener listener = new DrawerClickListener();
        drawer.setOnItemClickListener(R.id.ntf_all_clean, listener);
        drawer.setOnItemClickListener(R.id.ntf_all_read, listener);
	}

    private class DrawerClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ntf_all_clean: {
                    clearAllNotifications();
                    break;
                }
                case R.id.ntf_all_read:
                    markAllRead();
                    break;
            }
            drawer.dismiss();
        }
    }


    private void markAllRead() {
        // With an empty adapter a toast replaces the dialog; the dialog passes null as its cancel
        // listener.
        if (adapter.getCount() == 0) {
            showToast("没有通知可标为已读!");
        } else {
            new DialogHelper(this).showOkCancelDialog(
                    "提醒",
                    "你确定要把所有通知标为已读吗？",
                    new NotificationsMarkReadListener(this),
                    null
            );
        }
    }

    private void clearAllNotifications() {
        if (adapter.getCount() == 0) {
            showToast("没有通知可清空");
        } else {
            new DialogHelper(this).showOkCancelDialog(
                    "提醒",
                    "你确定要清空所有通知吗？",
                    new NotificationsClearListener(this),
                    null
            );
        }
    }

    Handler handler = new NotificationsHandler(this);

    private class ListNotificationReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtils.logDebug(className, "create new notification");
            Bundle bundle = intent.getBundleExtra("data");
            if (bundle == null) return;
            int catalog = bundle.getInt("catalog");
            // getLong returns 0 when "nid" is absent.
            Long nid = bundle.getLong("nid");
            // Only broadcasts for this screen's category are added; e.g. a list opened with 102
            // ignores a 101 broadcast.
            if (catalog == MyNotificationsListActivity.this.catalog) {
                NotificationModel note = notificationManager.findNotificationById(nid.longValue());
                // An id the manager cannot find is ignored, so nothing is added.
                if (note == null) return;

                // Index 0 puts the newest notification at the top of the list.
                notifications.add(0, note);
                adapter.notifyDataSetChanged();
            }
        }
    }


    /**
     * Puts objectId into kid and type into nickname of a new FriendInfo, then opens that friend
     * space.
     */
    final void openDetail(String objectId, String type) {
        FriendInfo friendInfo = new FriendInfo();
        friendInfo.kid = objectId;
        friendInfo.nickname = type;
        IntentLauncher.openFriendSpace(this, friendInfo);
    }

    /**
     * Builds the class name from the argument; for example, "MyMask" gives
     * com.melvolix.poppy.MyMaskActivity. Exceptions from starting it are caught and printed, so
     * an unknown name shows nothing.
     */
    public void openActivityByName(final String activityname) {
        try {
            String cls = "com.melvolix.poppy."+activityname+"Activity";

            Intent it = new Intent();
            it.setAction(Intent.ACTION_VIEW);
            it.setClassName(getApplicationContext(), cls);
            it.addCategory(Intent.CATEGORY_DEFAULT);
            startActivity(it);
            overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

	/**
	 * Opens BrowserActivity at the URL with its toolbar shown ("toolbar_hidden" false).
	 */
	public void openBrowser(final String url) {
		Bundle bundle = new Bundle();
		bundle.putString("url", url);
		bundle.putBoolean("toolbar_hidden", false);
		
		Intent intent = new Intent(this, BrowserActivity.class);
		intent.putExtras(bundle);
		
		startActivity(intent);
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

    /**
     * The "title" and "details" keys match what MyNotificationsDetail reads.
     */
    public void openNotification(String title, String content) {
        Intent intent = new Intent(MyNotificationsListActivity.this, MyNotificationsDetail.class);
        Bundle bundle = new Bundle();
        bundle.putString("details", content);
        bundle.putString("title", title);
        intent.putExtras(bundle);
        startActivity(intent);
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }
}
