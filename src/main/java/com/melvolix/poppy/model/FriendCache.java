/*
 * Caches friend records in the "friends" table keyed by _kid, using the database handle and the
 * open/close calls inherited from DatabaseManager. replaceList wipes part or all of the table for
 * a relation type and then re-saves the new list inside one transaction. listByType turns a type
 * name into relation codes (4, 2, 3, 1) and builds FriendInfo objects through fromCursor. save
 * derives a pinyin form of the nickname and stores it beside the other fields.
 */
package com.melvolix.poppy.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.melvolix.poppy.lib.DatabaseManager;
import com.melvolix.poppy.lib.LogUtils;
import com.melvolix.poppy.lib.ScreenUtils;

import java.util.ArrayList;

/**
 *
 *	Store friends infomation into sqlite.
 *	Only keep simple friends information.
 *
 */

public class FriendCache extends DatabaseManager {

    /**
     * Projection for every query here. lastimage_time is selected but fromCursor never reads it,
     * so a loaded FriendInfo keeps lastImageTime at 0.
     */
    private String[] columns = {
            "avatar",
            "_kid",
            "nickname",
            "relation",
            "gender",
            "charm_level",
            "charm_type",
            "pinyin",
            "lastimage_time",
            "is_real_user"
    };

    public FriendCache(Context context) {
        super(context);
    }


    /**
     * @param list         friendInfo list
     * @param relationType friend type; follow clears the table, friend clears the friends
     */
    public void replaceList(ArrayList<FriendInfo> list, String relationType) {
        // The database must be open before the transaction starts, since every delete and save
        // below uses the same handle.
        open();
        database.beginTransaction();
        try {
            // "follow" empties the whole table, "friend" deletes only relation 4 rows, and any
            // other type deletes nothing, so the new list is only merged in.
            if (relationType.equalsIgnoreCase("follow")) clear();
            if (relationType.equalsIgnoreCase("friend")) {
                String whereClause = "relation=? ";
                String[] whereArgs = {String.valueOf(4)};
                database.delete("friends", whereClause, whereArgs);//清除表单
            }
            for (int time = 0; time < list.size(); time++) {
                // save replaces rows by kid, so duplicate kids in the list leave only the last
                // one.
                save(list.get(time));
                close();
            }
            // If any save throws, this is skipped and endTransaction rolls back the deletes as
            // well.
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * @param type can be friend, follow, fans, none
     * @return The arraylist object.
     */
    synchronized public ArrayList<FriendInfo> listByType(String type) {
        ArrayList<FriendInfo> list = new ArrayList<FriendInfo>();
        Cursor cursor = null;
        try {
            // follow matches relations 4 or 2, friend matches 4, fans 3, and none 1; only "none"
            // is sorted, by nickname.
            if (type.equals("follow")) {
                cursor = database.query("friends", columns, "relation=? or relation=?",
                        new String[]{
                                String.valueOf(4),
                                String.valueOf(2)
                        }, null, null, null);
            } else if (type.equals("friend")) {
                cursor = database.query("friends", columns, "relation=?", new String[]{String.valueOf(4)}, null, null, null);
            } else if (type.equals("fans")) {
                cursor = database.query("friends", columns, "relation=?", new String[]{String.valueOf(3)}, null, null, null);
            } else if (type.equals("none")) {
                cursor = database.query("friends", columns, "relation=?", new String[]{String.valueOf(1)}, null, null, "nickname");
            }
            // For an unknown type the cursor stays null, and the resulting NullPointerException is
            // caught below, so the method returns an empty list.
            boolean result = cursor.moveToFirst();
            while (result) {
                FriendInfo friend = fromCursor(cursor);
                list.add(friend);
                result = cursor.moveToNext();
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        close();
        return list;
    }


    /**
     * Delete friend by kid
     *
     * @param kid the kid want to delete
     */
    public void deleteByKid(String kid) {
        open();
        database.delete("friends", "_kid=?", new String[]{String.valueOf(kid)});
        close();
    }

    /**
     * clear friends table
     */
    public void clear() {
        open();
        database.delete("friends", null, null);
        LogUtils.logDebug("contact", "clear friends table");
        close();
    }


    public FriendInfo findByKid(String kid) {
        open();
        FriendInfo friend = null;
        Cursor cursor = null;
        cursor = database.query("friends", columns, "_kid = ?", new String[]{kid}, null, null, null);
        // Only the first matching row is used; the result is null when the kid is not cached.
        if (cursor.moveToFirst()) {
            friend = fromCursor(cursor);
        }
        LogUtils.logDebug("contact", "getFriendByKid friends table");
        cursor.close();
        close();
        return friend;
    }


    /**
     * Convert cursor to FriendInfo
     *
     * @param cursor
     * @return FriendInfo object
     */
    private FriendInfo fromCursor(Cursor cursor) {
        FriendInfo friend = new FriendInfo();
        friend.avatar = cursor.getString(cursor.getColumnIndex("avatar"));
        friend.kid = cursor.getString(cursor.getColumnIndex("_kid"));
        friend.nickname = cursor.getString(cursor.getColumnIndex("nickname"));
        friend.relation = cursor.getInt(cursor.getColumnIndex("relation"));
        friend.gender = cursor.getInt(cursor.getColumnIndex("gender"));
        friend.isRealUser = cursor.getInt(cursor.getColumnIndex("is_real_user"));
        friend.pinyin = cursor.getString(cursor.getColumnIndex("pinyin"));
        friend.charmLevel = cursor.getInt(cursor.getColumnIndex("charm_level"));
        friend.charmType = cursor.getString(cursor.getColumnIndex("charm_type"));
        return friend;
    }

    /**
     * @param friend Save a friends infomation.
     */
    public void save(FriendInfo friend) {
        ContentValues values = new ContentValues();
        values.put("_kid", friend.kid);
        values.put("avatar", friend.avatar);
        values.put("nickname", friend.nickname);
        values.put("relation", friend.relation);
        values.put("gender", friend.gender);
        values.put("charm_level", friend.charmLevel);
        values.put("charm_type", friend.charmType);
        values.put("is_real_user", friend.isRealUser);
        values.put("lastimage_time", friend.lastImageTime);
        // Pinyin is computed from the nickname at save time, so it changes only when the friend is
        // saved again.
        values.put("pinyin", ScreenUtils.toPinyin(friend.nickname));
        // replace drops any row that clashes on a unique column, such as _kid, before inserting
        // the new one.
        database.replace("friends", "_kid", values);
        close();
    }

}
