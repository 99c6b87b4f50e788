/*
 * Persists SquareLetter objects into the SQLite "square_letter" table through static methods on
 * DatabaseManager's shared database. insert writes the new row id back into the letter, update
 * matches rows by that id, insertAll wraps many inserts in one transaction, and deleteAll empties
 * the table. Only some of the letter's fields are stored.
 */
package com.melvolix.poppy.model;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.melvolix.poppy.lib.DatabaseManager;
import com.melvolix.poppy.lib.LogUtils;

import java.util.ArrayList;
import java.util.Iterator;

public class SquareLetterModel extends DatabaseManager
{
    private static final String[] COLUMNS = {
        "_id", 
        "oid", 
        "kid", 
        "nickname", 
        "avatar", 
        "heart", 
        "flower", 
        "mtype", 
        "image_tiny", 
        "has_audio", 
        "is_same_city", 
        "status", 
        "source"
    };

    /**
     * A null where clause removes every row.
     */
    public static void deleteAll()
    {
        LogUtils.logDebug("SLetterModel", "delete all data");
        SQLiteDatabase db = getDatabase();
        db.delete("square_letter", null, null);
    }

    /**
     * Copies the stored subset of fields, so text, index, sequence and the paths are not kept.
     * status and source are saved as ordinals, so both must be non-null. The returned row id, or
     * -1 on failure, is written into letter.id.
     */
    public static void insert(SquareLetter letter)
    {
        SQLiteDatabase db = getDatabase();
        ContentValues cv = new ContentValues();
        cv.put("oid", Long.valueOf(letter.ownerId));
        cv.put("kid", letter.kid);
        cv.put("nickname", letter.nickname);
        cv.put("avatar", letter.avatar);
        cv.put("heart", Integer.valueOf(letter.heartCount));
        cv.put("flower", Integer.valueOf(letter.flowerCount));
        cv.put("mtype", Integer.valueOf(letter.messageType));
        cv.put("image_tiny", letter.imageTiny);
        cv.put("has_audio", Boolean.valueOf(letter.hasAudio));
        cv.put("is_same_city", Boolean.valueOf(letter.sameCity));
        cv.put("status", Integer.valueOf(letter.status.ordinal()));
        cv.put("source", Integer.valueOf(letter.source.ordinal()));
        letter.id = db.insert("square_letter", null, cv);
    }

    /**
     * SQLiteDatabase.insert signals a failed row by returning -1 instead of throwing, so such a
     * row keeps id -1 while the rest of the batch still commits. A null element throws inside
     * insert and triggers the rollback path. An empty list commits an empty transaction.
     */
    public static void insertAll(ArrayList<SquareLetter> lst)
    {
        SQLiteDatabase db = getDatabase();
        // All inserts share one transaction. If any insert throws, the error is only printed, the
        // transaction is not marked successful, and endTransaction rolls back the whole batch.
        // Every letter in the batch then has its id set to -1, as for a failed insert.
        db.beginTransaction();
        try
        {
            for(Iterator<SquareLetter> iterator = lst.iterator(); iterator.hasNext();)
            {
                SquareLetter letter = iterator.next();
                insert(letter);
            }

            db.setTransactionSuccessful();
        }
        catch(Exception e)
        {
            e.printStackTrace();
            for(Iterator<SquareLetter> it = lst.iterator(); it.hasNext();)
            {
                SquareLetter rolledBack = it.next();
                if(rolledBack != null)
                {
                    rolledBack.id = -1;
                }
            }
        }
        finally
        {
            db.endTransaction();
        }
    }

    /**
     * Rewrites every stored column of the row whose _id equals letter.id. Nothing happens when no
     * row matches, and the count of updated rows is discarded.
     */
    public static void update(SquareLetter letter)
    {
        SQLiteDatabase db = getDatabase();
        ContentValues cv = new ContentValues();
        cv.put("oid", Long.valueOf(letter.ownerId));
        cv.put("kid", letter.kid);
        cv.put("nickname", letter.nickname);
        cv.put("avatar", letter.avatar);
        cv.put("heart", Integer.valueOf(letter.heartCount));
        cv.put("flower", Integer.valueOf(letter.flowerCount));
        cv.put("mtype", Integer.valueOf(letter.messageType));
        cv.put("image_tiny", letter.imageTiny);
        cv.put("has_audio", Boolean.valueOf(letter.hasAudio));
        cv.put("is_same_city", Boolean.valueOf(letter.sameCity));
        cv.put("status", Integer.valueOf(letter.status.ordinal()));
        cv.put("source", Integer.valueOf(letter.source.ordinal()));
        db.update("square_letter", cv, "_id=?", new String[]
        {
            String.valueOf(letter.id)
        });
    }

    /**
     * Passes a null context. Every method is static, so no instance is needed.
     */
    protected SquareLetterModel()
    {
        super(null);
    }
}
