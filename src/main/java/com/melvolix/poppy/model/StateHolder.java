/*
 * Keeps seven integer UI states in a single instance that only getInstance can create. They are
 * read from the "state_holder" preferences on construction and written back together by save.
 * Changes to the public fields stay in memory until save is called.
 */
package com.melvolix.poppy.model;

import android.content.Context;
import android.content.SharedPreferences;

public class StateHolder {

    private static StateHolder instance = null;

    private Context context;

    public int freshImageState;
    public int topListWeeklyState;
    public int hallState;
    public int realShootState;
    public int kachaGender;
    public int kachaPublic;
    public int kachaRealShoot;

    /**
     * Creates the instance on the first call and keeps that call's Context for all later loads and
     * saves.
     */
    public static StateHolder getInstance(Context context) {
        if (instance == null)
            instance = new StateHolder(context);
        return instance;
    }

    private StateHolder(Context context) {
        this.context = context;
        load();
    }

    private void load() {
        // UserInfo.getInstance runs before the preferences are read, and its return value is
        // discarded.
        UserInfo.getInstance(context);

        SharedPreferences prefs = context.getSharedPreferences("state_holder", Context.MODE_PRIVATE);

        // The first four states and kachaGender default to 2 when absent, while kachaPublic and
        // kachaRealShoot default to 0.
        freshImageState  = prefs.getInt("freshimage_state", 2);
        topListWeeklyState  = prefs.getInt("toplistweekly_state", 2);
        hallState  = prefs.getInt("hall_state", 2);
        realShootState  = prefs.getInt("realshoot_state", 2);

        kachaGender  = prefs.getInt("kacha_gender", 2);
        kachaPublic  = prefs.getInt("kacha_public", 0);
        kachaRealShoot  = prefs.getInt("kacha_realshoot", 0);
    }

    public void save() {
        SharedPreferences.Editor editor = context.getSharedPreferences("state_holder", Context.MODE_PRIVATE).edit();

        editor.putInt("freshimage_state", freshImageState);
        editor.putInt("toplistweekly_state", topListWeeklyState);
        editor.putInt("hall_state", hallState);
        editor.putInt("realshoot_state", realShootState);

        editor.putInt("kacha_gender", kachaGender);
        editor.putInt("kacha_public", kachaPublic);
        editor.putInt("kacha_realshoot", kachaRealShoot);

        // commit blocks until all seven values are written.
        editor.commit();
    }
}
