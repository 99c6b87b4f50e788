package com.melvolix.poppy;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvolix.image.ImageLoader;
import com.melvolix.image.ResultCallback;
import com.melvolix.poppy.lib.BaseActivity;
import com.melvolix.poppy.lib.LogUtils;
import com.melvolix.poppy.lib.ScreenUtils;
import com.melvolix.poppy.manager.FriendManager;
import com.melvolix.poppy.manager.UserManager;
import com.melvolix.poppy.model.FriendInfo;
import com.melvolix.poppy.model.UserInfo;
import com.melvolix.poppy.widget.MProgressBar;
import com.melvolix.poppy.widget.RoundRectImageView;

import java.util.HashMap;

public class FriendRelationActivity extends BaseActivity {
	private TextView titleText;
	private TextView nicknameText;
	private RoundRectImageView myHeartImage;
	private RoundRectImageView taHeartImage;
	private ImageView relationImage;
	private TextView relationText;
	private ImageView myGenderImage;
	private ImageView theirGenderImage;

	private TextView photo1Text;
	private TextView photo2Text;
	private TextView flower1Text;
	private TextView flower2Text;
	private TextView heart1Text;
	private TextView heart2Text;

	private MProgressBar photo1Progress;
	private MProgressBar photo2Progress;
	private MProgressBar flower1Progress;
	private MProgressBar flower2Progress;
	private MProgressBar heart1Progress;
	private MProgressBar heart2Progress;

	private UserManager userStore;
	private UserInfo currentUser;
	private FriendManager friendService;
	private FriendInfo friendInfo;

