/*
 * Shows the current user's name, coins, rank, posts, fans, following, birthday and city in a
 * layout inflated into this LinearLayout, with the values read from a UserManager. Each
 * constructor stores the context and then runs init before initViews, because the views are filled
 * from the manager that init creates. init also builds a handler bound to this view and registers
 * a broadcast receiver for the hall user update action. initViews then fills the views, asks the
 * manager to refresh, binds the click listeners and starts a FriendRequest for the user's id.
 */
package com.melvolix.poppy.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melvolix.poppy.R;
import com.melvolix.poppy.manager.UserManager;
import com.melvolix.poppy.model.FriendRequest;
import com.melvolix.poppy.model.UserInfo;

public class SpaceUserInfo extends LinearLayout {

  private UserManager userManager;
  private UserInfoUpdateReceiver userInfoUpdateReceiver;
  /**
   * Package-private, unlike most fields, so classes in this package can reach it; init builds it
   * around this view.
   */
  Handler handler;
  private TextView nameView;
  private TextView coinsView;
  private TextView rankView;
  private TextView postsView;
  private LinearLayout infoContainer;
  private TextView fansView;
  private TextView followingView;
  private TextView birthdayView;
  private TextView cityView;
  private RelativeLayout firstEntryLayout;
  private RelativeLayout secondEntryLayout;
  private ImageButton actionButton;
  Context context;

  public SpaceUserInfo(Context context) {
    super(context);
    this.context = context;
    init();
    initViews();
  }

  public SpaceUserInfo(Context context, AttributeSet attrs) {
    super(context, attrs);
    this.context = context;
    init();
    initViews();
  }
  
  /**
   * Lint's NewApi check is suppressed because the three-argument LinearLayout constructor exists
   * only from API level 11.
   */
  @SuppressLint("NewApi")
  public SpaceUserInfo(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    this.context = context;
    init();
    initViews();
  }
  
  /**
   * Must run before initViews, because updateViews and the FriendRequest both read from the
   * userManager created here.
   */
  private void init() {
    userManager = new UserManager(context);
    handler = new UserInfoUpdateHandler(this);
    userInfoUpdateReceiver = new UserInfoUpdateReceiver(this);
    // Stays registered until unregisterReceiver(Context) is called
    context.registerReceiver(userInfoUpdateReceiver, new IntentFilter("com.melvolix.poppy.HALL_USER_NEED_TO_UPDATE_ACTION"));
  }

  private void initViews() {
    LayoutInflater.from(context).inflate(R.layout.space_user_info, this);
    nameView = (TextView) findViewById(R.id.space_user_info_name);
    coinsView = (TextView) findViewById(R.id.user_avatar_coins);
    rankView = (TextView) findViewById(R.id.user_avatar_rank);
    postsView = (TextView) findViewById(R.id.space_user_info_posts);
    infoContainer = (LinearLayout) findViewById(R.id.space_user_info_container);
    fansView = (TextView) findViewById(R.id.space_user_info_fans);
    followingView = (TextView) findViewById(R.id.space_user_info_following);
    birthdayView = (TextView) findViewById(R.id.space_user_info_birthday);
    cityView = (TextView) findViewById(R.id.space_user_info_city);
    firstEntryLayout = (RelativeLayout) findViewById(R.id.space_user_info_first_entry);
    secondEntryLayout = (RelativeLayout) findViewById(R.id.space_user_info_second_entry);
    actionButton = (ImageButton) findViewById(R.id.space_user_info_action_button);

    // Shows the values the manager already holds before a refresh is requested, so the views do
    // not stay on their layout placeholders while the refresh is pending.
    updateViews();
    requestUpdate();
    bindClickListeners();
    (new FriendRequest(context, userManager.getUserInfo().getId())).execute();
  }

  private void bindClickListeners() {
    firstEntryLayout.setOnClickListener(new SpaceUserInfoFirstClickListener(this));
    secondEntryLayout.setOnClickListener(new SpaceUserInfoSecondClickListener(this));
    actionButton.setOnClickListener(new SpaceUserInfoThirdClickListener(this));
    infoContainer.setOnClickListener(new SpaceUserInfoFourthClickListener(this));
  }

  private void requestUpdate() {
    userManager.refresh();
  }

  /**
   * Package-private and final, so other classes in this package can redraw the view. Every value
   * except the name goes through String.valueOf, because a number passed straight to
   * TextView.setText(int) would be read as a string resource id; for example, 42 coins becomes the
   * text "42".
   */
  final void updateViews() { 
    UserInfo userInfo = userManager.getUserInfo(); 
    nameView.setText(userInfo.getName()); 
    coinsView.setText((new StringBuilder(String.valueOf(userInfo.getCoins()))).toString());
    rankView.setText((new StringBuilder(String.valueOf(userInfo.getRank()))).toString());
    postsView.setText((new StringBuilder(String.valueOf(userInfo.getPosts()))).toString());
    fansView.setText((new StringBuilder(String.valueOf(userInfo.getFans()))).toString());
    followingView.setText((new StringBuilder(String.valueOf(userInfo.getFollowing()))).toString());
    birthdayView.setText((new StringBuilder(String.valueOf(userInfo.getBirthday()))).toString());
    cityView.setText((new StringBuilder(String.valueOf(userInfo.getCity()))).toString());
  }

  /**
   * Registration used the constructor's context, but this method unregisters on whatever context
   * the caller passes. Context.unregisterReceiver throws IllegalArgumentException for a receiver
   * that is not registered on that context.
   */
  public void unregisterReceiver(Context context) {
    context.unregisterReceiver(userInfoUpdateReceiver);
  }
}
