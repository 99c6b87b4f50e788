/*
 * Static access to the "chat" table through DatabaseManager's shared database, converting between
 * rows and Chat objects. save inserts a new chat and writes the generated row id back into it, or
 * delegates to update once the id is set. Status is stored as its enum ordinal and turned back
 * into the enum in fromCursor, so listByStatus and countUnreadBadge filter on those ordinals.
 * Lookups return the last matching row, or null when none matches.
 */
package com.melvolix.poppy.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.melvolix.poppy.lib.DatabaseManager;
import com.melvolix.poppy.lib.LogUtils;

import java.util.ArrayList;
import java.util.Date;

public class ChatModel extends DatabaseManager {

  private static final String TABLE = "chat";

  /**
   * Projection for the queries; signature and gender are neither written nor read by this class.
   */
  private static final String[] columns = {
      "_id",
      "kid",
      "mid",
      "nickname",
      "avatar",
      "relation",
      "badge",
      "status",
      "update_time"
  };

  public static void save(Chat chat) {
    // A non-zero id means the row already exists. The insert below returns the new row id, or -1
    // if it fails, and that value is stored on the chat either way.
    if (chat.getId() != 0) {
      update(chat);
      return;
    }
    SQLiteDatabase db = getDatabase();
    ContentValues values = new ContentValues();
    values.put("kid", chat.getKid());
    values.put("mid", chat.getMid());
    values.put("nickname", chat.getNickname());
    values.put("avatar", chat.getAvatar());
    values.put("relation", chat.getRelation());
    values.put("badge", chat.getBadge());
    // getStatus must be set before saving; a null status throws NullPointerException here.
    values.put("status", chat.getStatus().ordinal());
    // On insert the row gets the current time rather than the chat's own updateTime, and the Chat
    // object's updateTime is left as it was.
    values.put("update_time", (new Date()).getTime());
    long id = db.insert(TABLE, null, values);
    chat.setId(id);
    LogUtils.logDebug("ChatModel", "create chat succses");
  }

  public static void update(Chat chat) {
    LogUtils.logDebug("ChatModel", "update chat of id:" + chat.getId());
    SQLiteDatabase db = getDatabase();
    ContentValues values = new ContentValues();
    values.put("kid", chat.getKid());
    values.put("mid", chat.getMid());
    values.put("nickname", chat.getNickname());
    values.put("avatar", chat.getAvatar());
    values.put("relation", chat.getRelation());
    values.put("badge", chat.getBadge());
    values.put("status", chat.getStatus().ordinal());
    // Unlike insert, update writes the caller's updateTime, so the caller decides how the chat
    // sorts in listByStatus.
    values.put("update_time", chat.getUpdateTime());
    db.update(TABLE, values, "_id=?", new String[]{String.valueOf(chat.getId())});
  }

  public static void updateByKid(String kid, String nickname, String avatar, int relation) {
        SQLiteDatabase db = getDatabase();
        ContentValues values = new ContentValues();
        values.put("nickname",nickname);
        values.put("avatar",avatar);
        values.put("relation",relation);
        // Updates every row with this kid in a single statement; chats with no matching kid are
        // left untouched.
        db.update(TABLE, values, "kid=?", new String[]{kid});
  }

  public static void deleteById(long chatId) {
    LogUtils.logDebug("ChatModel", "delete chat of id:" + chatId);
    getDatabase().delete(TABLE, "_id=?", new String[]{String.valueOf(chatId)});
  }

  public static void delete(Chat chat) {
    deleteById(chat.getId());
  }

  public static ArrayList<Chat> listByStatus(Chat.ChatStatus status) {
    ArrayList<Chat> chats = new ArrayList<Chat>();
    SQLiteDatabase db = getDatabase();
    // The ordinal goes straight into the where clause; for example, READY gives "status=1". Newest
    // chats come first.
    String where = "status=" + status.ordinal();
    Cursor cursor = db.query(TABLE, columns, where, null, null, null, "update_time DESC");
    boolean result = cursor.moveToFirst();
    while (result) {
      Chat chat = fromCursor(cursor);
      chats.add(chat);
      result = cursor.moveToNext();
    }
    cursor.close();
    return chats;
  }

  public static Chat findByKid(String kid) {
    SQLiteDatabase db = getDatabase();
    Chat chat = null;
    Cursor cursor = db.query(TABLE, columns, "kid=?", new String[]{kid}, null, null, null);
    boolean result = cursor.moveToFirst();
    // The last matching row wins; the result is null when no row has this kid.
    while (result) {
      chat = fromCursor(cursor);
      result = cursor.moveToNext();
    }
    cursor.close();
    return chat;
  }

  public static int countUnreadBadge() {
    SQLiteDatabase db = getDatabase();
    // Adds up the badge counts of READY chats only; NEW chats do not count toward the unread
    // total.
    Cursor cursor = db.rawQuery("SELECT SUM(" + "badge" + ") FROM chat WHERE status=?",
        new String[]{String.valueOf(Chat.ChatStatus.READY.ordinal())});
    cursor.moveToFirst();
    int sum = cursor.getInt(0);
    cursor.close();
    return sum;
  }


  public static void deleteAll() {
    LogUtils.logDebug("ChatModel", "delete all");
    getDatabase().delete(TABLE, null, null);
  }

  /** Convert cursor to chat object
   *
   * @param cursor    curosr data
   * @return          chat object
   */
  public static Chat fromCursor(Cursor cursor) {
    Chat chat = new Chat();
    chat.setId(cursor.getLong(cursor.getColumnIndex("_id")));
    chat.setKid(cursor.getString(cursor.getColumnIndex("kid")));
    chat.setNickname(cursor.getString(cursor.getColumnIndex("nickname")));
    chat.setAvatar(cursor.getString(cursor.getColumnIndex("avatar")));
    chat.setBadge(cursor.getInt(cursor.getColumnIndex("badge")));
    chat.setMid(cursor.getInt(cursor.getColumnIndex("mid")));
    chat.setRelation(cursor.getInt(cursor.getColumnIndex("relation")));
    int statusIndex = cursor.getInt(cursor.getColumnIndex("status"));
    // Turns the stored ordinal back into the enum; the constant order must match what save and
    // update wrote.
    Chat.ChatStatus chatStatus = Chat.ChatStatus.values()[statusIndex];
    chat.setStatus(chatStatus);
    // Going through setUpdateTime also syncs the Timestamp base value.
    chat.setUpdateTime(cursor.getLong(cursor.getColumnIndex("update_time")));
    return chat;
  }


  /**
   * Used only through static methods, so no Context is passed to the base class.
   */
  protected ChatModel() {
    super(null);
  }

}
