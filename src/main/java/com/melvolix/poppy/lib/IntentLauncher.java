/*
 * Static helpers that open app screens with explicit Intents, attach any extras, and set the
 * transition animation right after starting. Video recording, video preview, About and WiFi
 * settings start for a result with request code 888. The KaChaFilter screen starts from a Fragment
 * with 400, so those results reach the caller's onActivityResult under those codes. Most screens
 * slide in with the push_right pair; login fades, the main tab uses the none animation, and
 * account upgrade chooses by action type.
 */
package com.melvolix.poppy.lib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.melvolix.poppy.AppAboutActivity;
import com.melvolix.poppy.AppAccountUpgradeActivity;
import com.melvolix.poppy.AppHowtoActivity;
import com.melvolix.poppy.AppLoginActivity;
import com.melvolix.poppy.FriendAddActivity;
import com.melvolix.poppy.FriendInviteActivity;
import com.melvolix.poppy.FriendNicknameSerachActivity;
import com.melvolix.poppy.FriendSpaceActivity;
import com.melvolix.poppy.KaChaFilterActivity;
import com.melvolix.poppy.MainTabActivity;
import com.melvolix.poppy.MyNotificationsActivity;
import com.melvolix.poppy.MySpaceActivity;
import com.melvolix.poppy.MyWiFiSettingActivity;
import com.melvolix.poppy.R;
import com.melvolix.poppy.WelcomeActivity;
import com.melvolix.poppy.model.FriendInfo;
import com.melvolix.poppy.video.PreviewVideoActivity;
import com.melvolix.poppy.video.RecordVideoNewActivity;
import com.melvolix.poppy.video.RecordVideoSource;

public class IntentLauncher {

	public static final Intent createIntent() {
		return new Intent();
	}

	/**
	 * Used by the two video helpers; the rest build their Intents with the constructor directly.
	 */
	public static final Intent createIntentFor(Context context, Class<?> cls) {
		return createIntent().setClass(context, cls);
	}

	public static final void startRecordVideo(Activity context, RecordVideoSource.RecordSourceType type) {
		Intent intent = createIntentFor(context, RecordVideoNewActivity.class);
		// The source type travels as a Serializable enum extra.
		intent.putExtra("KEY_RECORD_VIDEO_FROM", type);
		context.startActivityForResult(intent, 888);
	}

	public static final void startPreviewVideo(Activity context, String videoPath, String thumbImagePath, RecordVideoSource.RecordSourceType type) {
		Intent intent = createIntentFor(context, PreviewVideoActivity.class);
		intent.putExtra("KEY_VIDEO_PATH", videoPath);
		intent.putExtra("KEY_VIDEO_THUMB_IMAGE_PATH", thumbImagePath);
		// Uses the same source-type key as startRecordVideo.
		intent.putExtra("KEY_RECORD_VIDEO_FROM", type);
		context.startActivityForResult(intent, 888);
	}

	public static final void openFriendAdd(Activity context) {
		context.startActivity(new Intent(context, FriendAddActivity.class));
		// overridePendingTransition applies to the transition just started, so it must follow
		// startActivity.
		context.overridePendingTransition(R.anim.push_right_in,
				R.anim.push_right_out);
	}

	public static final void openFriendNicknameSearch(Activity context) {
		context.startActivity(new Intent(context, FriendNicknameSerachActivity.class));
		context.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	public static final void openFriendInvite(Activity context) {
		context.startActivity(new Intent(context, FriendInviteActivity.class));
		context.overridePendingTransition(R.anim.push_right_in,
				R.anim.push_right_out);
	}

	public static final void openAppAbout(Activity context) {
		context.startActivityForResult(
				new Intent(context, AppAboutActivity.class),
				888);
		context.overridePendingTransition(R.anim.push_right_in,
				R.anim.push_right_out);
		context.overridePendingTransition(R.anim.push_right_in,
				R.anim.push_right_out);
	}

	public static final void openWiFiSettings(Activity context) {
		context.startActivityForResult(
				new Intent(context, MyWiFiSettingActivity.class),
				888);
		context.overridePendingTransition(R.anim.push_right_in,
				R.anim.push_right_out);
	}

	public static final void openHowto(Activity context) {
		context.startActivity(new Intent(context, AppHowtoActivity.class));
		context.overridePendingTransition(R.anim.push_right_in,
				R.anim.push_right_out);
	}

	public static final void openWelcome(Activity context, String toActivity) {
		Intent intent = new Intent(context, WelcomeActivity.class);
		// The caller's target name goes to WelcomeActivity under "goTo".
		intent.putExtra("goTo", toActivity);
		context.startActivity(intent);
		context.overridePendingTransition(R.anim.push_right_in,
				R.anim.push_right_out);
	}

	public static final void openLogin(Activity context) {
		context.startActivity(new Intent(context, AppLoginActivity.class));
		context.overridePendingTransition(android.R.anim.fade_in,
				android.R.anim.fade_out);
	}

	/**
	 * Takes any Context, so FLAG_ACTIVITY_NEW_TASK is added, which Android needs when starting
	 * from a non-Activity context; no animation is set because a plain Context has none to
	 * override.
	 */
	public static final void openLoginClearTask(Context context) {
		Intent i = new Intent(context, AppLoginActivity.class);
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(i);
	}

	public static final void openMainTab(Activity context) {
		// Same as openMainTabWithTip with the tip flag false.
		openMainTabWithTip(context, false);
	}

	public static final void openMainTabWithTip(Activity context, boolean needShowTip) {
		Intent i = new Intent(context, MainTabActivity.class);
		i.putExtra("KEY_NEED_SHOW_BIND_TIP", needShowTip);
		context.startActivity(i);
		context.overridePendingTransition(R.anim.none, R.anim.none);
	}

	public static final void openAccountUpgrade(Activity context,
			int actionType) {
		context.startActivity(new Intent(context,
				AppAccountUpgradeActivity.class));
		// 2 slides in, 1 fades, and any other value leaves the default transition.
		if (actionType == 2) {
			context.overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
		} else if (actionType == 1) {
			context.overridePendingTransition(android.R.anim.fade_in,
					android.R.anim.fade_out);
		}
	}

	public static final void openFriendSpace(Activity context, FriendInfo friend) {
		Bundle b = new Bundle();
		// FriendInfo goes in a Bundle under "friend", so it must be Serializable.
		b.putSerializable("friend", friend);
		Intent intent = new Intent(context, FriendSpaceActivity.class);
		intent.putExtras(b);
		context.startActivity(intent);
		context.overridePendingTransition(R.anim.push_right_in,
				R.anim.push_right_out);
	}

	public static final void openMySpace(Activity context) {
		context.startActivity(new Intent(context, MySpaceActivity.class));
		context.overridePendingTransition(R.anim.push_right_in,
				R.anim.push_right_out);
	}

	public static final void openNotifications(Activity context) {
		context.startActivity(new Intent(context, MyNotificationsActivity.class));
		context.overridePendingTransition(R.anim.push_right_in,
				R.anim.push_right_out);
	}

	public static final void openKaChaFilter(Fragment context) {
		// Started from the Fragment, so the 400 result returns to its onActivityResult; the
		// animation goes through the host Activity, so the Fragment must be attached.
		context.startActivityForResult(new Intent(context.getActivity(),
				KaChaFilterActivity.class), 400);
		context.getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}
}
