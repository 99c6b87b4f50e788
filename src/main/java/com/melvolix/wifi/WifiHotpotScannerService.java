/*
 * Runs a single Wi-Fi scan per start and saves what it finds. onStartCommand leaves at once when
 * Wi-Fi is off, registers a receiver for the scan-results broadcast and requests a scan. Either
 * that broadcast or a refused request leads to saveResults. saveResults turns each result into a
 * HotspotInfo stamped with one shared time and the last network location. A new thread hands the
 * list to WifiDao and then stops the service, whose onDestroy unregisters the receiver.
 */
package com.melvolix.wifi;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.IBinder;

import com.melvolix.poppy.lib.LogUtils;
import com.melvolix.poppy.manager.WifiDao;

import java.util.ArrayList;
import java.util.List;

/**
 * Started by MainTabActivity. Runs one Wi-Fi scan, stores the hotspots found through WifiDao and
 * stops itself.
 */
public class WifiHotpotScannerService extends Service {

    private static final String TAG = "WifiHotpotScannerService";

    private WifiManager wifiManager;
    private ScanReceiver receiver;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiManager == null || !wifiManager.isWifiEnabled()) {
            stopSelf();
            return START_NOT_STICKY;
        }
        // Registered once per service instance, so a second start reuses the receiver; onDestroy
        // removes it.
        if (receiver == null) {
            receiver = new ScanReceiver();
            registerReceiver(receiver, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        }
        // A refused scan request leaves the last results, which are stored at once.
        if (!wifiManager.startScan()) {
            saveResults();
        }
        // Not sticky: after the process is killed, the service is not restarted until it is
        // started again.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        if (receiver != null) {
            unregisterReceiver(receiver);
            receiver = null;
        }
        super.onDestroy();
    }

    private class ScanReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            saveResults();
        }
    }

    /**
     * Turns the current scan results into HotspotInfo rows and writes them on a worker thread.
     */
    final void saveResults() {
        List<ScanResult> results = wifiManager.getScanResults();
        final List<HotspotInfo> infos = new ArrayList<HotspotInfo>();
        if (results != null) {
            Location location = lastLocation();
            // One timestamp for the whole batch, so every hotspot of a scan carries the same time.
            long now = System.currentTimeMillis();
            for (ScanResult r : results) {
                HotspotInfo info = new HotspotInfo();
                info.mac = r.BSSID;
                info.ssid = r.SSID;
                info.level = r.level;
                info.open = isOpen(r.capabilities) ? 1 : 0;
                // New rows start unsynced.
                info.checked = false;
                if (location != null) {
                    info.longitude = String.valueOf(location.getLongitude());
                    info.latitude = String.valueOf(location.getLatitude());
                }
                info.time = now;
                infos.add(info);
            }
        }
        LogUtils.logDebug(TAG, "hotspots found: " + infos.size());
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The database write runs off the main thread, where onReceive runs; an empty scan
                // writes nothing but still stops the service.
                if (!infos.isEmpty()) {
                    new WifiDao().saveWifis(infos);
                }
                // Stopping only after the write keeps the service alive until the rows are saved.
                stopSelf();
            }
        }).start();
    }

    /**
     * A network counts as open unless its capabilities string names WEP, PSK, EAP or SAE:
     * "[WPA2-PSK-CCMP][ESS]" is closed and "[ESS]" is open; null capabilities count as open.
     */
    private static boolean isOpen(String capabilities) {
        if (capabilities == null) {
            return true;
        }
        return !(capabilities.contains("WEP") || capabilities.contains("PSK")
                || capabilities.contains("EAP") || capabilities.contains("SAE"));
    }

    private Location lastLocation() {
        try {
            LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            // Takes only the network provider's cached fix without asking for a new one, so the
            // position may be old, or null.
            return lm == null ? null : lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        } catch (Exception e) {
            // Without the location permission or provider the hotspots are kept without a position.
            return null;
        }
    }
}
