/*
 * Reads and writes int values in the private shared-preferences file "MELVOLIX", and both methods
 * open it by that same name so that stored values can be read back. A missing key reads as 0, and
 * putIntPreference commits synchronously and returns whether the write was saved.
 */
package com.melvolix.poppy.lib;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPrefsHelper {
    public static int getIntPreference(Context c, String key) {
        SharedPreferences sp = c.getSharedPreferences("MELVOLIX", Context.MODE_PRIVATE);
        int ret = sp.getInt(key, 0);
        return ret;
    }

    public static boolean putIntPreference(Context context, String key, int value) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("MELVOLIX", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = sharedPreferences.edit();
        prefsEditor.putInt(key, value);
        boolean result = prefsEditor.commit();
        return result;
    }
}
