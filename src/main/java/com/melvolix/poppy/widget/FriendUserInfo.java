/*
 * Profile card for another user. Each constructor creates user, account and fans managers plus an
 * empty UserInfo, inflates the friend_userinfo layout and attaches listener objects holding this
 * view to the add and chat buttons. bindUserInfo copies the current userInfo into the text views
 * and reveals either the chat or the add button based on follow status. sendFriendRequest sends a
 * request for a user id, then fetches that user with FriendRequestCallback as the receiver.
 */
package com.melvolix.poppy.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvolix.poppy.R;
import com.melvolix.poppy.core.AccountManager;
import com.melvolix.poppy.core.FansManager;
import com.melvolix.poppy.core.UserManager;
import com.melvolix.poppy.data.FriendRequest;
import com.melvolix.poppy.data.UserInfo;

/**
 * 用户详细信息
 */
public class FriendUserInfo extends LinearLayout {

	/**
	 * Starts as an empty UserInfo; bindUserInfo reads whatever it holds at the moment it is
	 * called.
	 */
	UserInfo userInfo;
	Context context;

	private TextView nameView;
	private TextView flowerView;
	private TextView messageView;
	private TextView followerView;
	private TextView hostView;
	TextView levelView;
	private TextView rankView;

	private UserManager userStore;
	private AccountManager accountManager;
	FansManager friendManager;
	ImageButton addButton;
	ImageButton chatButton;

	public FriendUserInfo(Context context) {
		super(context);
		this.context = context;
		initManagers();
		initViews();
	}

	public FriendUserInfo(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initManagers();
		initViews();
	}

	@SuppressLint("NewApi")
	public FriendUserInfo(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initManagers();
		initViews();
	}

	private void initManagers() {
		userStore = new UserManager(context);
		accountManager = new AccountManager(context);
		// Uses the accountManager created on the line above, so these two lines must stay in this
		// order.
		friendManager = new FansManager(context, accountManager);

		userInfo = new UserInfo();
	}

	private void initViews() {

		// Inflating with this as the root attaches the layout's children, so the findViewById
		// calls below search this view.
		LayoutInflater.from(context).inflate(R.layout.friend_userinfo, this);

		nameView = (TextView) findViewById(R.id.user_name);
		flowerView = (TextView) findViewById(R.id.user_flower);
		messageView = (TextView) findViewById(R.id.user_message);
		followerView = (TextView) findViewById(R.id.follower);
		hostView = (TextView) findViewById(R.id.host);
		levelView = (TextView) findViewById(R.id.user_level);
		rankView = (TextView) findViewById(R.id.user_rank);

		addButton = (ImageButton) findViewById(R.id.user_add);
		chatButton = (ImageButton) findViewById(R.id.user_talk);
		
		setButtonListeners();
	}

	private void setButtonListeners() {
		addButton.setOnClickListener(new AddFriendClickListener(this));
		chatButton.setOnClickListener(new ChatClickListener(this));
	}

	final void bindUserInfo() {
		nameView.setText(userInfo.getName());
		// Numbers are concatenated with "" because setText(int) would treat the number as a
		// resource id.
		flowerView.setText(userInfo.getFlowerCount() + "");
		messageView.setText(userInfo.getMessageCount() + "");
		followerView.setText(userInfo.getFollowerCount() + "");
		hostView.setText(userInfo.getHostCount() + "");
		levelView.setText(userInfo.getLevel() + "");
		rankView.setText(userInfo.getRank() + "");
		// follow states 4 and 2 allow chatting, any other offers adding
		if (userInfo.getFollowStatus() == 4
				|| userInfo.getFollowStatus() == 2
				) {
			// Only one button is made visible here; the other keeps whatever visibility the layout
			// gave it.
			chatButton.setVisibility(View.VISIBLE);
		} else {
			addButton.setVisibility(View.VISIBLE);
		}
	}

	public void sendFriendRequest(String userId) {
		new FriendRequest(context, userId).send();
		// The fetch starts right after send returns, without waiting in this code for the request
		// to finish.
		userStore.fetchUser(userId, new FriendRequestCallback(this));
	}
}
