/*
 * Receives XG push callbacks. Only the notification-shown callback acts: it stores the
 * notification's custom content through NotificationManager2. The registration result logs its
 * account, and the tag, text, click and unregister callbacks do nothing.
 */
package com.melvolix.poppy;

import android.content.Context;

import com.melvolix.poppy.lib.LogUtils;
import com.melvolix.poppy.manager.NotificationManager2;
import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushRegisterResult;
import com.tencent.android.tpush.XGPushShowedResult;
import com.tencent.android.tpush.XGPushTextMessage;

/**
 * 信鸽推送消息监听器
 */
public class MyNotificationsReceiver extends XGPushBaseReceiver {

	@Override
	public void onDeleteTagResult(Context context, int errorCode, String tagName) {

	}

	/**
	 * 文字消息接收的回调
	 */
	@Override
	public void onTextMessage(Context context, XGPushTextMessage message) {

	}

	/**
	 * 通知点击回调
	 */
	@Override
	public void onNotifactionClickedResult(Context context,
			XGPushClickedResult message) {

	}

	/**
	 * 通知展示回调
	 */
	@Override
	public void onNotifactionShowedResult(Context context,
			XGPushShowedResult message) {
        LogUtils.logDebug("MyNotificationsReceiver", "[NTF-customContent] = " + message.getCustomContent());
        String rawMessage = message.getCustomContent();
        // A null or empty custom content is skipped, so only non-empty payloads reach
        // saveNotification.
        if (rawMessage == null || rawMessage.length() == 0) return;

        NotificationManager2.getInstance(context).saveNotification(rawMessage);
	}
	
	@Override
	public void onRegisterResult(Context context, int errorCode,
			XGPushRegisterResult message) {
        // Only the account is logged; errorCode is not checked.
        LogUtils.logDebug("MyNotificationsReceiver", "[NTF-account] = " + message.getAccount());

	}

	@Override
	public void onSetTagResult(Context context, int errorCode, String tagName) {

	}

	@Override
	public void onUnregisterResult(Context context, int errorCode) {

	}
}