	private int barMaxWidth;
	private int barMinWidth;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_friend_relation_layout);

		initData();
		bindViews();
		loadFriendInfo();
	}

	private void loadFriendInfo() {
		showProgress(getString(R.string.dialog_loading));
		if (friendInfo != null)
			friendService.getFriendInfo(friendInfo.kid, new FriendInfoCallback());
	}

	private void initData() {
		barMaxWidth = (ScreenUtils.getScreenSize(this).x - ScreenUtils.dpToPx(getResources(), 48)) / 2
				- ScreenUtils.dpToPx(getResources(), 20);
		barMinWidth = ScreenUtils.dpToPx(getResources(), 20);

		userStore = new UserManager(this);
		currentUser = userStore.getProfile();
		friendService = new FriendManager(this);
		friendInfo = (FriendInfo) getIntent().getSerializableExtra("friend");
	}

	private void bindViews() {
		titleText = (TextView) findViewById(R.id.title);
		myHeartImage = (RoundRectImageView) findViewById(R.id.friend_relations_myheart_image);
		taHeartImage = (RoundRectImageView) findViewById(R.id.friend_relations_taheart_image);
		relationImage = (ImageView) findViewById(R.id.friend_relations_relation_image);
		relationText = (TextView) findViewById(R.id.friend_relations_relation_textview);
		nicknameText = (TextView) findViewById(R.id.friend_relations_nickname_textview);
		myGenderImage = (ImageView)findViewById(R.id.friend_relations_mygender_image);
		theirGenderImage = (ImageView)findViewById(R.id.friend_relations_tagender_image);
		
		photo1Text = (TextView) findViewById(R.id.friend_relations_photo1_textview);
		photo2Text = (TextView) findViewById(R.id.friend_relations_photo2_textview);
		flower1Text = (TextView) findViewById(R.id.friend_relations_flower1_textview);
		flower2Text = (TextView) findViewById(R.id.friend_relations_flower2_textview);
		heart1Text = (TextView) findViewById(R.id.friend_relations_heart1_textview);
		heart2Text = (TextView) findViewById(R.id.friend_relations_heart2_textview);

		photo1Progress = (MProgressBar) findViewById(R.id.friend_relations_photo1_progressbar);
		photo2Progress = (MProgressBar) findViewById(R.id.friend_relations_photo2_progressbar);
		flower1Progress = (MProgressBar) findViewById(R.id.friend_relations_flower1_progressbar);
		flower2Progress = (MProgressBar) findViewById(R.id.friend_relations_flower2_progressbar);
		heart1Progress = (MProgressBar) findViewById(R.id.friend_relations_heart1_progressbar);
		heart2Progress = (MProgressBar) findViewById(R.id.friend_relations_heart2_progressbar);
		
		if (friendInfo != null) {
			titleText.setText(getString(R.string.friends_relation_text_myandwho, friendInfo.nickname));
			nicknameText.setText("" + friendInfo.nickname);
		}
	}

	private void updateViews() {
		titleText.setText(getString(R.string.friends_relation_text_myandwho, friendInfo.nickname));
		nicknameText.setText("" + friendInfo.nickname);
		ImageLoader.getInstance().displayImageWithPlaceholder(this,
				ScreenUtils.getImageUrl(currentUser.avatar), myHeartImage, R.drawable.general_icon_avatar_default);
		ImageLoader.getInstance().displayImageWithPlaceholder(this,
				ScreenUtils.getImageUrl(friendInfo.avatar), taHeartImage, R.drawable.general_icon_avatar_default);

		LogUtils.logDebug(className, "relation=" + friendInfo.relation);
		LogUtils.logDebug(className, "isSameCity=" + friendInfo.isSameCity);

		switch (friendInfo.relation) {
		case 1:
			relationImage.setImageResource(R.drawable.friend_icon_relations_stranger);
			relationText.setText(getString(R.string.friends_relation_text_null));
			break;
		case 2:
			relationImage.setImageResource(R.drawable.friend_icon_relations_myfollowing);
			relationText.setText(getString(R.string.friends_relation_text_myfollowhim));
			break;
		case 3:
			relationImage.setImageResource(R.drawable.friend_icon_relations_myfans);
			relationText.setText(getString(R.string.friends_relation_text_himfollowme));
			break;
		case 4:
			relationImage.setImageResource(R.drawable.friend_icon_relations_friend);
			relationText.setText(getString(R.string.friends_relation_text_followkeep));
			break;
		default:
			break;
		}
		switch(currentUser.gender){
		case 0:
			myGenderImage.setImageResource(R.drawable.general_icon_female);
			break;
		case 1:
			myGenderImage.setImageResource(R.drawable.general_icon_male);
			break;
		}
		
		switch(friendInfo.gender){
		case 0:
			theirGenderImage.setImageResource(R.drawable.general_icon_female);
			break;
		case 1:
			theirGenderImage.setImageResource(R.drawable.general_icon_male);
			break;
		}
	}

	/**
	 * 设置progressBar的progress
	 */
	private void setBarProgress(int m, int n, MProgressBar progressBar1, MProgressBar progressBar2) {
		int progress1;
		int progress2;
		if (m + n == 0) {
			progress1 = barMinWidth;
			progress2 = barMinWidth;
		} else {
			if ((float) m / ((float) m + (float) n) < (float) barMinWidth / ((float) barMaxWidth + (float) barMinWidth)) {
				progress1 = barMinWidth;
			} else if ((float) m / ((float) m + (float) n) > (float) barMaxWidth
					/ ((float) barMaxWidth + (float) barMinWidth)) {
				progress1 = barMaxWidth;
			} else {
				progress1 = (int) (((float) m / ((float) m + (float) n)) * barMaxWidth);
			}

			if ((float) n / ((float) m + (float) n) < (float) barMinWidth / ((float) barMaxWidth + (float) barMinWidth)) {
				progress2 = barMinWidth;
			} else if ((float) n / ((float) m + (float) n) > (float) barMaxWidth
					/ ((float) barMaxWidth + (float) barMinWidth)) {
				progress2 = barMaxWidth;
			} else {
				progress2 = (int) (((float) n / ((float) m + (float) n)) * barMaxWidth);
			}
		}
		LogUtils.logDebug(className, "m=" + progress1 + "n=" + progress2 + "mMaxProgress=" + barMaxWidth);
		progressBar1.setProgress(progress1);
		progressBar2.setProgress(progress2);
	}

	public class FriendInfoCallback implements ResultCallback {
		@Override
		public void onSuccess(Object data) {
			dismissProgress();
			friendInfo = (FriendInfo) data;
			friendService.getFriendRelations(friendInfo.kid, new CountsCallback());
		}

		@Override
		public void onError(String errorInfo) {
			dismissProgress();
			showToast(errorInfo);
		}
	}

	private class CountsCallback implements ResultCallback {
		public void onSuccess(Object data) {
			dismissProgress();
			HashMap<String, Integer> dataMap = (HashMap<String, Integer>) data;

			int flowerCount1 = dataMap.get("toMeflower");
			int flowerCount2 = dataMap.get("tohimflower");
			int heartCount1 = dataMap.get("toMeheart");
			int heartCount2 = dataMap.get("tohimheart");
			int photoCount1 = dataMap.get("toMebrowse");
			int photoCount2 = dataMap.get("tohimbrowse");

			photo1Text.setText("" + photoCount1);
			photo2Text.setText("" + photoCount2);
			flower1Text.setText("" + flowerCount1);
			flower2Text.setText("" + flowerCount2);
			heart1Text.setText("" + heartCount1);
			heart2Text.setText("" + heartCount2);

			setBarProgress(flowerCount1, flowerCount2, flower1Progress, flower2Progress);
			setBarProgress(heartCount1, heartCount2, heart1Progress, heart2Progress);
			setBarProgress(photoCount1, photoCount2, photo1Progress, photo2Progress);

			updateViews();

		}

		public void onError(String errorInfo) {
			dismissProgress();
			showToast(errorInfo);
		}
	}
}
