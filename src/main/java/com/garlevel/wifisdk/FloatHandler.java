/*
 * Turns results from the worker tasks into window changes on the thread whose looper backs this
 * handler. Codes 1 and 2 switch the shared status between its two not-connected variants. Codes 3
 * and 4 store the validation outcome, and code 4 also rebuilds the float.
 */
package com.garlevel.wifisdk;

import android.os.Handler;
import android.os.Message;

class FloatHandler extends Handler {
		final FloatWindow owner;

		FloatHandler(FloatWindow owner) {
			this.owner = owner;
		}

		@Override
		public void handleMessage(Message message) {
			super.handleMessage(message);
			if (message != null) {
				boolean dock = false;
				switch (message.what) {
				case 1: // 无可用Wi-Fi
					// The status only moves from WIFI_NOT_BUT_HAS. A connected or switched-off
					// status is never overwritten by a poll result.
					if (WifiSdkManager.wifiStatus.getCode() == WifiStatus.WIFI_NOT_BUT_HAS.getCode()) {
						WifiSdkManager.wifiStatus = WifiStatus.WIFI_NOT_CONNECTION;
						dock = true;
					}
					break;
				case 2: // 有可用Wi-Fi
					if (WifiSdkManager.wifiStatus.getCode() == WifiStatus.WIFI_NOT_CONNECTION.getCode()) {
						WifiSdkManager.wifiStatus = WifiStatus.WIFI_NOT_BUT_HAS;
						dock = true;
					}
					break;
				case 3: // 验证通过
					SettingsStore.setPopupVisible(owner.activity, true);
					break;
				case 4: // 验证失败
					SettingsStore.setPopupVisible(owner.activity, false);
					owner.refreshFloat();
					break;
				}
				// Only a status switch redraws the icon. The side comes from the current x: the
				// right half (x > screenWidth/2) gives direction 2.
				if (dock) {
					if (owner.layoutParams.x > owner.screenWidth / 2) {
						owner.updateIcon(owner.floatMode, WifiSdkManager.wifiStatus, 2);
					} else {
						owner.updateIcon(owner.floatMode, WifiSdkManager.wifiStatus, 1);
					}
				}
			}
		}
	}
