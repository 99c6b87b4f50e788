/*
 * Stores scanned Wi-Fi hotspots in the app database table commontable and tracks which ones still
 * need syncing. saveWifis inserts hotspots whose BSSID is not yet stored, and loadUnsyncedWifis
 * reads rows whose server column is 0. markAllSynced sets all such rows to 1, so rows read before
 * it runs drop out of later reads.
 */
package com.melvolix.poppy.manager;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.melvolix.poppy.lib.MApplication;
import com.melvolix.wifi.HotspotInfo;

import java.util.ArrayList;
import java.util.List;

public class WifiDao {


    public void saveWifis(List<HotspotInfo> infos) {
        SQLiteDatabase db = MApplication.getDatabase();
        // One transaction wraps every lookup and insert, so the batch is written in one commit. A
        // hotspot repeated in the same list is skipped, because its first insert is already
        // visible to the later lookup.
        db.beginTransaction();
        for (HotspotInfo i : infos) {
            if (!existsBssid(db, i.mac)) {
                insertWifi(db, i);
            }
        }
        // Marked successful even when single inserts fail, because insertWifi only logs those, so
        // the other rows still commit.
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    private boolean existsBssid(SQLiteDatabase db, String bssid) {
        Cursor cursor = null;
        try {
            // Any query error is logged and treated as absent, so the insert is then tried.
            cursor = db.rawQuery("select * from commontable where bssid = ? ", new String[]{bssid});
            if (cursor.moveToFirst()) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return false;
    }


    private void insertWifi(SQLiteDatabase db, HotspotInfo i) {
        try {
            db.insertOrThrow("commontable", null, toContentValues(i));
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    private ContentValues toContentValues(HotspotInfo i) {
        ContentValues values = new ContentValues();
        values.put("bssid", i.mac);
        values.put("ssid", i.ssid);
        values.put("level", i.level);
        values.put("open", i.open);
        // The checked flag goes into the server column, which the sync queries read as 0 or 1.
        values.put("server", i.checked);
        values.put("longtitude", i.longitude);
        values.put("latitude", i.latitude);
        values.put("time", i.time);
        return values;
    }

    public List<HotspotInfo> loadUnsyncedWifis() {
        List<HotspotInfo> list = new ArrayList<>();
        SQLiteDatabase db = MApplication.getDatabase();
        Cursor cursor = null;
        try {
            // Only rows still marked 0 are returned; an error stops the scan and returns the rows
            // read so far.
            cursor = db.rawQuery("select * from commontable where server = ? ", new String[]{"0"});
            while (cursor.moveToNext()) {
                HotspotInfo s = new HotspotInfo();
                s.mac = cursor.getString(cursor.getColumnIndex("bssid"));
                s.ssid = cursor.getString(cursor.getColumnIndex("ssid"));
                s.level = cursor.getInt(cursor.getColumnIndex("level"));
                s.open = cursor.getInt(cursor.getColumnIndex("open"));
                s.checked = cursor.getInt(cursor.getColumnIndex("server")) == 1;
                s.latitude = cursor.getString(cursor.getColumnIndex("latitude"));
                // Coordinates are kept as strings, and longitude comes from the longtitude column
                // written by toContentValues.
                s.longitude = cursor.getString(cursor.getColumnIndex("longtitude"));
                s.time = cursor.getLong(cursor.getColumnIndex("time"));
                list.add(s);
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * 标记为已同步
     */
    public void markAllSynced() {
        SQLiteDatabase db = MApplication.getDatabase();
        ContentValues values = new ContentValues();
        // true is stored as 1, so updated rows stop matching server = 0 and read back as checked.
        values.put("server", true);
        db.update("commontable", values, " server = ? ", new String[]{"0"});
    }
}
