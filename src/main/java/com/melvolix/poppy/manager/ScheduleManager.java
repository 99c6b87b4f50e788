/*
 * Remembers, for each key, when an action last ran, stored in the "MELVOLIX" preferences, and
 * tells whether a given interval has passed since then.
 */
package com.melvolix.poppy.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.melvolix.poppy.lib.ContextHolder;
import com.melvolix.poppy.lib.LogUtils;

import java.util.Date;

public class ScheduleManager extends ContextHolder {

    private SharedPreferences prefs;

    public ScheduleManager(Context context) {
        super(context);
        prefs = getContext().getSharedPreferences("MELVOLIX", Context.MODE_PRIVATE);
    }

    public boolean isTimeExpired(String key, long intervalTime) {
        long currentTime = (new Date()).getTime();
        long lastTime = prefs.getLong(key, 0);
        LogUtils.logDebug("[schedule]"+ key + " lasted times:", String.valueOf(currentTime - lastTime));
        // A key that was never saved reads as 0, so it counts as expired; the test is strict, so a
        // gap of exactly intervalTime milliseconds is not yet expired.
        if (currentTime - lastTime > intervalTime) {
            return true;
        } else {
            return false;
        }
    }

    public void saveLastTime(String key) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(key, (new Date()).getTime());
        editor.commit();
    }
}
