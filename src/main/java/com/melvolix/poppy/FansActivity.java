/*
 * Shows the user's fans in pages fetched through FansManager. The next page loads when the footer
 * is tapped or when scrolling stops with the footer in view. pageIndex, totalPages and loadState
 * are shared by both triggers: a load starts only in the READY state and stops once pageIndex is
 * one past totalPages. Tapping a fan opens their space. showFanOptions offers follow or unfollow,
 * remove and send message, each routed through FanOptionListener.
 */
package com.melvolix.poppy;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import com.melvolix.poppy.core.DialogHelper;
import com.melvolix.poppy.core.FansManager;
import com.melvolix.poppy.core.LoadState;
import com.melvolix.poppy.core.UserManager;
import com.melvolix.poppy.lib.BaseListActivity;
import com.melvolix.poppy.lib.Log;
import com.melvolix.poppy.lib.Prefs;

public class FansActivity extends BaseListActivity implements AbsListView.OnScrollListener {

    private ListView listView;
    TextView footerText;
    private RelativeLayout footerView;
    FansAdapter fansAdapter;
    /**
     * The page number requested by loadPage; the stop checks treat pageIndex - 1 == totalPages as
     * done, for example pageIndex 4 with totalPages 3.
     */
    int pageIndex = 1;
    int totalPages = 0;
    ArrayList fans = new ArrayList();
    FansManager fansSource;
    private UserManager userService;
    private int lastVisibleIndex = 0;
    private int visibleCount = 0;
    LoadState loadState = LoadState.READY;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fans);
        this.listView = getListView();
        // The footer's text doubles as a status line for loading and all-loaded states.
        this.footerView = (RelativeLayout) getLayoutInflater().inflate(R.layout.front_footer, null);
        this.footerText = (TextView) footerView.findViewById(R.id.fg_footer_more);
        this.listView.addFooterView(this.footerView);
        fansSource = new FansManager(this, session);
        userService = new UserManager(this);
        fansAdapter = new FansAdapter(this, this);
        setListAdapter(fansAdapter);
        loadPage();
        this.listView.setOnScrollListener(this);
        this.listView.setOnItemLongClickListener(new FanLongClickListener(this));
    }

    public void onLoadMoreBtnClick(View view) {
        // Ignored while a load is running or after the last page; a totalPages of 0 never counts
        // as finished here, so the first page can be retried whenever the state is READY.
        if ((loadState != LoadState.READY) || ((pageIndex - 1 == totalPages) && (totalPages != 0)))
            return;
        loadPage();
    }

    public void onBackClick(View view) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_right);
    }

    private void loadPage() {
        footerText.setText(getString(R.string.loading));
        // Set before the request so that neither load trigger, both of which need READY, can start
        // a second request; FansPageCallback receives this activity.
        loadState = LoadState.LOADING;
        fansSource.loadPage(pageIndex, new FansPageCallback(this));
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {

        super.onListItemClick(l, v, position, id);
        Log.d("dataSource.size", new StringBuilder(String.valueOf(fans.size())).toString());
        Log.d("position", "" + position);
        // position indexes fans directly, which lines up because the list has a footer but no
        // header.
        FanItem fan = (FanItem) fans.get(position);
        Log.d("[FansActivity]onListItemClick", new StringBuilder(String.valueOf(fan.kid)).append("/").append(fan.nickname).toString());
        
        Bundle bundle = new Bundle();
        bundle.putString("kid", fan.kid);
        bundle.putString("nickname", fan.nickname);
        
        Intent intent = new Intent(this, FriendSpaceActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);
        
        overridePendingTransition(R.anim.activity_fade_in, R.anim.activity_fade_out);
        
        com.umeng.a.a_2.a(this, "MyFans_ToFriendSpace");
    }

    void showFanOptions(final FanItem fan) {

        String statusDesc;
        // A fan status of 4 offers Unfollow; any other status offers Follow.
        int fanStatusOpEvent = 4;

        // items holds the shown labels and options holds the matching action keys at the same
        // index; FanOptionListener receives both along with the fan.
        final String[] items = new String[3];
        final String[] options = new String[3];
        items[1] = getString(R.string.options_remove);
        items[2] = getString(R.string.options_send_message);
        options[1] = "REMOVE_FANS";
        options[2] = "SEND_MESSAGE";

        if (fan.status == fanStatusOpEvent) {
            statusDesc = getString(R.string.options_unfollow);
            items[0] = statusDesc;
            options[0] = "UNFOLLOW";
        } else {
            statusDesc = getString(R.string.options_follow);
            items[0] = statusDesc;
            options[0] = "FOLLOW";
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.hot_menu_prompt));
        builder.setIcon(android.R.drawable.ic_dialog_info);
        DialogInterface.OnClickListener listener = new FanOptionListener(this, options, fan);

        builder.setItems(items, listener);

        DialogInterface.OnClickListener cancelListener = new FanOptionsCancelListener(this);
        builder.setNegativeButton(getString(R.string.button_cancel), cancelListener);

        DialogInterface.OnKeyListener onKeyListener = new FanOptionsKeyListener(this);
        builder.setOnKeyListener(onKeyListener);

        builder.show();
    }

    void followFan(final FanItem fan) {

        // The request is addressed by the fan's kid, while the callback receives the whole fan
        // object.
        this.fansSource.follow(fan.kid, new FollowCallback(this, fan));

        com.umeng.a.a_2.a(this, "MyFans_Follow");
    }

    void unfollowFan(final FanItem fan) {

        this.fansSource.unfollow(fan.kid, new UnfollowCallback(this, fan));

        com.umeng.a.a_2.a(this, "MyFans_UnFollow");
    }

    void confirmRemoveFan(final FanItem fan) {
        DialogHelper dialogHelper = new DialogHelper(this);
        // Both the title and the prompt come from resources, with the prompt filled in with the
        // fan's nickname.
        dialogHelper.showConfirm(getString(R.string.options_remove), getString(R.string.remove_fan_prompt, new Object[]{fan.nickname}),
                new RemoveFanConfirmListener(this, fan), new RemoveFanCancelListener(this));
    }

    void sendMessage(final FanItem fan) {

        // Order matters: MessageTypeListener receives the chosen index, where 0 is video, 1 is
        // image and 2 is text.
        final String[] items = new String[] { getString(R.string.send_video_message), getString(R.string.send_image_message),
                getString(R.string.send_text_message) };

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.msg_type_prompt));
        builder.setIcon(android.R.drawable.ic_dialog_info);
        DialogInterface.OnClickListener listener = new MessageTypeListener(this, fan);

        builder.setItems(items, listener);

        DialogInterface.OnClickListener cancelListener = new MessageTypeCancelListener(this);
        builder.setNegativeButton(getString(R.string.msg_type_cancel), cancelListener);

        DialogInterface.OnKeyListener onKeyListener = new MessageTypeKeyListener(this);
        builder.setOnKeyListener(onKeyListener);
        builder.show();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Returning to the screen resets the stored new-fans count to 0.
        Prefs.putInt(FansActivity.this, "NEW_FANS_COUNT", 0);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        this.visibleCount = visibleItemCount;
        // Index of the last visible row; for example, first row 10 with 8 visible gives 17.
        // onScrollStateChanged compares this with the footer's position.
        this.lastVisibleIndex = (firstVisibleItem + visibleItemCount - 1);
        Log.d("[FansActivity]", "onScroll");
        // Once every page is in, the footer shows the all-loaded text on any scroll.
        if ((this.pageIndex - 1 == this.totalPages) && (this.totalPages != 0))
            this.footerText.setText(getString(R.string.page_load_all));
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Position of the footer row, which follows the last fan
        int lastVisibleIndex = this.fansAdapter.getCount() - 1 + 1;
        Log.d("[FansActivity]", "onScrollStateChanged");
        // Loads only when scrolling has come to rest (state 0), no load is running and the footer
        // is the last visible row; for example, 20 fans put the footer at position 20.
        if ((scrollState == 0) && (this.loadState == LoadState.READY) && (this.lastVisibleIndex == lastVisibleIndex)) {
            // Unlike onLoadMoreBtnClick, there is no totalPages != 0 test here, so pageIndex 1
            // with totalPages 0 also stops.
            if (this.pageIndex - 1 == this.totalPages)
                return;
            loadPage();
        }
    }
}
