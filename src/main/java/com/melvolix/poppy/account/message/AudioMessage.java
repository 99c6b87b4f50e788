/*
 * Represents a voice message whose body holds an audio id, a length, optional text content and the
 * two anonymity flags. toJson builds the outgoing envelope with those fields nested under "body".
 * getBody builds the flat object that BaseMessage.save and update store in the body column.
 * fromJson, parseJson and parseJsonWithMessageId all read that flat shape, so they accept a stored
 * body or the inner "body" of an envelope, never the envelope itself. audioUrl lives only in
 * memory, and duration is rebuilt from length on every parse.
 */
package com.melvolix.poppy.account.message;

import android.content.Context;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class AudioMessage extends BaseMessage {
    /**
     * Starts as "1" until something sets it; every parser overwrites it, even when the JSON has no
     * id key.
     */
    private String audioId = "1";
    private int length;
    private int duration; // 时间
    private String audioUrl;
    private String content;

    public AudioMessage(Context context) {
        super(context);
        setType(MessageType.AUDIO);
    }

    public AudioMessage() {
        super(null);
        setType(MessageType.AUDIO);
    }

    public int getLength() {
        return length;
    }

    // 同时将时长设为该长度
    public void setLength(int length) {
        this.length = length;
        this.duration = length;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        // setLength overwrites duration, so call this after setLength when the two must differ.
        this.duration = duration;
    }

    public String getAudioId() {
        return audioId;
    }

    public void setAudioId(String audioId) {
        this.audioId = audioId;
    }


    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getAudioUrl() {
		return audioUrl;
	}

	public void setAudioUrl(String audioUrl) {
		this.audioUrl = audioUrl;
	}

	@Override
    public String toJson() {
        // Envelope fields stay at the top level and the audio fields go into a nested object under
        // "body". The time field is in whole seconds: milliseconds divided by 1000.
        JSONObject message = new JSONObject();
        JSONObject body = new JSONObject();
        try {
            body.put("id", this.getAudioId());
            body.put("length", this.getLength());
            // Booleans are written as 1 or 0, and the parsers treat only 1 as true.
            body.put("anonymous", this.isAnonymous() ? 1 : 0);
            body.put("reply_anonymous", this.isReplyAnonymous() ? 1 : 0);
            body.put("content", this.getContent());
            body.put("type", "audio");

            message.put("id", this.getMessageId());
            message.put("time", new Date().getTime() / 1000);
            message.put("type", "message");
            message.put("v", 1);
            message.put("body", body);
        } catch (JSONException ex) {
            // A JSONException is only printed, so the method can still return a partly filled
            // envelope.
            ex.printStackTrace();
        }
        return message.toString();
    }

    @Override
    public void fromJson(String json) {
        try {
            JSONObject message = new JSONObject(json);
            // optString and optInt fall back to defaults for missing keys, so a payload without
            // length leaves both length and duration at 0.
            String id = message.optString("id");
            int length = message.optInt("length");

            this.setAudioId(id);
            this.setLength(length);
            this.setContent(message.optString("content"));
            this.setAnonymous(message.optInt("anonymous") == 1 ? true : false);
            // reply_anonymous defaults to 0, so payloads without the key come out as not
            // reply-anonymous.
            this.setReplyAnonymous(message.optInt("reply_anonymous", 0) == 1 ? true : false);
        } catch (JSONException ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Parses the same fields as fromJson, but takes the message id from the caller because the
     * flat body JSON carries none.
     */
    public void parseJsonWithMessageId(String json, String messageId) {
        try {
            JSONObject message = new JSONObject(json);
            String id = message.optString("id");
            int length = message.optInt("length");

            this.setAudioId(id);
            this.setLength(length);
            this.setMessageId(messageId);
            this.setContent(message.optString("content"));
            this.setAnonymous(message.optInt("anonymous") == 1 ? true : false);
            this.setReplyAnonymous(message.optInt("reply_anonymous", 0) == 1 ? true : false);
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public String getBody() {
        // Stored form: the same keys as the envelope body except "type". It reads the anonymous
        // field directly instead of through isAnonymous.
        JSONObject object = new JSONObject();

        try {
            object.put("id", this.getAudioId());
            object.put("content", this.getContent());
            object.put("length", this.getLength());
            object.put("anonymous", this.anonymous ? 1 : 0);
            object.put("reply_anonymous", this.isReplyAnonymous() ? 1 : 0);
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        return object.toString();
    }

    /**
     * Catches any Exception, not just JSONException, so a bad stored body leaves the defaults in
     * place instead of propagating into BaseMessage.fromCursor.
     */
    @Override
    public void parseJson(String json) {
        try {
            JSONObject obj = new JSONObject(json);
            this.setAnonymous(obj.optInt("anonymous") == 1 ? true : false);
            this.setReplyAnonymous(obj.optInt("reply_anonymous", 0) == 1 ? true : false);
            this.setAudioId(obj.optString("id"));
            this.setContent(obj.optString("content"));
            this.setLength(obj.optInt("length"));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
