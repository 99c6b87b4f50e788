/*
 * Shows three notification categories, system (101), activity (102) and fans (103), each with its
 * latest text and a count badge taken from NotificationManager2. onResume refreshes all three from
 * the manager. A receiver registered in initViews for NEW_NOTIFICATION_ACTION updates only the
 * category named in each broadcast, until onDestroy unregisters it. Tapping a row opens
 * MyNotificationsListActivity with that category's number as the "catalog" extra.
 */
package com.melvolix.poppy;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melvolix.poppy.lib.BaseActivity;
import com.melvolix.poppy.lib.LogUtils;
import com.melvolix.poppy.manager.NotificationManager2;

/**
 * Acts as the click listener for the three row layouts, dispatched by view id in onClick.
 */
public class MyNotificationsActivity extends BaseActivity implements View.OnClickListener {

    private RelativeLayout activityNotifyLayout, systemNotifyLayout, fanNotifyLayout;
    private TextView activityNotifyBadge, systemNotifyBadge, fanNotifyBadge;
    private TextView activityNotifyContent, systemNotifyContent, fansNotifyContent;

    private NotificationManager2 notificationManager;
    /**
     * Registered in initViews and unregistered in onDestroy; set to null afterwards so it is never
     * unregistered twice.
     */
    private NotificationReceiver notificationReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_notification_layout);

        notificationManager = NotificationManager2.getInstance(this);

        initViews();
    }

    /**
     * Init the view component for this activity
     */
    private void initViews() {
        activityNotifyLayout = (RelativeLayout) findViewById(R.id.activity_notify);
        fanNotifyLayout = (RelativeLayout) findViewById(R.id.fan_notify);
        systemNotifyLayout = (RelativeLayout) findViewById(R.id.system_notify);

        activityNotifyLayout.setOnClickListener(this);
        fanNotifyLayout.setOnClickListener(this);
        systemNotifyLayout.setOnClickListener(this);

        notificationReceiver = new NotificationReceiver();
        // Registered in onCreate rather than onResume, so broadcasts still update the rows while
        // another screen covers this one, up to onDestroy.
        registerReceiver(notificationReceiver, new IntentFilter("com.melvolix.poppy.NEW_NOTIFICATION_ACTION"));

        activityNotifyBadge = (TextView) findViewById(R.id.activity_notify_text);
        systemNotifyBadge = (TextView) findViewById(R.id.system_notify_text);
        fanNotifyBadge = (TextView) findViewById(R.id.fan_notify_text);

        activityNotifyContent = (TextView) findViewById(R.id.activity_notify_content);
        systemNotifyContent = (TextView) findViewById(R.id.system_notify_content);
        fansNotifyContent = (TextView) findViewById(R.id.fans_notify_content);
    }


    @Override
    public void onResume() {
        super.onResume();

        // onResume also runs on each return, e.g. from the list screen, so texts and counts are
        // read again from the manager.
        activityNotifyContent.setText(notificationManager.getNotificationText102());
        systemNotifyContent.setText(notificationManager.getNotificationText101());
        fansNotifyContent.setText(notificationManager.getNotificationText103());

        int count102 = notificationManager.getCountByType(102);
        int count101 = notificationManager.getCountByType(101);
        int count103 = notificationManager.getCountByType(103);

        // A zero count hides the badge; e.g. count102 = 3 shows the badge with "3".
        if (count102 == 0) {
            activityNotifyBadge.setVisibility(View.GONE);
        } else {
            activityNotifyBadge.setVisibility(View.VISIBLE);
            activityNotifyBadge.setText(String.valueOf(count102));
        }

        if (count101 == 0) {
            systemNotifyBadge.setVisibility(View.GONE);
        } else {
            systemNotifyBadge.setVisibility(View.VISIBLE);
            systemNotifyBadge.setText(String.valueOf(count101));
        }

        if (count103 == 0) {
            fanNotifyBadge.setVisibility(View.GONE);
        } else {
            fanNotifyBadge.setVisibility(View.VISIBLE);
            fanNotifyBadge.setText(String.valueOf(count103));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (notificationReceiver != null) {
            unregisterReceiver(notificationReceiver);
            notificationReceiver = null;
        }
    }

    private class NotificationReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // new notification
            LogUtils.logDebug(className, "create new notification");
            // Broadcasts without a "data" bundle are ignored; a missing "catalog" reads as 0,
            // which matches no branch.
            Bundle bundle = intent.getBundleExtra("data");
            if (bundle == null) return;

            int catalog = bundle.getInt("catalog");
            if (catalog == 101) {
                String title = notificationManager.getNotificationText101();
                int count101 = notificationManager.getCountByType(101);
                // Here the badge is shown whatever the count, including zero, unlike in onResume.
                systemNotifyBadge.setVisibility(View.VISIBLE);
                systemNotifyBadge.setText(String.valueOf(count101));

                // A null or empty title hides the content line; onResume only sets the text, so
                // the visibility chosen here persists.
                if (TextUtils.isEmpty(title)) {
                    systemNotifyContent.setVisibility(View.GONE);
                } else {
                    systemNotifyContent.setText(title);
                    systemNotifyContent.setVisibility(View.VISIBLE);
                }

            } else  if (catalog == 102) {

                String title = notificationManager.getNotificationText102();
                int count102 = notificationManager.getCountByType(102);
                LogUtils.logDebug("MyNotificationsActivity", "------------" + count102);
                activityNotifyBadge.setVisibility(View.VISIBLE);
                activityNotifyBadge.setText(String.valueOf(count102));
                if (TextUtils.isEmpty(title)) {
                    activityNotifyContent.setVisibility(View.GONE);
                } else {
                    activityNotifyContent.setText(title);
                    activityNotifyContent.setVisibility(View.VISIBLE);
                }

            } else if (catalog == 103) {

                String title = notificationManager.getNotificationText103();
                int count103 = notificationManager.getCountByType(103);
                fanNotifyBadge.setVisibility(View.VISIBLE);
                fanNotifyBadge.setText(String.valueOf(count103));
                if (TextUtils.isEmpty(title)) {
                    fansNotifyContent.setVisibility(View.GONE);
                } else {
                    fansNotifyContent.setText(title);
                    fansNotifyContent.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Each row passes its category number to the same list screen with the same slide-in
        // animation.
        switch (v.getId()) {
            case R.id.activity_notify: {
                Intent intent = new Intent(MyNotificationsActivity.this, MyNotificationsListActivity.class);
                // 活动消息
                intent.putExtra("catalog", 102);
                startActivity(intent);
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
            }
            break;

            case R.id.fan_notify: {
                Intent intent = new Intent(MyNotificationsActivity.this, MyNotificationsListActivity.class);
                // 粉丝消息
                intent.putExtra("catalog", 103);
                startActivity(intent);
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
            }
            break;

            case R.id.system_notify: {
                Intent intent = new Intent(MyNotificationsActivity.this, MyNotificationsListActivity.class);
                // 系统消息
                intent.putExtra("catalog", 101);
                startActivity(intent);
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
            }
            break;
        }
    }
}
