/*
 * Abstract base for chat messages that is also their data-access layer over a SQLite table named
 * message. Subclasses supply toJson and fromJson for the wire format and may override getBody and
 * parseJson for the stored body column. save and update write the shared columns plus getBody, and
 * fromCursor rebuilds the right subclass from the stored type ordinal, then calls its parseJson on
 * the body. Status and type are stored as enum ordinals, so reordering MessageStatus, MessageType
 * or the class array in typeToClass changes how existing rows decode. save and update announce
 * each change with a broadcast carrying the sender kid and the row id.
 */
package com.melvolix.poppy.account.message;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.melvolix.poppy.lib.DatabaseManager;
import com.melvolix.poppy.lib.LogUtils;
import com.melvolix.poppy.lib.MApplication;
import com.melvolix.poppy.manager.ChatManager;
import com.melvolix.poppy.model.UserInfo;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseMessage extends DatabaseManager {
    /**
     * Order matters: several methods address columns as COLUMNS[n] instead of by name, e.g. 5 for
     * type, 6 for body and 7 for is_time_visible.
     */
    private static final String[] COLUMNS = new String[]{
            "_id",
            "message_id",
            "sender",
            "receiver",
            "status",
            "type",
            "body",
            "is_time_visible",
            "create_time",
            "update_time",
            "view_count",
            "captured_count"
    };
    /**
     * Row _id from SQLite, set by save and fromCursor; update uses it to find its row.
     */
    protected long localId;
    protected String messageId;
    protected String sender;
    protected String receiver;
    protected MessageType type;
    protected MessageStatus status;
    protected long createTime;
    protected long updateTime;
    /**
     * Set only by loadMessages for display grouping. It is never read back from the database, and
     * save and update always write false.
     */
    protected boolean timeVisible;
    protected boolean anonymous = false;
    protected boolean replyAnonymous = false;
    protected long viewCount;
    protected long capturedCount;

    /**
     * **********************************/
    /****
     * get/set
     *********************************/
    public BaseMessage() {
        super(null);
    }

    public BaseMessage(Context context) {
        super(context);
    }

    public long getId() {
        return localId;
    }

    public void setId(long id) {
        this.localId = id;
    }

    public String getSender() {
        return sender;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    /**
     * With drop_temp_id true, a receiver starting with "#" is passed through
     * ChatManager.stripTempKid; otherwise it is returned unchanged. With drop_temp_id true,
     * receiver must not be null.
     */
    public String getReceiver(boolean drop_temp_id) {
        if (drop_temp_id && receiver.startsWith("#"))
            return ChatManager.stripTempKid(receiver);
        return receiver;
    }

    public void setReceiver(String receiver) {
        this.receiver = receiver;
    }

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public MessageType getType() {
        return type;
    }

    public void setType(MessageType type) {
        this.type = type;
    }

    public MessageStatus getStatus() {
        return status;
    }

    public void setStatus(MessageStatus status) {
        this.status = status;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public boolean isTimeVisible() {
        return timeVisible;
    }

    public void setTimeVisible(boolean timeVisible) {
        this.timeVisible = timeVisible;
    }

    public long getViewCount() {
        return viewCount;
    }

    public void setViewCount(long viewCount) {
        this.viewCount = viewCount;
    }

    public long getCapturedCount() {
        return capturedCount;
    }

    public void setCapturedCount(long capturedCount) {
        this.capturedCount = capturedCount;
    }

    public boolean isAnonymous() {
        return anonymous;
    }

    public void setAnonymous(boolean isAnonymous) {
        this.anonymous = isAnonymous;
    }

    public void setReplyAnonymous(boolean isReplyAnonymous) {
        this.replyAnonymous = isReplyAnonymous;
    }

    public boolean isReplyAnonymous() {
        return this.replyAnonymous;
    }

    /**
     * Default stored body is the JSON text of the "body" object inside toJson's envelope, since
     * optString on an object value returns its text. Returns an empty string if the envelope fails
     * to parse.
     */
    public String getBody() {
        JSONObject message = null;
        String body = "";
        try {
            message = new JSONObject(this.toJson());
            body = message.optString("body");
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        return body;
    }

    /**
     * By default a stored body is read with the wire-format parser; subclasses whose stored keys
     * differ override this.
     */
    public void parseJson(String json) {
        this.fromJson(json);
    }

    /**
     * ***** 抽象方法*************
     */
    public abstract String toJson();

    public abstract void fromJson(String json);

    /**
     * Builds "1" + (current milliseconds mod 100000000) + "_" + senderId, with no zero padding.
     * E.g. 123456789012 ms and sender 42 give "156789012_42". Two calls in the same millisecond
     * for one sender give the same id.
     */
    public static String generateMessageId(String senderId) {
        return "1" + new Date().getTime() % 100000000 + "_" + senderId;
    }

    /**
     * ********************************************
     * important data methods
     * *******************************************
     */
    public void save() {
    	LogUtils.logDebug("BaseMessage", "start save");
        
    	// For an anonymous message not sent by the current user, the sender is replaced with
    	// ChatManager.createTempKid(sender) before anything is written. The broadcast below
    	// therefore also carries the replaced kid.
    	UserInfo user = UserInfo.getInstance(getContext());
        if (anonymous && !(user.kid.equals(this.getSender())) ) {
            this.setSender(ChatManager.createTempKid(this.getSender()));
        }

        // getBody runs before the insert, so any subclass work it does, such as loading or
        // clearing media, happens before the row exists.
        String body = this.getBody();
        SQLiteDatabase db = getDatabase();
        ContentValues values = new ContentValues();
        LogUtils.logDebug("BaseMessage", "messageId==" + getMessageId());
        values.put("message_id", this.getMessageId());
        values.put("sender", this.getSender());
        values.put("receiver", this.getReceiver(false));
        // Status and type must be set before saving, because their ordinals are stored and a null
        // value throws here.
        values.put("status", this.getStatus().ordinal());
        values.put("type", this.getType().ordinal());
        values.put("body", body);
        // is_time_visible is always stored as false; loadMessages recomputes the flag on every
        // read.
        values.put(COLUMNS[7], false);
        values.put("create_time", this.getCreateTime());
        values.put("update_time", this.getUpdateTime());
        values.put(COLUMNS[10], this.getViewCount());
        values.put(COLUMNS[11], this.getCapturedCount());
        
        LogUtils.logDebug("BaseMessage", "save before insert");
        
        // insert returns the new _id, or -1 on error. That value is stored in localId and sent in
        // the broadcast as is.
        long id = db.insert("message", null, values);
        LogUtils.logDebug("BaseMessage", "create Message success, id:" + id);
        this.setId(id);

        // 广播
        Intent intent = new Intent("com.melvolix.poppy.NEW_MESSAGE_ACTION");
        intent.putExtra("kid", this.getSender());
        intent.putExtra("id", id);
        getContext().sendBroadcast(intent);

    }

    public void update() {
        SQLiteDatabase db = getDatabase();
        ContentValues values = new ContentValues();
        values.put(COLUMNS[1], this.getMessageId());
        values.put("sender", this.getSender());
        values.put("receiver", this.getReceiver(false));
        values.put("status", this.getStatus().ordinal());
        values.put("type", this.getType().ordinal());
        values.put("body", this.getBody());
        values.put(COLUMNS[7], false);
        values.put(COLUMNS[8], this.getCreateTime());
        values.put(COLUMNS[9], this.getUpdateTime());
        values.put(COLUMNS[10], this.getViewCount());
        values.put(COLUMNS[11], this.getCapturedCount());

        // Matches on localId, so the message must have come from save or fromCursor. Every column,
        // including body, is rewritten.
        db.update("message", values, "_id=?", new String[]{String.valueOf(this.getId())});

        Intent intent = new Intent("com.melvolix.poppy.UPDATE_MESSAGE_ACTION");
        intent.putExtra("kid", this.getSender());
        intent.putExtra("id", this.getId());
        getContext().sendBroadcast(intent);
    }

    /**
     * Moves every row with oldStatus to newStatus in one statement, across all conversations.
     */
    public static void changeStatus(MessageStatus oldStatus, MessageStatus newStatus) {
        SQLiteDatabase db = getDatabase();

        ContentValues values = new ContentValues();
        values.put("status", newStatus.ordinal());
        db.update("message", values, "status=?", new String[]{String.valueOf(oldStatus.ordinal())});
    }

    public static void deleteConversation(String kid, String selfKid) {
        LogUtils.logDebug("BaseMessage", "delete Message of kid:" + kid);
        SQLiteDatabase db = getDatabase();
        // For the user's own conversation, only rows where both sender and receiver are the kid
        // are deleted. The OR form would remove every message the user ever sent or received.
        if (kid.equals(selfKid))
            db.delete("message", "sender=? AND receiver=?", new String[]{kid, kid});
        else
            db.delete("message", "sender=? OR receiver=?", new String[]{kid, kid});
    }

    public static void deleteAll() {
        LogUtils.logDebug("BaseMessage", "delete all messages");
        SQLiteDatabase db = getDatabase();
        db.delete("message", null, null);
    }

    public static int deleteOverdue(String selfKid) {
        LogUtils.logDebug("BaseMessage", "delete overdue messages");
        SQLiteDatabase db = getDatabase();

        // 非未读且3天前的消息
        long edge = new Date().getTime() - 259200 * 1000;
        // edge is now minus 259200 * 1000 = 259,200,000 ms, i.e. three days, which fits in an int.
        // Rows older than edge are deleted unless unread, only where the user is sender or
        // receiver, and the deleted count is returned. create_time must therefore be in
        // milliseconds.
        return db.delete("message", "create_time<? AND status<>? AND (sender=? OR receiver=?) ", new String[]{String.valueOf(edge), String.valueOf(MessageStatus.UN_READ.ordinal()), selfKid, selfKid});
    }

    public static int countUnread(String senderId) {
        SQLiteDatabase db = getDatabase();

        // COUNT(*) yields a single row, so the loop reads the count once.
        Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM message WHERE sender=? AND status=? ", new String[]{senderId, MessageStatus.UN_READ.ordinal() + ""});
        int count = 0;
        for (boolean hasNext = cursor.moveToFirst(); hasNext; hasNext = cursor.moveToNext()) {
            count = cursor.getInt(0);
        }
        cursor.close();
        return count;
    }

    public static ArrayList<BaseMessage> loadMessages(String kid, int from) {
        ArrayList<BaseMessage> messages = new ArrayList<>();

        SQLiteDatabase db = getDatabase();
        // The LIMIT "from,12" skips `from` rows of the newest-first order and returns at most 12.
        // So from is an offset counted in messages: 0 for the latest page, 12 for the next.
        Cursor cursor = db.query("message", COLUMNS, "receiver=? OR sender=?", new String[]{kid, kid}, null, null, "create_time DESC", from + ",12");
        boolean hasNext = cursor.moveToFirst();
        while (hasNext) {
            BaseMessage msg = BaseMessage.fromCursor(cursor);
            if (msg != null) {
                // messages.get(0) is the previously read, newer message. It shows its time only
                // when it is more than 60000 ms after the current, older one. E.g. create times
                // 200000 then 100000 give a gap of 100000, so the newer one shows its time.
                if (messages.size() > 0) {
                    BaseMessage temp = messages.get(0);
                    if (temp.getCreateTime() - msg.getCreateTime() > 60000) // 大于1分钟
                        temp.timeVisible = true;
                    else
                        temp.timeVisible = false;
                }
                hasNext = cursor.moveToNext();
                // The oldest row on the page always shows its time.
                if (!hasNext)
                    msg.timeVisible = true;
                // Inserting at index 0 reverses the descending query, so the returned list runs
                // from oldest to newest.
                messages.add(0, msg);
            }
        }
        cursor.close();
        return messages;
    }

    public static ArrayList<BaseMessage> loadByStatus(MessageStatus status) {
        ArrayList<BaseMessage> messages = new ArrayList<>();

        SQLiteDatabase db = getDatabase();
        // The query is ascending but each item goes in at index 0, so the list comes back newest
        // first.
        Cursor cursor = db.query("message", COLUMNS, "status=?", new String[]{String.valueOf(status.ordinal())}, null, null, "create_time ASC");
        boolean hasNext = cursor.moveToFirst();
        while (hasNext) {
            BaseMessage message = BaseMessage.fromCursor(cursor);
            if (message != null) {
                hasNext = cursor.moveToNext();
                messages.add(0, message);
            }
        }
        cursor.close();

        return messages;
    }

    public static BaseMessage findById(long id) {
        SQLiteDatabase db = getDatabase();
        Cursor cursor = db.query("message", COLUMNS, "_id=?", new String[]{String.valueOf(id)}, null, null, null);
        BaseMessage message = null;
        // _id is unique, so at most one row matches; returns null when none does.
        for (boolean hasNext = cursor.moveToFirst(); hasNext; hasNext = cursor.moveToNext()) {
            message = BaseMessage.fromCursor(cursor);
        }
        cursor.close();
        return message;
    }

    public static BaseMessage findByMessageId(String messageId) {
        SQLiteDatabase db = getDatabase();
        Cursor cursor = db.query("message", COLUMNS, "message_id=?", new String[]{messageId}, null, null, null);
        BaseMessage message = null;
        // If several rows share the message id, the last row read wins; returns null when none
        // matches.
        for (boolean hasNext = cursor.moveToFirst(); hasNext; hasNext = cursor.moveToNext()) {
            message = BaseMessage.fromCursor(cursor);
        }
        cursor.close();
        return message;
    }

    // 按类型序号取对应的消息类
    private static Class<?> typeToClass(int type) {
        // Indexed by the stored type ordinal, which fromCursor also maps through
        // MessageType.values(), so this order must match MessageType's declaration order. An
        // ordinal outside 0..6 throws ArrayIndexOutOfBoundsException, which fromCursor does not
        // catch.
        Class<?>[] classs = new Class<?>[]{
                TextMessage.class,
                ImageMessage.class,
                ImageAudioMessage.class,
                AudioMessage.class,
                UnknownMessage.class,
                NotificationMessage.class,
                VideoMessage.class
        };
        return classs[type];
    }

    public static BaseMessage fromCursor(Cursor cursor) {
        int type = cursor.getInt(cursor.getColumnIndex(COLUMNS[5]));
        Class<?> clazz = BaseMessage.typeToClass(type);
        BaseMessage message = null;
        try {
            // Requires a public no-argument constructor, which creates the message with a null
            // context; the application context is attached at the end.
            message = (BaseMessage) clazz.newInstance();
            String body = cursor.getString(cursor.getColumnIndex(COLUMNS[6]));
            // The body is parsed first and the column values applied afterwards, so columns such
            // as sender and message id override anything parseJson set.
            message.parseJson(body);
            message.setId(cursor.getLong(cursor.getColumnIndex(COLUMNS[0]))); // _id
            message.setCreateTime(cursor.getLong(cursor.getColumnIndex("create_time"))); // create_time
            message.setUpdateTime(cursor.getLong(cursor.getColumnIndex("update_time"))); // update_time
            message.setSender(cursor.getString(cursor.getColumnIndex("sender")));
            message.setReceiver(cursor.getString(cursor.getColumnIndex("receiver")));
            message.setMessageId(cursor.getString(cursor.getColumnIndex("message_id")));

            int status = cursor.getInt(cursor.getColumnIndex("status"));
            MessageStatus enumStatus = MessageStatus.values()[status];
            message.setStatus(enumStatus);

            MessageType enumType = MessageType.values()[type];
            message.setType(enumType);

            message.setViewCount(cursor.getLong(cursor.getColumnIndex("view_count")));
            message.setCapturedCount(cursor.getLong(cursor.getColumnIndex("captured_count")));

            // Replaces the null context from the no-argument constructor, so later calls to
            // getContext, such as the broadcast in update, have one.
            message.setContext(MApplication.getInstance().getApplicationContext());
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        return message;
    }


    @Override
    public String toString() {
        String def1 = "sender:" + this.getSender();
        String def2 = "\nreceiver:" + this.getReceiver(false);
        String def3 = "\ntype:" + this.getType();
        return "======= message ======" + def1 + def2 + def3;
    }
    
}
