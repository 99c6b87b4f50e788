/*
 * Shows the signed-in user's profile, lets the user change the avatar, bind or unbind Weibo and
 * QQ, and opens the profile sub-screens. refreshProfile reads the profile from UserManager and
 * fills the labels. It runs on create and again whenever the UPDATE_PROFILE_ACTION broadcast
 * arrives, so other screens can make this one redraw. Avatar changes go through an external
 * camera, crop or gallery activity and come back in onActivityResult, where the chosen image is
 * decoded and uploaded. The image is found through photoFile or the static photoPath. Third-party
 * binding stores the SDK handlers in fields so their results can be forwarded when the external
 * login returns.
 */
package com.melvolix.poppy;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvolix.image.ImageLoader;
import com.melvolix.poppy.lib.BaseActivity;
import com.melvolix.poppy.lib.LogUtils;
import com.melvolix.poppy.lib.AppUtils;
import com.melvolix.poppy.lib.ScreenUtils;
import com.melvolix.poppy.manager.DialogHelper;
import com.melvolix.poppy.manager.UserManager;
import com.melvolix.poppy.model.UserInfo;
import com.melvolix.poppy.widget.ActionSheet;
import com.melvolix.social.AccessToken;
import com.melvolix.social.AuthCallback;
import com.melvolix.social.QqAuthListener;
import com.melvolix.social.QqPlatform;
import com.melvolix.social.WeiboAuthListener;
import com.melvolix.social.WeiboPlatform;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.tencent.tauth.Tencent;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class MyProfileActivity extends BaseActivity {

	private TextView usernameLabel; // 用户名
	private TextView nicknameLabel; // 昵称
	private TextView realmeStatusLabel; // 实名状态
	ImageView avatarImage;
	private TextView signatureLabel;
	private TextView phoneLabel;
	TextView weiboLabel;
	TextView qqLabel;

	UserManager userManager;
	Handler handler;

	/**
	 * Registered in initComponents and unregistered in onDestroy; the two calls must stay paired
	 * so the receiver is never left registered after the activity is gone.
	 */
	private ProfileReceiver profileReceiver;
	private File photoFile;
	/**
	 * Static, so the target path outlives this activity instance within the process; the 3011
	 * branch rebuilds the file from it when photoFile is null.
	 */
	private static String photoPath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_profile_layout);
		usernameLabel = (TextView) findViewById(R.id.username_label);
		nicknameLabel = (TextView) findViewById(R.id.nickname_label);
		avatarImage = (ImageView) findViewById(R.id.avatar_image);
		signatureLabel = (TextView) findViewById(R.id.signature_label);
		phoneLabel = (TextView) findViewById(R.id.phone_label);
		weiboLabel = (TextView) findViewById(R.id.weibo_label);
		qqLabel = (TextView) findViewById(R.id.qq_label);
		realmeStatusLabel = (TextView) findViewById(R.id.realme_status_label);
		initComponents();
		// Must follow initComponents, because refreshProfile reads from the userManager created
		// there.
		refreshProfile();
	}

	private void initComponents() {
		userManager = new UserManager(this);
		handler = new Handler();
		// 接收广播, 刷新资料
		profileReceiver = new ProfileReceiver();
		// Any screen that wants this profile redrawn must broadcast exactly this action string.
		registerReceiver(profileReceiver, new IntentFilter("com.melvolix.poppy.UPDATE_PROFILE_ACTION"));
	}

	private class ProfileReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			LogUtils.logDebug(className, " ProfileBroadCast");
			refreshProfile();
		}
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(profileReceiver);
	}

	private void refreshProfile() {
		// 获取个人资料
		UserInfo userProfile = userManager.getProfile();

		// Without a username the label shows a fixed prompt instead of an empty string.
		if (!userProfile.hasUsername()) {
			usernameLabel.setText("还没有账号");
		} else {
			usernameLabel.setText(userProfile.username);
		}

		nicknameLabel.setText(userProfile.nickname + "(" + userProfile.getGenderName() + ")");
		signatureLabel.setText(userProfile.signature);
		realmeStatusLabel.setText(userProfile.getRealAuthStatusText());

		// 头像
		int defaultPlaceHolder = R.drawable.general_icon_avatar_default;
		// The stored avatar value is turned into a full URL by ScreenUtils; the default drawable
		// is passed as the placeholder for the image view.
		ImageLoader.getInstance().displayImageWithPlaceholder(this, ScreenUtils.getImageUrl(userProfile.avatar), avatarImage, defaultPlaceHolder);

		// With no phone the label keeps whatever text the layout gave it.
		if (userProfile.hasPhone()) {
			phoneLabel.setText(userProfile.phoneNumber);
		}

		// 微博绑定
		AccessToken weiboAccessToken = new AccessToken(this, "weibo");
		// Four outcomes: no stored token leaves the label untouched, an expired token shows "已过期",
		// a valid token with no Weibo name in the profile triggers a fetch from Weibo, otherwise
		// the stored name is shown.
		if (weiboAccessToken.hasToken()) {
			if (weiboAccessToken.isValid()) {
				if (TextUtils.isEmpty(userProfile.sinaWeibo)) {
					// Fetches the Weibo user info with the stored uid and token;
					// ProfileLoadCallback receives the answer.
					syncWeiboProfile(weiboAccessToken);
				} else {
					weiboLabel.setText(userProfile.sinaWeibo);
				}
			} else {
				weiboLabel.setText("已过期");
			}
		}
		// QQ 绑定
		AccessToken qqAccessToken = new AccessToken(this, "qq");
		// Same four-way decision as for Weibo, using the token saved under "qq" and the profile's
		// qq field.
		if (qqAccessToken.hasToken()) {
			if (qqAccessToken.isValid()) {
				if (TextUtils.isEmpty(userProfile.qq)) {
					syncQqProfile(qqAccessToken);
				} else {
					qqLabel.setText(userProfile.qq);
				}
			} else {
				qqLabel.setText("已过期");
			}
		}
	}

	void syncWeiboProfile(AccessToken accessToken) {
		WeiboPlatform weiboPlatform = new WeiboPlatform(this, accessToken.uid, accessToken.accessToken);
		weiboPlatform.getUserInfo(new ProfileLoadCallback(this));
	}

	final void syncQqProfile(AccessToken qqAccessToken) {
		// Unlike Weibo, the QQ platform also needs the token's expiry time.
		QqPlatform qqPlatform = new QqPlatform(this, qqAccessToken.uid, qqAccessToken.accessToken, qqAccessToken.expiresAt);
		qqPlatform.getUserInfo(new ProfileUpdateCallback(this));
	}

	public void onClickMyAccount(View view) {
		startActivity(new Intent(this, MyAccountActivity.class));
		this.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	public void onClickMyMask(View view) {
		startActivity(new Intent(this, MyMaskActivity.class));
		this.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	public void onClickRealmeVerify(View view) {
		startActivity(new Intent(this, MyRealMeActivity.class));
		this.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	public void onClickMoreProfile(View view) {
		startActivity(new Intent(this, MyProfileExtraActivity.class));
		this.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	public void onClickAvatar(View view) {
		ActionSheet actionSheet = new ActionSheet(this, view);
		actionSheet.setTitle("修改头像");
		// Each choice is handled by its own listener class, which receives this activity.
		actionSheet.addItem("相机", new ProfileCameraClickListener(this));
		actionSheet.addItem("从相册选择", new ProfileGalleryClickListener(this));
		actionSheet.show();
	}

	/** 获取文件名 */
	private String buildPhotoFileName() {
		Date date = new Date(System.currentTimeMillis());
		// Names have one-second resolution, so two photos started within the same second get the
		// same file name.
		SimpleDateFormat format = new SimpleDateFormat("'IMG_'yyyyMMddHHmmss");
		return format.format(date) + ".jpg";
	}

	final void launchCamera() {
		try {
			// The photo file lives in the app storage dir; photoPath mirrors it so the result
			// handler can still find it through the static field.
			File parent = new File(AppUtils.getStorageDir(this));
			photoFile = new File(parent, buildPhotoFileName());
			photoPath = photoFile.getAbsolutePath();
			Intent iCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
			// EXTRA_OUTPUT asks the camera to write the picture into photoFile. The result comes
			// back under request code 3010.
			iCamera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
			startActivityForResult(iCamera, 3010);
			this.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	final void launchGallery() {
		try {
			File parent = new File(AppUtils.getStorageDir(this));
			photoFile = new File(parent, buildPhotoFileName());
			photoPath = photoFile.getAbsolutePath();
			Intent iGallery = new Intent(Intent.ACTION_GET_CONTENT, null);
			iGallery.setType("image/*");
			// These crop extras ask the picker for a square 640x640 JPEG written into photoFile.
			// They match cropPhoto and use the same request code 3011, so picked and cropped
			// images end in one branch.
			iGallery.putExtra("crop", "true");
			iGallery.putExtra("aspectX", 1);
			iGallery.putExtra("aspectY", 1);
			iGallery.putExtra("outputX", 640);
			iGallery.putExtra("outputY", 640);
			iGallery.putExtra("scale", true);
			// 是否返回bitmap对象
			iGallery.putExtra("return-data", false);
			iGallery.putExtra("output", Uri.fromFile(photoFile));
			iGallery.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
			iGallery.putExtra("noFaceDetection", true);
			startActivityForResult(iGallery, 3011);
			this.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Crops the camera photo in place. Input and output are the same file URI, so the cropped
	 * image overwrites the original.
	 */
	private void cropPhoto(File sessionFile) {
		LogUtils.logDebug(className, "doCropPhoto");
		try {
			Uri inputFileUri = Uri.fromFile(sessionFile);
			Intent cropIntent = new Intent("com.android.camera.action.CROP");
			cropIntent.setDataAndType(inputFileUri, "image/*");
			cropIntent.putExtra("crop", "true");
			cropIntent.putExtra("aspectX", 1);
			cropIntent.putExtra("aspectY", 1);
			cropIntent.putExtra("outputX", 640);
			cropIntent.putExtra("outputY", 640);
			cropIntent.putExtra("scale", true);
			// 是否返回bitmap对象
			cropIntent.putExtra("return-data", false);
			cropIntent.putExtra("output", inputFileUri);
			cropIntent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
			startActivityForResult(cropIntent, 3011);
			this.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private AuthInfo weiboAuthInfo;
	private SsoHandler weiboSsoHandler;
	private Tencent tencent;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result other than RESULT_OK, including a cancelled camera, crop or login, returns
		// here; every branch below sees RESULT_OK.
		if (resultCode != Activity.RESULT_OK) {
			return;
		}
		// sso 授权回调
		if (weiboSsoHandler != null) {
			// Weibo SSO login delivers its result through this activity callback; the handler
			// exists only after onClickWeiboBind has started authorization.
			weiboSsoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
		if (tencent != null) {
		}

		switch (requestCode) {
		// 相册选择或裁剪完成
		case 3011:
			if (resultCode == RESULT_OK) {
				// Falls back to the static photoPath when the photoFile field is null.
				File sessionFile = photoFile != null ? photoFile : (photoPath != null ? new File(photoPath) : null);
				try {
					// If the file is missing or empty and the result carries a data URI, that URI
					// is read. For example, a picker that ignored "output" leaves a 0-byte file
					// and returns a content URI. Otherwise the file itself is read.
					Uri source = (sessionFile == null || sessionFile.length() == 0) && data != null && data.getData() != null
							? data.getData() : Uri.fromFile(sessionFile);
					Bitmap bmp = BitmapFactory.decodeStream(getContentResolver().openInputStream(source));
					uploadAvatar(bmp);
				} catch (Exception e) {
					// An error while opening or decoding is printed and no upload is started.
					e.printStackTrace();
				}
				// The temporary file is deleted once decoding has been attempted, whether or not
				// the upload starts.
				if (sessionFile != null && sessionFile.exists()) {
					sessionFile.delete();
				}
			}
			break;
		// 相机拍照
		case 3010:
			if (resultCode == Activity.RESULT_OK) {
				// A camera photo is not uploaded directly: it goes through cropPhoto, whose result
				// comes back as 3011.
				cropPhoto(new File(photoPath));
			}
			break;
		}

	}

	private void uploadAvatar(final Bitmap bitmap) {
		showProgress("正在保存，请稍候…");
		// 修改头像
		MobclickAgent.onEvent(this, "V4_My_Profile_ChangeAvatar");
		// The bitmap is also handed to AvatarUploadCallback along with this activity.
		userManager.uploadAvatar(bitmap, new AvatarUploadCallback(this, bitmap));
	}

	public void onClickSignature(View view) {
		startActivity(new Intent(this, MyProfileSignature.class));
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	public void onClickPhoneBind(View view) {
		startActivity(new Intent(this, MyPhoneBindActivity.class));
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	public void onClickWeiboBind(View view) {
		AccessToken accessToken = new AccessToken(this, "weibo");
		// A valid Weibo token means the account is bound, so the click offers to unbind; otherwise
		// it starts a new authorization.
		if (accessToken.isValid()) {
			// 对话框确认解除微博绑定
			DialogHelper helper = new DialogHelper(this);
			helper.showOkCancelDialog(//
					"解除绑定", //
					"确定要解除与新浪微博的绑定吗？", //
					new WeiboUnbindDialogListener(this), //
					new ProfileDialogDismissListener(this));
		} else {
			// 新的绑定信息从回调中获取
			weiboAuthInfo = new AuthInfo(this, "YOUR_WEIBO_APP_KEY", "http://auth.example/api/callback/",
					"friendships_groups_read,statuses_to_me_read,invitation_write,follow_app_official_microblog");
			// Kept in a field so onActivityResult can forward the SSO result to it.
			weiboSsoHandler = new SsoHandler(this, weiboAuthInfo);
			// The Weibo and QQ flows both wrap an AuthListener, so a successful login goes into
			// the same bind path.
			weiboSsoHandler.authorize(new WeiboAuthListener(this, new AuthListener()), null);
			MobclickAgent.onEvent(this, "V4_My_Profile_Bind", "sina_weibo");
		}
	}

	public void onClickQQBind(View view) {
		AccessToken accessToken = new AccessToken(this, "qq");
		if (accessToken.isValid()) {
			// 对话框确认解除QQ绑定
			DialogHelper helper = new DialogHelper(this);
			helper.showOkCancelDialog(//
					"解除绑定", //
					"确定要解除与QQ的绑定吗？", //
					new QqUnbindDialogListener(this), //
					new ProfileUnbindDismissListener(this));
		} else {
			// Kept in the tencent field, which onActivityResult checks.
			tencent = Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext());
			tencent.login(this, "all", new QqAuthListener(this, new AuthListener()));
			MobclickAgent.onEvent(this, "V4_My_Profile_Bind", "qq");
		}
	}

	/** 授权回调 */
	class AuthListener implements AuthCallback {
		/**
		 * Reference to the enclosing activity that the listener exposes to code holding it.
		 */
		final MyProfileActivity activity = MyProfileActivity.this;
		private AuthListener() {
		}

		@Override
		public void onSucceed(AccessToken accessToken) {
			LogUtils.logDebug(className, "uid:" + accessToken.uid);
			// A successful login is sent to the server through bindThirdParty;
			// ThirdPartyBindCallback receives both this listener and the token.
			userManager.bindThirdParty(accessToken, new ThirdPartyBindCallback(this, accessToken));
		}

		@Override
		public void onCancel() {
			showToast("取消了授权");
		}

		@Override
		public void onFail(String errorInfo) {
			showToast(errorInfo);
		}
	}

	public void onClickLogout(View view) {
		DialogHelper helper = new DialogHelper(this);
		helper.showOkCancelDialog("提醒", "你确定要退出登录吗？", new ProfileLogoutListener(this), null);
	}

}
