/*
 * Caches the fans, follow and friend counts in one shared instance that reads the preferences
 * once, at construction. save commits the counts of whatever object it is given.
 */
package com.melvolix.poppy.model;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Three counts cached in the "com.melvolix.poppy.STAT" file; absent keys load as 0.
 */
public class StatCounts {

    public int fans;
    public int follow;
    public int friend;

    private Context context;
    private static StatCounts instance;

    /**
     * The first Context passed is the one kept, and later calls return the same instance.
     */
    public static StatCounts getInstance(Context context) {
        if (instance == null)
            instance = new StatCounts(context);
        return instance;
    }

    public StatCounts(Context context) {
        this.context = context;
        load();
    }

    private void load() {
        SharedPreferences settings = context.getSharedPreferences("com.melvolix.poppy.STAT", Context.MODE_PRIVATE);
        fans = settings.getInt("stat_fans", 0);
        follow = settings.getInt("stat_follow", 0);
        friend = settings.getInt("stat_friend", 0);
    }

    /**
     * Writes the argument's fields, not this instance's, so persisting this object's own counts
     * means passing this. commit writes synchronously.
     */
    public void save(StatCounts counts) {
        SharedPreferences.Editor editor = context.getSharedPreferences("com.melvolix.poppy.STAT", Context.MODE_PRIVATE).edit();
        editor.putInt("stat_fans", counts.fans);
        editor.putInt("stat_follow", counts.follow);
        editor.putInt("stat_friend", counts.friend);
        editor.commit();
    }
}
