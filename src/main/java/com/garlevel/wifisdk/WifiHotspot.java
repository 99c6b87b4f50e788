/*
 * Holds one scanned access point's name, hardware address, signal level and security string.
 * signValue is copied from bssid in the constructor and is package-visible, with no getter.
 */
package com.garlevel.wifisdk;

/**
 * 一个扫描到的热点，以 JSON 提交给热点服务。
 */
public class WifiHotspot {

	private String ssid;
	private String bssid;
	private int level;
	private String capabilities;
	/** 参与签名的值，即 bssid；不进入 JSON */
	String signValue;

	public WifiHotspot(String ssid, String bssid, int level, String capabilities) {
		this.ssid = ssid;
		this.bssid = bssid;
		this.level = level;
		this.capabilities = capabilities;
		this.signValue = bssid;
	}

	public String getSsid() {
		return ssid;
	}

	public String getBssid() {
		return bssid;
	}

	public int getLevel() {
		return level;
	}

	public String getCapabilities() {
		return capabilities;
	}
}
