/*
 * Hands out one SQLiteDatabase taken from MApplication and held in a static field that every
 * instance shares, alongside a per-instance Context reached only through its getter and setter.
 */
package com.melvolix.poppy.lib;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

public class DatabaseManager {
    /**
     * Because this is static, each constructor call and getDatabase read and overwrite the same
     * reference.
     */
    protected static SQLiteDatabase database = null;
    private Context context = null;

    public DatabaseManager(Context context) {
        this.context = context;
        database = MApplication.getDatabase();
    }

    /**
     * Fetches from MApplication only while the shared field is still null, so it works before any
     * instance exists.
     */
    public static SQLiteDatabase getDatabase() {
        if (database == null) {
            database = MApplication.getDatabase();
        }
        return database;
    }

    public synchronized void open() throws SQLException {
    }

    public synchronized void close() {
    }

    /**
     * @return the context
     */
    public Context getContext() {
        return context;
    }

    /**
     * @param context the context to set
     */
    public void setContext(Context context) {
        this.context = context;
    }
}
