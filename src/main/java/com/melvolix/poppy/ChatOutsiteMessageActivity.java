/*
 * Opens links that carry a shared message from outside the app. A URI with host "source" and path
 * /wxtimeline, /qq, /weibo or /sms goes to handleOutsiteMessage. That method checks the login
 * state, decrypts the id and, if the message is not stored yet, requests it from the server. Any
 * URI that does not start a request opens AppEntryActivity on tab index 1 instead.
 */
package com.melvolix.poppy;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;

import com.melvolix.image.ApiRequest;
import com.melvolix.poppy.adapter.FragmentTabController;
import com.melvolix.poppy.lib.BaseActivity;
import com.melvolix.poppy.lib.DesUtil;
import com.melvolix.poppy.lib.LogUtils;
import com.melvolix.poppy.manager.UserManager;
import com.melvolix.poppy.model.UserInfo;
import com.melvolix.poppy.account.message.BaseMessage;

/**
 *  显示外部消息
 */
public class ChatOutsiteMessageActivity extends BaseActivity {

	UserManager userService;

	@Override protected void onCreate(Bundle savedInstanceState) {
		super .onCreate(savedInstanceState);
		userService = new UserManager(this);

		Uri uri = getIntent().getData();
		boolean handled = false;
		if (uri != null) {
			String host = uri.getHost();
			String path = uri.getPath();

			if (host != null && path != null) {
				if (host.equals("source") && path.equals("/wxtimeline")) {
					handled = handleOutsiteMessage(uri);
				} else if (host.equals("source") && path.equals("/qq")) {
					handled = handleOutsiteMessage(uri);
				} else if (host.equals("source") && path.equals("/weibo")) {
					handled = handleOutsiteMessage(uri);
				} else if (host.equals("source") && path.equals("/sms")) {
					handled = handleOutsiteMessage(uri);
				}
			}
		}
		// Anything that did not start a request falls back to the home screen, including a failed
		// login check or the user's own message.
		if (!handled) {
			openAppEntry();
		}
	}

	/**
	 * 打开应用程序的首页
	 */
	final void openAppEntry() {
		Intent intent = new Intent(this, AppEntryActivity.class);
		// The static tab index is set before the start, so AppEntryActivity opens on index 1. A
		// ChatOutsiteLoadRunnable is posted five seconds later.
		FragmentTabController.currentIndex = 1;
		startActivity(intent);
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
		new Handler().postDelayed(new ChatOutsiteLoadRunnable(this), 5000);
	}

	/**
	 * 处理外部消息
	 * @return 是否已经开始接收消息
	 */
	private boolean handleOutsiteMessage(Uri uri) {
		boolean handled = false;
		// 检查用户登录状态
		if (userService.getProfile().userState != UserInfo.UserState.USER_OK) {
			showToast("还未登录，请先登录");
		} else {
			// 处理消息参数
			String id = uri.getQueryParameter("id");
			LogUtils.logDebug(className, "outsite message ID: " + id);
			// The decrypted id should be two parts joined by an underscore, the second being the
			// sender's kid. For example, "abc_42" gives the sender "42", and any other part count
			// is rejected.
			id = DesUtil.decryptUrlSafe("CHANGEME", id);
			LogUtils.logDebug(className, "message id:" + id);
			String[] parts = id.split("_");
			if (parts.length == 2) {
				String userId = parts[1];
				if (userService.getProfile().kid.equals(userId)) {
					showToast("不能接收自己发送的消息");
				} else {
					// A message already stored under this id is not fetched again.
					BaseMessage message = BaseMessage.findByMessageId(id);
					if (message != null) {
						LogUtils.logDebug(className, "消息已存在，不需要再次接收");
					} else {
						ApiRequest request = ApiRequest.create(this, "http://nest.example/api/appsecure/get_single_message_outsite.php", true);
						request.addParam("o", id);
						showProgress("正在加载消息，请稍候…");
						request.requestString(new OutsiteMessageCreateCallback(this, id, userId));
						// Only this branch returns true, so only a started request keeps onCreate
						// from opening the home screen.
						handled = true;
					}
				}
			} else {
				LogUtils.logDebug(className, "消息id格式不合法");
			}
		}
		return handled;
	}
}
