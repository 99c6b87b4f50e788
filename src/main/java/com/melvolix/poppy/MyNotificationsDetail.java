/*
 * Shows one notification's title and details, taken from the "title" and "details" extras that
 * MyNotificationsListActivity.openNotification puts in. A missing or empty title falls back to a
 * fixed heading.
 */
package com.melvolix.poppy;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.widget.TextView;

import com.melvolix.poppy.lib.BaseActivity;
import com.melvolix.poppy.lib.LogUtils;

public class MyNotificationsDetail extends BaseActivity {

    private String title, details;

    private TextView contentView, titleView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_my_notification_detail);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            title = bundle.getString("title");
            // A null or empty title gets the default heading; with no extras at all, title stays
            // null.
            title = TextUtils.isEmpty(title) ? "活动详情" : bundle.getString("title");
            details = bundle.getString("details");
        }

        initViews();
    }

    /**
     * Init the view component for this activity
     */
    private void initViews() {
        LogUtils.logDebug("MyNotificationsDetail", "[ntf_title]----"+title);
        titleView = (TextView) findViewById(R.id.ntf_detail_title);
        contentView = (TextView) findViewById(R.id.ntf_detail_content);
        // Caps the content width at the screen width minus 20 pixels; e.g. a 1080-pixel-wide
        // screen gives 1060.
        contentView.setMaxWidth(getScreenWidth() - 20);
        titleView.setText(title);
        contentView.setText(details);
    }

    /**
     * Width in pixels from the default display's metrics; the height is read but not returned.
     */
    public int getScreenWidth() {
        DisplayMetrics dm = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;
        return screenWidth;
    }
}
