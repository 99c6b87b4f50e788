/*
 * Shows another user's space screen: a list whose header carries profile details, a grid of public
 * photos and a follow or unfollow control, plus a drop-down menu for removing a fan, blacklisting
 * or reporting. onCreate reads the FriendInfo extra, creates the handler and managers, binds
 * views, then starts the profile load and installs the list adapter. Results arrive through
 * ResultCallback inner classes: ProfileCallback fills the header through bindProfile, and
 * RelationCallback swaps in a new friend object and refreshes the relation icon and label. The
 * relation code on friend picks follow or unfollow and decides whether the remove-fans item shows.
 */
package com.melvolix.poppy;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melvolix.image.ImageLoader;
import com.melvolix.image.ResultCallback;
import com.melvolix.poppy.adapter.FriendSpaceListAdapter;
import com.melvolix.poppy.adapter.ViewTypeListAdapter;
import com.melvolix.poppy.lib.BaseListActivity;
import com.melvolix.poppy.lib.LogUtils;
import com.melvolix.poppy.lib.ScreenUtils;
import com.melvolix.poppy.lib.StoragePaths;
import com.melvolix.poppy.manager.ChatManager;
import com.melvolix.poppy.manager.DialogHelper;
import com.melvolix.poppy.manager.FriendManager;
import com.melvolix.poppy.manager.SpaceManager;
import com.melvolix.poppy.model.FriendCache;
import com.melvolix.poppy.model.FriendInfo;
import com.melvolix.poppy.model.Photo;
import com.melvolix.poppy.model.UserProfile;
import com.melvolix.poppy.widget.CommentToolsBox;
import com.melvolix.poppy.widget.DropDownPopup;
import com.melvolix.poppy.widget.LetterStageView;
import com.melvolix.poppy.widget.MListView;
import com.melvolix.poppy.widget.SpaceImageViewer;
import com.melvolix.poppy.widget.SquareLetterView;
import com.umeng.a.f;

import java.util.ArrayList;
import java.util.List;

public class FriendSpaceActivity extends BaseListActivity implements AbsListView.OnScrollListener, FriendSpaceListAdapter.FriendSpaceListener, SquareLetterView.SquareLetterChangeListener {

