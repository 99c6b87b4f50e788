/*
 * A plain data holder for one Wi-Fi scan result, filled by WifiHotpotScannerService and written by
 * WifiDao; the position fields stay null when no location was known.
 */
package com.melvolix.wifi;

/**
 * One scanned hotspot as stored by manager/WifiDao.
 */
public class HotspotInfo {
    /** The hotspot's bssid. */
    public String mac;
    public String ssid;
    public int level;
    /** 1 for a hotspot without encryption, else 0. */
    public int open;
    /** True once the hotspot has been synced to the server. */
    public boolean checked;
    public String longitude;
    public String latitude;
    /** Scan time in milliseconds. */
    public long time;
}
