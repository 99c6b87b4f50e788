/*
 * Maps one row of the SQLite "notification" table and provides static helpers over that table, all
 * using the shared database from DatabaseManager. fillFromJson fills an instance from a JSON
 * payload, and save inserts it and broadcasts NEW_NOTIFICATION_ACTION with a summary bundle. The
 * static mark and delete methods change rows and broadcast UPDATE_NOTIFICATION_ACTION or
 * DELETE_NOTIFICATION_ACTION, so listeners can refresh. The list and find methods turn each row
 * into an instance through fromCursor.
 */
package com.melvolix.poppy.model;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import com.melvolix.poppy.lib.DatabaseManager;
import com.melvolix.poppy.lib.LogUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationModel extends DatabaseManager
{
    /**
     * Null until save stores the id returned by insert or fromCursor reads _id.
     */
    private Long rowId;
    private int catalog;
    private String title;
    private String brief;
    private String details;
    private String more;
    private String moreValue;
    /**
     * Milliseconds. fillFromJson converts the JSON seconds value, and findLatestAfter compares
     * against this column.
     */
    private long time;
    /**
     * 0 means unread and 1 means read, matching the is_read values that the queries filter on.
     */
    private int readState;

    /**
     * fromCursor looks each column up by name, so every column it reads must be listed here.
     */
    private static final String[] DEFAULT_COLUMNS = {
        "_id", 
        "catalog", 
        "title", 
        "brief", 
        "details", 
        "more", 
        "more_value", 
        "time", 
        "is_read"
    };
    private static final String TAG = "MyNotification";
    
    public NotificationModel(Context _context)
    {
        super(_context);
    }
    
    /**
     * fromCursor creates instances reflectively through this constructor, so it must stay
     * argument-free. Such instances pass a null context to DatabaseManager.
     */
    public NotificationModel()
    {
        super(null);
    }

    public String getBrief()
    {
        return brief;
    }

    public void setBrief(String brief)
    {
        this.brief = brief;
    }

    public Long getRowId()
    {
        return rowId;
    }

    public void setRowId(Long rowId)
    {
        this.rowId = rowId;
    }

    public int getCatalog()
    {
        return catalog;
    }

    public void setCatalog(int catalog)
    {
        this.catalog = catalog;
    }

    public String getTitle()
    {
        return title;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    public String getDetails()
    {
        return details;
    }

    public void setDetails(String details)
    {
        this.details = details;
    }

    public String getMore()
    {
        return more;
    }

    public void setMore(String more)
    {
        this.more = more;
    }

    public String getMoreValue()
    {
        return moreValue;
    }

    public void setMoreValue(String moreValue)
    {
        this.moreValue = moreValue;
    }

    public long getTime()
    {
        return time;
    }

    public void setTime(long time)
    {
        this.time = time;
    }

    public int getReadState()
    {
        return readState;
    }

    public void setReadState(int readState)
    {
        this.readState = readState;
    }

    
    /**
     * Inserts the row, records its new id and broadcasts a Bundle under the "data" extra holding
     * catalog, title, nid and time. The broadcast goes through getContext, so the instance needs a
     * real Context.
     */
    public void save()
    {
        LogUtils.logDebug(TAG, "start save");
        SQLiteDatabase db = getDatabase();
        ContentValues cv = new ContentValues();
        cv.put("catalog", Integer.valueOf(getCatalog()));
        cv.put("title", getTitle());
        cv.put("brief", getBrief());
        cv.put("details", getDetails());
        cv.put("more_value", getMoreValue());
        cv.put("more", getMore());
        cv.put("time", Long.valueOf(getTime()));
        // Every saved row starts unread, whatever readState holds.
        cv.put("is_read", Integer.valueOf(0));
        LogUtils.logDebug(TAG, "save before insert");
        // SQLiteDatabase.insert returns -1 when the row cannot be inserted, and that value is then
        // stored as rowId and sent as nid.
        long id = db.insert("notification", null, cv);
        LogUtils.logDebug(TAG, (new StringBuilder()).append("create Notification success, id:").append(id).toString());
        setRowId(Long.valueOf(id));
        Intent i = new Intent("com.melvolix.poppy.NEW_NOTIFICATION_ACTION");
        Bundle b = new Bundle();
        b.putInt("catalog", catalog);
        b.putString("title", title);
        b.putLong("nid", id);
        b.putLong("time", time);
        i.putExtra("data", b);
        getContext().sendBroadcast(i);
    }

    /**
     * Returns the number of rows changed, which is 0 when the id is absent. The broadcast is sent
     * in either case.
     */
    public static int markAsReadById(Context context, Long id)
    {
        SQLiteDatabase db = getDatabase();
        ContentValues cv = new ContentValues();
        cv.put("is_read", Integer.valueOf(1));
        int status = db.update("notification", cv, "_id=?", new String[]
        {
            String.valueOf(id)
        });
        Intent i = new Intent("com.melvolix.poppy.UPDATE_NOTIFICATION_ACTION");
        context.sendBroadcast(i);
        return status;
    }

    /**
     * Only rows of the catalog that are still unread are touched, so the return value counts the
     * newly marked rows.
     */
    public static int markCatalogRead(Context context, int catalog)
    {
        SQLiteDatabase db = getDatabase();
        ContentValues cv = new ContentValues();
        cv.put("is_read", Integer.valueOf(1));
        int status = db.update("notification", cv, "catalog=? AND is_read=? ", new String[]
        {
            String.valueOf(catalog), String.valueOf(0)
        });
        Intent i = new Intent("com.melvolix.poppy.UPDATE_NOTIFICATION_ACTION");
        context.sendBroadcast(i);
        return status;
    }

    /**
     * Removes read and unread rows alike and returns how many went. The broadcast is sent even
     * when none matched.
     */
    public static int deleteByCatalog(Context context, int catalog)
    {
        LogUtils.logDebug(TAG, (new StringBuilder()).append("delete Notification of catalog:").append(catalog).toString());
        SQLiteDatabase db = getDatabase();
        int status = db.delete("notification", "catalog=?", new String[]
        {
            String.valueOf(catalog)
        });
        Intent i = new Intent("com.melvolix.poppy.DELETE_NOTIFICATION_ACTION");
        context.sendBroadcast(i);
        return status;
    }

    /**
     * COUNT(*) yields a single row. The 0 initial value covers an empty cursor.
     */
    public static int countUnread()
    {
        SQLiteDatabase db = getDatabase();
        Cursor c = db.rawQuery("SELECT COUNT(*) FROM notification WHERE is_read=? ", new String[]
        {
            String.valueOf(0)
        });
        int unread = 0;
        if(c.getCount() != 0 & c.moveToFirst())
            unread = c.getInt(0);
        c.close();
        return unread;
    }

    /**
     * Counts every row in catalog 103, read or unread.
     */
    public static int countCatalog103()
    {
        SQLiteDatabase db = getDatabase();
        Cursor c = db.rawQuery("SELECT COUNT(*) FROM notification WHERE catalog=? ", new String[]
        {
            String.valueOf(103)
        });
        int catalog = 0;
        if(c.getCount() != 0 & c.moveToFirst())
            catalog = c.getInt(0);
        c.close();
        return catalog;
    }

    /**
     * Same pattern as countUnread, narrowed to a single catalog.
     */
    public static int countUnreadInCatalog(int catalog)
    {
        SQLiteDatabase db = getDatabase();
        Cursor c = db.rawQuery("SELECT COUNT(*) FROM notification WHERE is_read=? AND catalog=? ", new String[]
        {
            String.valueOf(0), String.valueOf(catalog)
        });
        int unread = 0;
        if(c.getCount() != 0 & c.moveToFirst())
            unread = c.getInt(0);
        c.close();
        return unread;
    }

    /**
     * Missing keys fall back to 0 or "". The JSON time is in seconds and is multiplied by 1000, so
     * 1500 becomes 1500000 ms. An absent time uses the current time truncated to whole seconds. If
     * content is not valid JSON, the constructor throws before any setter runs and this object
     * keeps its previous fields. rowId is not touched.
     */
    public void fillFromJson(String content)
    {
        try
        {
            JSONObject obj = new JSONObject(content);
            // more_value holds a JSON object with exactly these four string keys, each empty when
            // the source lacks it.
            JSONObject more = new JSONObject();
            setCatalog(obj.optInt("catalog", 0));
            setTitle(obj.optString("title", ""));
            setDetails(obj.optString("details", ""));
            setBrief(obj.optString("brief", ""));
            setMore(obj.optString("more", ""));
            setTime(1000L * obj.optLong("time", System.currentTimeMillis() / 1000L));
            setReadState(0);
            more.put("url", obj.optString("url", ""));
            more.put("page", obj.optString("page", ""));
            more.put("space_kid", obj.optString("space_kid", ""));
            more.put("space_nickname", obj.optString("space_nickname", ""));
            setMoreValue(more.toString());
        }
        catch(JSONException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Rows come newest first by the time column. The loop returns when moveToNext fails, and a row
     * that fromCursor cannot map is added as null.
     */
    public static List<NotificationModel> listByCatalog(int catalog)
    {
        List l = new ArrayList();
        SQLiteDatabase db = getDatabase();
        Cursor c = db.query("notification", DEFAULT_COLUMNS, "catalog=?", new String[]
        {
            String.valueOf(catalog)
        }, null, null, "time DESC");
        do
        {
            if(!c.moveToNext())
            {
                c.close();
                LogUtils.logDebug(TAG, (new StringBuilder()).append("list count = ").append(l.size()).append("---").append(l).toString());
                return l;
            }
            l.add(fromCursor(c));
        } while(true);
    }

    public static List<NotificationModel> listByCatalogPage(int catalog, int page, int step)
    {
        List l = new ArrayList();
        SQLiteDatabase db = getDatabase();
        // SQLite reads "a,b" as offset a and count b, so page is a row offset, not a page number.
        // For example, page 20 and step 10 skip 20 rows and return up to 10.
        String limits = (new StringBuilder()).append(page).append(",").append(step).toString();
        Cursor c = db.query(
                        "notification", 
                        DEFAULT_COLUMNS, 
                        "catalog=?", 
                        new String[]
        {
                        String.valueOf(catalog)
        }, 
                        null, 
                        null, 
                        "time DESC", 
                        limits
                    );
        do
        {
            if(!c.moveToNext())
            {
                c.close();
                LogUtils.logDebug(TAG, (new StringBuilder()).append("list count = ").append(l.size()).append("---").append(l).toString());
                return l;
            }
            l.add(fromCursor(c));
        } while(true);
    }

    /**
     * Orders by _id, so "latest" means the last inserted row, which can differ from the newest
     * time. Returns null when the catalog is empty.
     */
    public static NotificationModel findLatestByCatalog(int catalog)
    {
        SQLiteDatabase db = getDatabase();
        Cursor c = db.query(
                        "notification", 
                        DEFAULT_COLUMNS, 
                        "catalog=?", 
                        new String[]{
                        String.valueOf(catalog)
        }, 
                        null, 
                        null, 
                        "_id DESC", 
                        " 1"
                        );
        NotificationModel note = null;
        if(c.getCount() != 0 & c.moveToFirst())
            note = fromCursor(c);
        c.close();
        return note;
    }

    /**
     * Only rows with time strictly greater than the argument qualify. Among them, the one with the
     * highest _id is returned, or null.
     */
    public static NotificationModel findLatestAfter(long time)
    {
        SQLiteDatabase db = getDatabase();
        Cursor c = db.query(
                        "notification", 
                        DEFAULT_COLUMNS, 
                        "time>?", 
                        new String[]{
                        String.valueOf(time)
        }, 
                        null,
                        null, 
                        "_id DESC", 
                        " 1"
                    );
        NotificationModel note = null;
        if(c.getCount() != 0 & c.moveToFirst())
            note = fromCursor(c);
        c.close();
        return note;
    }

    /**
     * Reads the cursor's current row without moving it. Any exception during creation or reading
     * makes the result null.
     */
    public static NotificationModel fromCursor(Cursor c)
    {
        NotificationModel note = null;

        try
        {
            note = NotificationModel.class.newInstance();
            note.setRowId(Long.valueOf(c.getLong(c.getColumnIndex("_id"))));
            note.setCatalog(c.getInt(c.getColumnIndex("catalog")));
            note.setTitle(c.getString(c.getColumnIndex("title")));
            note.setBrief(c.getString(c.getColumnIndex("brief")));
            note.setDetails(c.getString(c.getColumnIndex("details")));
            note.setMore(c.getString(c.getColumnIndex("more")));
            note.setMoreValue(c.getString(c.getColumnIndex("more_value")));
            note.setTime(c.getLong(c.getColumnIndex("time")));
            note.setReadState(c.getInt(c.getColumnIndex("is_read")));
        }
        catch(Exception e)
        {
            note = null;
        }

        return note;
    }

    /**
     * Returns null when no row has this id.
     */
    public static NotificationModel findById(long id)
    {
        SQLiteDatabase db = getDatabase();
        Cursor c = db.query(
                        "notification", 
                        DEFAULT_COLUMNS, 
                        "_id=?", 
                        new String[]{
                        String.valueOf(id)
                        }, 
                        null, 
                        null, 
                        null
                    );
        NotificationModel note = null;
        if(c.getCount() != 0 && c.moveToFirst())
            note = fromCursor(c);
        c.close();
        return note;
    }

}
