/*
 * Describes the Wi-Fi state with a numeric code and offers two static helpers on the system
 * WifiManager, always reached through the application context. detect() returns only the first
 * three values and never WIFI_NOT_BUT_HAS. getWifiInfo() turns the latest scan results into
 * WifiHotspot objects.
 */
package com.garlevel.wifisdk;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Wi-Fi 状态。
 */
public enum WifiStatus {
	/** Wi-Fi 未打开 */
	WIFI_NOT_OPEN(0),
	/** 已连接 Wi-Fi */
	WIFI_CONNECTION(1),
	/** 未连接，附近无可用热点 */
	WIFI_NOT_CONNECTION(2),
	/** 未连接，但附近有可用热点 */
	WIFI_NOT_BUT_HAS(3);

	private final int code;

	WifiStatus(int code) {
		this.code = code;
	}

	public int getCode() {
		return code;
	}

	private static WifiManager wifiManager(Context context) {
		return (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
	}

	/**
	 * 根据 WifiManager 判断当前状态；有无可用热点由服务端轮询结果决定，这里只区分打开与连接。
	 */
	public static WifiStatus detect(Context context) {
		WifiManager wm = wifiManager(context);
		if (wm == null || !wm.isWifiEnabled()) {
			return WIFI_NOT_OPEN;
		}
		WifiInfo info = wm.getConnectionInfo();
		// A network id of -1 means no configured network is connected. A null info and an id of -1
		// both count as not connected.
		if (info != null && info.getNetworkId() != -1) {
			return WIFI_CONNECTION;
		}
		return WIFI_NOT_CONNECTION;
	}

	/**
	 * 当前扫描到的热点列表，提交给热点服务。
	 */
	public static ArrayList<WifiHotspot> getWifiInfo(Context context) {
		ArrayList<WifiHotspot> hotspots = new ArrayList<WifiHotspot>();
		WifiManager wm = wifiManager(context);
		// Without a WifiManager, or without scan results, the caller gets an empty list, never
		// null.
		if (wm == null) {
			return hotspots;
		}
		List<ScanResult> results = wm.getScanResults();
		if (results != null) {
			for (ScanResult r : results) {
				hotspots.add(new WifiHotspot(r.SSID, r.BSSID, r.level, r.capabilities));
			}
		}
		return hotspots;
	}
}