    /**
     * Root container of the screen; setupContent adds the LetterStageView to it, and the menu key
     * anchors the drawer toggle to it.
     */
    private RelativeLayout rootLayout;
    /**
     * The list whose header is headerView; bindViews attaches one header and one loading footer,
     * and the footers change as pages finish loading.
     */
    MListView listView;
    private TextView titleText;
    private ViewGroup headerView;
    private ImageView coverImage;
    private ImageView avatarImage;
    private TextView nicknameLabel;
    private TextView ageLabel;
    private ImageView genderImage;
    private ImageView constellationImage;
    private TextView imageCountLabel;
    TextView publicImageCountLabel;
    private TextView flowerCountLabel;
    private TextView heartCountLabel;
    private TextView fansCountLabel;
    private TextView accessCountLabel;
    private TextView distanceLabel;
    private ImageView locationImage;
    private ImageView realMeImage;
    private TextView charmLabel;
    private ImageView charmTypeImage;
    private ProgressBar charmBar;
    private TextView charmPointLabel;
    TextView publicImageEmptyLabel;
    private TextView privateImageEmptyLabel;
    private ImageView relationImage;
    private TextView relationLabel;
    FriendManager friendManager;
    /**
     * The user whose space is shown, taken from the "friend" extra; its relation field is
     * overwritten by the profile load and the whole object is replaced by RelationCallback.
     */
    FriendInfo friend;
    private SpaceManager spaceManager;
    private View navigationBar;
    private DropDownPopup drawerMenu;
    private LinearLayout removeFansItem;
    private View bottomContainer;
    private TextView signatureLabel;
    GridView publicImagesGrid;
    PhotoGridAdapter photoGridAdapter;
    ViewGroup loadingFooter;
    private Handler handler;
    SpaceImageViewer imageViewer;
    private ViewGroup completeFooter;
    private ChatManager chatManager;
    /**
     * Third item of the inflated options menu, captured so updateRelationState can change its
     * icon; it stays null until onCreateOptionsMenu has run, hence the null checks there.
     */
    private MenuItem relationMenuItem;
    /**
     * Index of the last list row on screen, written by onScroll and compared with the adapter
     * count in onScrollStateChanged to detect that the end was reached.
     */
    private int visibleLastIndex = 0;
    CommentToolsBox commentToolsBox;
    /**
     * Letter view whose watching most recently ended, recorded in onWatchEnd while the comment box
     * is shown above the bottom bar.
     */
    SquareLetterView currentLetterView;
    FriendSpaceListAdapter listAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friend_space_layout);
        ScreenUtils.initWindow(this);
        this.friend = (FriendInfo) getIntent().getExtras().getSerializable("friend");
        // Without a friend nothing can be loaded, so the activity is finished and returns before
        // any view lookup that reads friend.nickname or friend.kid.
        if (this.friend == null) {
            activityTracker.finishActivity(this);
            return;
        }
        cancelNotificationIfNeeded();
        bindViews();
        setupContent();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (this.commentToolsBox != null) {
            this.commentToolsBox.dismiss();
        }
    }

    /**
     * Despite its name this only creates the Handler and the FriendManager and SpaceManager used
     * by the later steps; it must run before bindViews.
     */
    private void cancelNotificationIfNeeded() {
        this.handler = new Handler();
        this.friendManager = new FriendManager(this);
        this.spaceManager = new SpaceManager(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.friend_space_menu, menu);
        this.relationMenuItem = menu.getItem(2);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Items are dispatched by group first, so only items in tab_group are handled here;
        // anything else goes straight to the superclass.
        int id = item.getGroupId();
        switch (id) {
            case R.id.tab_group:
                switch (item.getItemId()) {
                    // Unlike onClickSendMessage, this path also finishes the space activity after
                    // opening the chat, so back from the chat does not return here.
                    case R.id.tab_menu_chat:
                        if (this.friend != null) {
                            Intent intent = new Intent(this, ChatConversationActivity.class);
                            intent.putExtra("kid", this.friend.kid);
                            intent.putExtra("nickname", this.friend.nickname);
                            startActivity(intent);
                            overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                            activityTracker.finishActivity(this);
                            f.a(this, "V4_Friend_Space_SendMessage");
                        }
                        break;
                    case R.id.tab_menu_relation:
                        Intent intent1 = new Intent(this, FriendRelationActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("friend", this.friend);
                        intent1.putExtras(bundle);
                        startActivity(intent1);
                        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                        f.a(this, "V4_Friend_Space_Relation");
                        break;
                    case R.id.tab_menu_relations_stranger:
                        // Same mapping as onClickChangeRelation: relation 0, 1 or 3 sends follow
                        // and 2 or 4 sends unfollow; any other value sends nothing, and neither
                        // loading message is shown.
                        int relation = this.friend.relation;
                        RelationCallback callback = new RelationCallback();
                        switch (relation) {
                            case 0:
                            case 1:
                            case 3:
                                showLoading("正在关注，请稍候…");
                                friendManager.follow(this.friend.kid, callback);
                                break;
                            case 2:
                            case 4:
                                showLoading("正在取消关注，请稍候…");
                                friendManager.unfollow(this.friend.kid, callback);
                                break;
                        }
                        break;
                }
                // Requests a rebuild of the options menu after any tab_group item, which runs
                // onCreateOptionsMenu again and reassigns relationMenuItem.
                invalidateOptionsMenu();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // The hardware menu key toggles the drop-down drawer instead of opening the options
            // menu, and returning true consumes the event.
            case KeyEvent.KEYCODE_MENU:
                onClickDrawerMenu(this.rootLayout);
                return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Looks up every header and bottom-bar view, wires the scroll listener, footers, drawer menu,
     * photo grid and comment box; it reads friend, so friend must already be set.
     */
    private void bindViews() {
        this.rootLayout = (RelativeLayout) findViewById(R.id.friendSpaceLayout);
        this.listView = (MListView) getListView();
        this.navigationBar = findViewById(R.id.navigation_bar);
        this.titleText = (TextView) findViewById(R.id.title_text);
        this.titleText.setText(this.friend.nickname);
        // The header is inflated with no parent and added before setupContent sets the list
        // adapter; ListView on older platform levels rejects headers added after the adapter.
        this.headerView = ((ViewGroup) getLayoutInflater().inflate(R.layout.activity_friend_space_header, null));
        this.listView.addHeaderView(this.headerView);
        this.coverImage = ((ImageView) this.headerView.findViewById(R.id.space_cover_image));
        this.avatarImage = ((ImageView) this.headerView.findViewById(R.id.space_avatar_image));
        this.nicknameLabel = ((TextView) this.headerView.findViewById(R.id.space_nickname_label));
        this.ageLabel = ((TextView) this.headerView.findViewById(R.id.space_age_label));
        this.nicknameLabel.setText(this.friend.nickname);
        this.genderImage = ((ImageView) this.headerView.findViewById(R.id.space_gender_image));
        this.constellationImage = ((ImageView) this.headerView.findViewById(R.id.space_constellation_image));
        this.imageCountLabel = ((TextView) this.headerView.findViewById(R.id.space_image_count_label));
        this.publicImageCountLabel = ((TextView) this.headerView.findViewById(R.id.space_public_image_count_label));
        this.fansCountLabel = ((TextView) this.headerView.findViewById(R.id.space_fans_count_label));
        this.flowerCountLabel = ((TextView) this.headerView.findViewById(R.id.space_flower_count_label));
        this.heartCountLabel = ((TextView) this.headerView.findViewById(R.id.space_heart_count_label));
        this.accessCountLabel = ((TextView) this.headerView.findViewById(R.id.space_access_count_label));
        this.distanceLabel = ((TextView) this.headerView.findViewById(R.id.space_distance_level));
        this.locationImage = ((ImageView) this.headerView.findViewById(R.id.space_location_image));
        this.realMeImage = ((ImageView) this.headerView.findViewById(R.id.space_realme_image));
        this.charmLabel = ((TextView) this.headerView.findViewById(R.id.space_charm_label));
        this.charmTypeImage = ((ImageView) this.headerView.findViewById(R.id.space_charm_type_image));
        this.charmBar = ((ProgressBar) this.headerView.findViewById(R.id.space_charm_bar));
        this.charmPointLabel = ((TextView) this.headerView.findViewById(R.id.space_charm_point_label));
        // The relation image and label come from the activity layout, not from the header, so they
        // stay visible while the list scrolls.
        this.relationImage = ((ImageView) findViewById(R.id.space_relation_image));
        this.relationLabel = ((TextView) findViewById(R.id.space_relation_label));
        this.bottomContainer = findViewById(R.id.space_bottom_container);

        this.listView.setOnScrollListener(this);
        // The completion footer is only inflated here; onScrollStateChanged adds it later, once no
        // more pages exist and no footer remains.
        this.completeFooter = ((ViewGroup) getLayoutInflater().inflate(R.layout.widget_listview_footer_complete, null));
        this.loadingFooter = ((ViewGroup) getLayoutInflater().inflate(R.layout.widget_listview_footer_loading, null));
        this.listView.addFooterView(this.loadingFooter);

        this.drawerMenu = new DropDownPopup(this, R.layout.drawer_friend_space);
        this.drawerMenu.setCallback(new SpaceEmptyCallback(this));
        MenuClickListener menuClickListener = new MenuClickListener();
        this.drawerMenu.setOnItemClickListener(R.id.friend_space_menu_accusation, menuClickListener);
        this.drawerMenu.setOnItemClickListener(R.id.friend_space_menu_add_balck, menuClickListener);
        this.drawerMenu.setOnItemClickListener(R.id.friend_space_menu_remove_fans, menuClickListener);
        // The remove-fans item view is kept so onClickDrawerMenu can show or hide it on each
        // opening, according to the current relation.
        this.removeFansItem = (LinearLayout) this.drawerMenu.findItemView(R.id.friend_space_menu_remove_fans);
        this.signatureLabel = ((TextView) this.headerView.findViewById(R.id.space_signature_label));
        this.publicImageEmptyLabel = ((TextView) this.headerView.findViewById(R.id.space_public_image_empty_label));
        this.privateImageEmptyLabel = ((TextView) this.headerView.findViewById(R.id.space_private_image_empty_label));
        this.publicImagesGrid = ((GridView) this.headerView.findViewById(R.id.public_images_gridview));
        // Creating the adapter starts the public photo request immediately, so spaceManager and
        // friend must be set up before this line runs.
        this.photoGridAdapter = new PhotoGridAdapter(this);
        this.publicImagesGrid.setAdapter(this.photoGridAdapter);
        this.publicImagesGrid.setOnItemClickListener(new SpaceItemClickListener(this));

        this.commentToolsBox = new CommentToolsBox(this, R.layout.widget_comment_toolsbox);
        this.commentToolsBox.setListener(new SpaceTagCallback(this));
    }

    /**
     * Shows the default avatar right away, starts the asynchronous profile load and installs the
     * paged list adapter, which shares the LetterStageView added to the root layout.
     */
    private void setupContent() {
        LetterStageView letterStageView = new LetterStageView(this, LetterStageView.StageStyle.HEART);
        this.rootLayout.addView(letterStageView);
        LogUtils.logDebug("FriendSpaceActivity", "kid=" + friend.kid);
        this.avatarImage.setImageResource(R.drawable.general_icon_avatar_default);
        // No loading indicator is shown here, but ProfileCallback still calls dismissLoading on
        // both outcomes.
        this.spaceManager.loadUserSpace(this.friend.kid, new ProfileCallback());
        this.listAdapter = new FriendSpaceListAdapter(this, letterStageView, this.friend.kid);
        this.listAdapter.setListener(this);
        setListAdapter(this.listAdapter);
    }

    @Override
    public void onBackPressed() {
        // The mySpaceDir directory is deleted on back and again in onDestroy, so it is cleared on
        // either way out of the screen.
        StoragePaths.deleteRecursively(StoragePaths.mySpaceDir);
        super.onBackPressed();
    }

    /**
     * Copies a loaded profile into the header views, hiding fields whose value means unknown, then
     * updates the relation controls; it runs on the profile callback, after bindViews.
     */
    private void bindProfile(UserProfile profile) {
        this.nicknameLabel.setText(profile.nickname);
        this.imageCountLabel.setText(String.format("私密相片(%d张)", profile.totalPrivatePhoto));
        this.flowerCountLabel.setText(ScreenUtils.formatCount(profile.totalFlower));
        this.heartCountLabel.setText(ScreenUtils.formatCount(profile.totalHeart));
        this.fansCountLabel.setText(ScreenUtils.formatCount(profile.fans));
        this.accessCountLabel.setText(ScreenUtils.formatCount(profile.totalVisit));
        // A constellation of 0 hides the icon; any other value is mapped to a drawable through
        // ScreenUtils.getConstellationIcon.
        if (profile.constellation == 0)
            this.constellationImage.setVisibility(View.GONE);
        else {
            this.constellationImage.setVisibility(View.VISIBLE);
            this.constellationImage.setImageResource(ScreenUtils.getConstellationIcon(profile.constellation));
        }
        // Ages of zero or below hide the label; for example an age of 23 is shown through the "%d"
        // format as 23 followed by the suffix.
        if (profile.age <= 0)
            this.ageLabel.setVisibility(View.GONE);
        else {
            this.ageLabel.setVisibility(View.VISIBLE);
            this.ageLabel.setText(String.format("%d岁", profile.age));
        }
        String signature = profile.signature;
        // An empty or null signature is replaced by a fixed placeholder text, so the label never
        // appears blank.
        if (TextUtils.isEmpty(signature))
            signature = "TA还没有签名哦~";
        this.signatureLabel.setText(signature);
        this.genderImage.setVisibility(View.VISIBLE);
        // Gender 0 gets the female icon and every other value the male icon; the icon is always
        // made visible.
        if (profile.gender == 0)
            this.genderImage.setImageResource(R.drawable.general_icon_female);
        else {
            this.genderImage.setImageResource(R.drawable.general_icon_male);
        }
        if (profile.isRealUser == 1)
            this.realMeImage.setVisibility(View.VISIBLE);
        else
            this.realMeImage.setVisibility(View.GONE);
        // A distance level of 0 hides both the label and the pin icon; a level of 3 is shown as
        // "<3km".
        if (profile.distanceLevel == 0) {
            this.distanceLabel.setVisibility(View.GONE);
            this.locationImage.setVisibility(View.GONE);
        } else {
            this.distanceLabel.setVisibility(View.VISIBLE);
            this.locationImage.setVisibility(View.VISIBLE);
            this.distanceLabel.setText(String.format("<%dkm", profile.distanceLevel));
        }

        // Both images fall back to their default drawables as placeholders while the URLs built by
        // ScreenUtils.getImageUrl load.
        ImageLoader.getInstance().displayImageWithPlaceholder(this, ScreenUtils.getImageUrl(profile.avatar), this.avatarImage, R.drawable.general_icon_avatar_default);
        ImageLoader.getInstance().displayImageWithPlaceholder(this, ScreenUtils.getImageUrl(profile.spaceCoverUrl), this.coverImage, R.drawable.space_bg_cover_default);
        this.charmPointLabel.setText("魅力值 " + profile.charmPoint + "/" + profile.charmPointNextLevel);

        String strCharmType = "银钻";
        // Only "silver", in any letter case, takes icon set 0 and the silver label; every other
        // value takes set 1 and the gold label.
        if (profile.charmType.equalsIgnoreCase("silver")) {
            this.charmTypeImage.setImageResource(ScreenUtils.getCharmIcon(0, profile.charmLevel));
        } else {
            strCharmType = "金钻";
            this.charmTypeImage.setImageResource(ScreenUtils.getCharmIcon(1, profile.charmLevel));
        }
        this.charmLabel.setText(strCharmType + profile.charmLevel + "级");

        // Adding 0.1 keeps the divisor above zero when charmPointNextLevel is 0 and forces
        // floating-point division; for 50 of 200 points, 100 * (50 / 200.1) is about 24.99, which
        // the cast truncates to 24.
        double progress = 100.0D * (profile.charmPoint / (0.1D + profile.charmPointNextLevel));
        this.charmBar.setProgress((int) progress);
        // Relation icon, label and menu icon are refreshed from the profile's relation, which
        // ProfileCallback has already copied into friend.
        updateRelationState(profile.relation);
    }

    /**
     * The remove-fans, blacklist and report dialogs share one shape: an OK/Cancel dialog with a
     * notify title and a specific message, whose OK listener gets this activity and whose cancel
     * action is null.
     */
    private void showRemoveFansDialog() {
        if (this.friend != null) {
            LogUtils.logDebug("FriendSpaceActivity", "mFriend:" + this.friend.toString());
            new DialogHelper(this).showOkCancelDialog(getString(R.string.dialog_title_notify), getString(R.string.friends_alert_remove_fans), new FriendSpaceRemoveFansDialogListener(this), null);
        }
    }


    private void showAddBlackDialog() {
        if (this.friend != null) {
            LogUtils.logDebug("FriendSpaceActivity", "mFriend:" + this.friend.toString());
            new DialogHelper(this).showOkCancelDialog(getString(R.string.dialog_title_notify), getString(R.string.friends_alert_addblack_friend), new FriendSpaceAddBlackDialogListener(this), null);
        }
    }


    private void showAccusationDialog() {
        if (this.friend != null) {
            LogUtils.logDebug("FriendSpaceActivity", "mFriend:" + this.friend.toString());
            new DialogHelper(this).showOkCancelDialog(getString(R.string.dialog_title_notify), getString(R.string.friends_alert_accusation), new ReportDialogListener(this), null);
        }
    }

    @Override
    public void onDestroy() {
        // Image drawables are cleared and the comment box reference is dropped before the
        // superclass teardown.
        StoragePaths.deleteRecursively(StoragePaths.mySpaceDir);
        if (this.coverImage != null)
            this.coverImage.setImageDrawable(null);
        if (this.avatarImage != null)
            this.avatarImage.setImageDrawable(null);
        this.commentToolsBox = null;
        super.onDestroy();
    }

    /**
     * Maps relation 1 to 4 onto the bar icon, the menu icon and the label; values 1 and 3 offer
     * follow and 2 and 4 offer unfollow. Any other code, such as 0, leaves the controls as they
     * were.
     */
    private void updateRelationState(int relation) {
        switch (relation) {
            case 1:
                if (this.relationMenuItem != null) {
                    this.relationMenuItem.setIcon(R.drawable.space_icon_relations_stranger);
                }
                this.relationImage.setImageResource(R.drawable.space_icon_relations_stranger);
                this.relationLabel.setText("添加关注");
                f.a(this, "V4_Friend_Space_Follow");
                break;
            case 2:
                if (this.relationMenuItem != null) {
                    this.relationMenuItem.setIcon(R.drawable.space_icon_relations_myfollowings);
                }
                this.relationImage.setImageResource(R.drawable.space_icon_relations_myfollowings);
                this.relationLabel.setText("取消关注");
                f.a(this, "V4_Friend_Space_Unfollow");
                break;
            case 3:
                if (this.relationMenuItem != null) {
                    this.relationMenuItem.setIcon(R.drawable.space_icon_relations_myfans);
                }
                this.relationImage.setImageResource(R.drawable.space_icon_relations_myfans);
                this.relationLabel.setText("添加关注");
                f.a(this, "V4_Friend_Space_Follow");
                break;
            case 4:
                if (this.relationMenuItem != null) {
                    this.relationMenuItem.setIcon(R.drawable.space_icon_relations_friend);
                }
                this.relationImage.setImageResource(R.drawable.space_icon_relations_friend);
                this.relationLabel.setText("取消关注");
                f.a(this, "V4_Friend_Space_Unfollow");
                break;
        }
    }

    /**
     * Opens the chat with this user, passing kid and nickname, but keeps the space activity in the
     * back stack.
     */
    public void onClickSendMessage(View view) {
        if (this.friend != null) {
            Intent intent = new Intent(this, ChatConversationActivity.class);
            intent.putExtra("kid", this.friend.kid);
            intent.putExtra("nickname", this.friend.nickname);
            startActivity(intent);
            overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
            f.a(this, "V4_Friend_Space_SendMessage");
        }
    }

    /**
     * Sends follow or unfollow according to the current relation, with a loading message, and
     * RelationCallback applies the result; relation values other than 0 to 4 do nothing.
     */
    public void onClickChangeRelation(View view) {
        int relation = this.friend.relation;
        RelationCallback callback = new RelationCallback();
        switch (relation) {
            case 0:
            case 1:
            case 3:
                showLoading("正在关注，请稍候…");
                this.friendManager.follow(this.friend.kid, callback);
                break;
            case 2:
            case 4:
                showLoading("正在取消关注，请稍候…");
                this.friendManager.unfollow(this.friend.kid, callback);
                break;
        }
    }

    /**
     * Opens the relation list for this user, passing the whole FriendInfo as a serializable extra
     * under "friend".
     */
    public void onClickViewRelations(View view) {
        Intent intent = new Intent(this, FriendRelationActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("friend", this.friend);
        intent.putExtras(bundle);
        startActivity(intent);
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
        f.a(this, "V4_Friend_Space_Relation");
    }

    /**
     * Toggles the drop-down below the navigation bar using its showing flag; the remove-fans row
     * visibility is recomputed on every opening, because the relation can change while the screen
     * is open.
     */
    public void onClickDrawerMenu(View view) {
        if (this.drawerMenu.showing)
            this.drawerMenu.dismiss();
        else {
            this.drawerMenu.show(this.navigationBar);
            // Removing a fan is only offered when the friend follows us
            if ((this.friend.relation == 3) || (this.friend.relation == 4))
                this.removeFansItem.setVisibility(View.VISIBLE);
            else
                this.removeFansItem.setVisibility(View.GONE);
        }
    }

    /**
     * Acts only when scrolling stops with the last visible index equal to the adapter count; with
     * one header at position 0, an adapter of 7 items puts its last item at index 7.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        int itemsCount = this.listAdapter.getCount();
        LogUtils.logDebug("FriendSpaceActivity", "on ScrollStateChanged lastIndex: " + itemsCount);
        if ((scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) && (this.visibleLastIndex == itemsCount)) {
            LogUtils.logDebug("FriendSpaceActivity", "on ScrollStateChanged loadNextPage");
            // While more pages remain, a FooterAddRunnable is posted to the handler; otherwise the
            // completion footer is added only when the list holds no footer at all, so it is never
            // added twice.
            if (this.listAdapter.hasMorePages())
                this.handler.post(new FooterAddRunnable(this));
            else if (this.listView.getFooterViewsCount() == 0)
                this.listView.addFooterView(this.completeFooter);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        LogUtils.logDebug("FriendSpaceActivity", "on Scroll firstVisibleItem" + firstVisibleItem + " visibleItemCount" + visibleItemCount + " totalItemCount" + totalItemCount);
        // For example, firstVisibleItem 3 with 5 visible rows gives index 7; header and footer
        // rows count in these positions.
        this.visibleLastIndex = (firstVisibleItem + visibleItemCount - 1);
        LogUtils.logDebug("FriendSpaceActivity", "on Scroll visibleLastIndex " + this.visibleLastIndex);
    }

    @Override
    public void onWatchStart(SquareLetterView letterView) {
        this.commentToolsBox.dismiss();
    }

    @Override
    public void onWatchEnd(SquareLetterView letterView) {
        this.currentLetterView = letterView;
        if (this.commentToolsBox != null)
            this.commentToolsBox.showAbove(this.bottomContainer);
    }

    @Override
    public void onWatchUpdate(SquareLetterView letterView) {
    }

    /**
     * Sizes the grid to hold every photo in square cells four across, with at least one row: on a
     * 1080 px wide screen each cell is 270 px, so 5 photos need ceil(1.25) = 2 rows, 540 px, and 0
     * photos still get 270 px.
     */
    final void adjustPhotoGridHeight() {
        Point screenSize = ScreenUtils.getScreenSize(this);
        int padding = ScreenUtils.dpToPx(getResources(), 2);
        int columnWidth = (int) (screenSize.x / 4.0F);
        int height = Math.max((int) Math.ceil(this.photoGridAdapter.getCount() / 4.0F), 1) * columnWidth;
        ViewGroup.LayoutParams layoutParams = this.publicImagesGrid.getLayoutParams();
        layoutParams.height = height;
        this.publicImagesGrid.setLayoutParams(layoutParams);
    }

    @Override
    public void onLoadFinished(boolean loaded, int count) {
        this.listView.removeFooterView(this.loadingFooter);
        if (loaded && (count == 0)) {
            this.listView.removeFooterView(this.completeFooter);
            this.privateImageEmptyLabel.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Handles the profile load: it stores the relation on friend, fills the header, records the
     * user in ChatManager and updates the cached friend entry.
     */
    private class ProfileCallback implements ResultCallback {
        private ProfileCallback() {
        }

        @Override
        public void onSuccess(Object result) {
            dismissLoading();
            UserProfile profile = (UserProfile) result;
            friend.relation = profile.relation;
            bindProfile(profile);
            // The ChatManager is created lazily on the first successful profile load and reused
            // afterwards.
            if (chatManager == null) {
                chatManager = new ChatManager(FriendSpaceActivity.this);
            }
            chatManager.addMessage(profile.kid, profile.nickname,
                    profile.avatar, profile.relation);
            FriendCache friendCache = new FriendCache(FriendSpaceActivity.this);
            FriendInfo cachedFriend = friendCache.findByKid(profile.kid);
            // Only a friend already in the cache is updated with the new nickname, avatar and
            // relation; a user who is not cached is not added.
            if (cachedFriend != null) {
                cachedFriend.nickname = profile.nickname;
                cachedFriend.avatar = profile.avatar;
                cachedFriend.relation = profile.relation;
                friendCache.save(cachedFriend);
            }
        }

        @Override
        public void onError(String message) {
            dismissLoading();
            showToast(message);
        }
    }

    /**
     * Result of follow or unfollow: the returned FriendInfo replaces friend, so later relation
     * checks read the server's value.
     */
    private class RelationCallback implements ResultCallback {
        private RelationCallback() {
        }

        @Override
        public void onSuccess(Object result) {
            friend = (FriendInfo) result;
            updateRelationState(friend.relation);
            dismissLoading();
        }

        @Override
        public void onError(String message) {
            showToast(message);
            dismissLoading();
        }
    }

    /**
     * On success it dismisses the loading state and finishes whichever activity activityTracker
     * holds at the top.
     */
    public class ReloadCallback implements ResultCallback {
        @Override
        public void onSuccess(Object result) {
            dismissLoading();
            activityTracker.finishTopActivity();
        }

        @Override
        public void onError(String message) {
            showToast(message);
            dismissLoading();
        }
    }

    /**
     * Handles a FriendInfo result the same way RelationCallback does: it replaces friend and
     * refreshes the relation controls.
     */
    public class FriendLoadCallback implements ResultCallback {
        @Override
        public void onSuccess(Object result) {
            friend = (FriendInfo) result;
            updateRelationState(friend.relation);
            dismissLoading();
        }

        @Override
        public void onError(String message) {
            showToast(message);
            dismissLoading();
        }
    }


    /**
     * Shows a fixed success toast after a report and the server message on failure, dismissing the
     * loading state in both cases.
     */
    public class ReportCallback implements ResultCallback {
        @Override
        public void onSuccess(Object result) {
            dismissLoading();
            showToast("举报成功！");
        }

        @Override
        public void onError(String message) {
            dismissLoading();
            showToast(message);
        }
    }

    /**
     * Handles the three drawer rows; only the blacklist and report choices are also passed to f.a
     * with a label, and the drawer is dismissed after any click, including unknown ids.
     */
    private class MenuClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.friend_space_menu_remove_fans:
                    showRemoveFansDialog();
                    break;
                case R.id.friend_space_menu_add_balck:
                    FriendSpaceActivity.this.showAddBlackDialog();
                    f.a(getApplicationContext(), "V4_Friend_Space_More", "blacklist");
                    break;
                case R.id.friend_space_menu_accusation:
                    FriendSpaceActivity.this.showAccusationDialog();
                    f.a(getApplicationContext(), "V4_Friend_Space_More", "accuse");
                    break;
            }
            drawerMenu.dismiss();
        }
    }

    /**
     * Grid adapter for the public photos; it starts its own load when created, and replaceAll
     * afterwards schedules PhotoCountRunnable with the new count.
     */
    class PhotoGridAdapter extends ViewTypeListAdapter<Photo> {
        final FriendSpaceActivity activity = FriendSpaceActivity.this;
        ArrayList<Photo> photos = new ArrayList<Photo>();

        public PhotoGridAdapter(Context context) {
            super(context);
            FriendSpaceActivity.this.spaceManager.loadPublicPhotos(FriendSpaceActivity.this.friend.kid, new SpaceDataListener(this, FriendSpaceActivity.this));
        }

        @Override
        public void replaceAll(List<Photo> list) {
            List<Photo> photoList = new ArrayList<Photo>();
            for (Photo photo : list) {
                photoList.add(photo);
            }
            int count = photoList.size();
            super.replaceAll(photoList);
            FriendSpaceActivity.this.handler.postDelayed(new PhotoCountRunnable(this, count), 200);
        }

        public ArrayList<Photo> getPhotos() {
            return photos;
        }

        @Override
        protected View createView(Context context, ViewGroup parent, int viewType) {
            Point size = ScreenUtils.getScreenSize((Activity) context);
            int padding = ScreenUtils.dpToPx(context.getResources(), 2);
            // Four square cells per row
            int width = (size.x - padding * 2) / 4;
            View convertView = inflate2(R.layout.activity_space_public_gridview_item, parent, false);
            convertView.setLayoutParams(new AbsListView.LayoutParams(width, width));
            PhotoViewHolder holder = new PhotoViewHolder();
            holder.image = (ImageView) convertView.findViewById(R.id.image);
            holder.videoIcon = (ImageView) convertView.findViewById(R.id.video_icon);
            // The holder is stored under the R.id.view_holder tag key, which bindView reads back
            // with the same key.
            convertView.setTag(R.id.view_holder, holder);
            return convertView;
        }

        @Override
        protected void bindView(View convertView, Context context, Photo photo, int position) {
            PhotoViewHolder holder = (PhotoViewHolder) convertView.getTag(R.id.view_holder);
            if (photo.isVideo()) {
                holder.videoIcon.setVisibility(View.VISIBLE);
            } else {
                holder.videoIcon.setVisibility(View.GONE);
            }
            // The image is loaded by photo id into the holder's image view, with an
            // AvatarLoadCallback that receives this adapter and the holder.
            ImageLoader.getInstance().displayPublicPhoto(this.context, photo.id, holder.image, new AvatarLoadCallback(this, holder));
        }

        class PhotoViewHolder {
            public ImageView image;
            public ImageView videoIcon;

            private PhotoViewHolder() {
            }
        }
    }
}
