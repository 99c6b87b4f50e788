/*
 * Shows the user's real-name verification state. Each state is rendered by a MyRealMeAuthFragment
 * put into R.id.real_content, and currentStatus records which one is shown. On a fresh start the
 * status is requested from the server through RealUserVerifier. handleStatusResponse turns a JSON
 * reply into a status and shows it. After recreation the saved status ordinal is shown directly,
 * without a server call. startAuth and resetAuth only switch fragments; revoke, cancel, identity
 * and image submission send requests whose results go to their callback classes.
 */
package com.melvolix.poppy;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.melvolix.image.ResultCallback;
import com.melvolix.poppy.lib.BaseFragmentActivity;
import com.melvolix.poppy.manager.RealUserVerifier;
import com.melvolix.poppy.manager.RealUserVerifier.VerifyStatus;

import org.json.JSONObject;

public class MyRealMeActivity extends BaseFragmentActivity {
	private RealUserVerifier realmeManager;
	private VerifyStatus currentStatus; // 当前实名状态

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Passing null keeps the framework from restoring the old fragments; the activity rebuilds
		// the fragment itself from the saved status below.
		super.onCreate(null);
		realmeManager = new RealUserVerifier(this);
		setContentView(R.layout.activity_my_realme_layout);

		if (savedInstanceState != null && savedInstanceState.containsKey("auth_status")) {
			int currentStatusIndex = savedInstanceState.getInt("auth_status");
			// The ordinal was saved by onSaveInstanceState; the rebuilt fragment gets no server
			// response, only the status.
			showStatusFragment(VerifyStatus.values()[currentStatusIndex], null);
		} else {
			// 获取实名认证状态信息
			realmeManager.getVerifyStatus(new RealMeInfoCallback(this));
		}

	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// 状态尚未加载时不保存
		if (currentStatus != null) {
			outState.putInt("auth_status", currentStatus.ordinal());
		}
		super.onSaveInstanceState(outState);
	}

	/** 解析实名认证状态 */
	void handleStatusResponse(JSONObject response) {
		// 默认未认证
		VerifyStatus status = VerifyStatus.UN_AUTHORIZED;
		// optInt gives 0 for a missing "status", so a missing or unknown value ends as
		// UN_AUTHORIZED; for example 3 gives FAILED.
		switch (response.optInt("status")) {
		case 0:
		case 1: // 未认证
			status = VerifyStatus.UN_AUTHORIZED;
			break;
		case 2: // 认证中
			status = VerifyStatus.AUTHING;
			break;
		case 3: // 认证失败
			status = VerifyStatus.FAILED;
			break;
		case 4: // 认证成功
			status = VerifyStatus.SUCCESS;
			break;
		}

		showStatusFragment(status, response);
	}

	void showStatusFragment(VerifyStatus status, JSONObject authResponse) {
		// Recorded before the swap, so a later onSaveInstanceState saves the state now on screen.
		currentStatus = status;
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.replace(R.id.real_content, //
				new MyRealMeAuthFragment(status, authResponse));
		ft.commit();
	}

	// 状态切换到认证界面
	public void startAuth() {
		showStatusFragment(VerifyStatus.AUTH, null);
	}

	/** 撤销实名认证 */
	public void revokeAuth() {
		showToast("正在撤销，请稍候…");
		realmeManager.revokeVerification(new RealMeAuthCallbackA(this));
	}

	/** 取消认证 */
	public void cancelAuth() {
		showToast("正在取消，请稍候…");
		realmeManager.cancelVerification(new RealMeAuthCallbackB(this));
	}
	
	/** 重新认证 */
	public void resetAuth() {
		showStatusFragment(VerifyStatus.UN_AUTHORIZED, null);
	}

	public void submitIdentity(ResultCallback callback) {
		realmeManager.requestAuthCode(callback);
	}

	/** 提交实名认证资料图片信息 */
	public void submitImages(Bitmap[] bitmaps) {
		showToast("正在提交，请稍候…");
		realmeManager.uploadImages(bitmaps, new RealMeAuthingCallback(this));
	}

}
