/*
 * Holds the metadata of an image message (oid, valid time, source, anonymity flags) and converts
 * it between two JSON shapes. toJson, fromJson and restore use the outgoing message shape with
 * keys "id" and "valid_time". getBody and parseJson use the local body shape with keys "oid" and
 * "validTime". Image data is never kept in the object for long: getBody reads it from the "body"
 * column of the "message" table through loadBody and parseBody, writes it out, then clears it
 * again.
 */
package com.melvolix.poppy.account.message;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class ImageMessage extends BaseMessage {

    /**
     * Written as "id" by toJson and read from "id" by fromJson and restore, but stored under "oid"
     * by getBody and parseJson.
     */
    protected String oid;
    /**
     * Only parseBody fills this, from the stored row; parseJson never reads it, and getBody nulls
     * it again once it has been serialised.
     */
    protected String imageData;
    /**
     * Set only through typeToClass; a missing key makes optInt return 0, so this becomes 0.
     */
    protected int validTime;
    protected int source;

    public ImageMessage(Context context) {
        super(context);
        type = MessageType.IMAGE;
    }

    public ImageMessage() {
        super(null);
        type = MessageType.IMAGE;
    }

    public String getOid() {
        return oid;
    }

    public void setOid(String oid) {
        this.oid = oid;
    }

    public String getImageData() {
        return imageData;
    }

    public void setImageData(String imageData) {
        this.imageData = imageData;
    }

    public int getValidTime() {
        return validTime;
    }

    /**
     * Despite its name, this only stores the valid time.
     */
    public void typeToClass(int validTime) {
        this.validTime = validTime;
    }

    public int getSource() {
        return source;
    }

    public void setSource(int source) {
        this.source = source;
    }

    @Override
    public void save() {
        super.save();
    }

    /**
     * Reads the "body" column of the "message" row whose _id equals id and hands each body to
     * parseBody, so if several rows match, the last one wins. With no match, moveToFirst is false
     * and no field changes.
     */
    public void loadBody(long id) {
        SQLiteDatabase db = getDatabase();
        Cursor c = db.query("message", new String[]{
                "body"
        }, "_id=?", new String[]{
                String.valueOf(id)
        }, null, null, null);
        boolean hasNext = c.moveToFirst();
        while (hasNext) {
            String body = c.getString(c.getColumnIndex("body"));
            parseBody(body);
            hasNext = c.moveToNext();
        }
        // Closed after the loop; a parseBody failure is caught inside parseBody, so this line is
        // still reached.
        c.close();
    }

    /**
     * A body without "imageData" sets the field to "" rather than null, because optString defaults
     * to "". Malformed JSON is printed and leaves the field unchanged.
     */
    protected void parseBody(String body) {
        try {
            JSONObject json = new JSONObject(body);
            setImageData(json.optString("imageData"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Drops the image payload after serialisation; VideoMessage overrides this to clear its video
     * fields as well.
     */
    public void clearImageData() {
        setImageData(null);
    }

    @Override
    public String toJson() {

        JSONObject result = new JSONObject();
        JSONObject body = new JSONObject();
        try {
            body.put("id", getOid());
            body.put("anonymous", isAnonymous() ? 1 : 0);
            body.put("reply_anonymous", isReplyAnonymous() ? 1 : 0);
            body.put("valid_time", getValidTime());
            body.put("type", "image");
            body.put("source", getSource());

            result.put("id", getMessageId());
            // Epoch seconds with the milliseconds truncated, e.g. 1700000000999 ms becomes
            // 1700000000.
            result.put("time", new Date().getTime() / 1000);
            result.put("type", "message");
            result.put("v", 1);
            result.put("body", body);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result.toString();
    }

    @Override
    public void fromJson(String jsonString) {
        try {
            JSONObject json = new JSONObject(jsonString);
            boolean anonymous = json.optInt("anonymous") == 1;
            String oid = json.optString("id");
            int validTime = json.optInt("valid_time");
            int source = json.optInt("source");
            typeToClass(validTime);
            setOid(oid);
            setAnonymous(anonymous);
            setSource(source);

            setReplyAnonymous(json.optInt("reply_anonymous", 0) == 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same reading as fromJson, except that the message id is taken from the id argument instead.
     */
    public void restore(String content, String id) {
        try {
            JSONObject json = new JSONObject(content);
            boolean anonymous = json.optInt("anonymous") == 1;
            setAnonymous(anonymous);
            String oid = json.optString("id");
            int validTime = json.optInt("valid_time");
            int source = json.optInt("source");
            typeToClass(validTime);
            setOid(oid);
            setMessageId(id);
            setSource(source);
            setReplyAnonymous(json.optInt("reply_anonymous", 0) == 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public String getBody() {
        JSONObject result = new JSONObject();
        try {
            // the stored body is loaded only for serialization and released afterwards
            loadBody(localId);
            result.put("oid", getOid());
            result.put("anonymous", anonymous ? 1 : 0);
            result.put("reply_anonymous", isReplyAnonymous() ? 1 : 0);
            result.put("imageData", getImageData());
            result.put("validTime", getValidTime());
            result.put("source", getSource());
            // Runs after every put, so the image payload does not stay on the object once the body
            // string exists.
            clearImageData();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result.toString();
    }

    @Override
    public void parseJson(String jsonString) {
        try {
            JSONObject json = new JSONObject(jsonString);
            boolean anonymous = json.optInt("anonymous") == 1;
            String oid = json.optString("oid");
            int validTime = json.optInt("validTime");
            int source = json.optInt("source");
            typeToClass(validTime);
            setOid(oid);
            setAnonymous(anonymous);
            setSource(source);

            setReplyAnonymous(json.optInt("reply_anonymous", 0) == 1);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
