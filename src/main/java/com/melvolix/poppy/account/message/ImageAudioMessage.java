/*
 * Extends the image message with an audio part, keeping audioData and audioUrl next to the
 * inherited image fields. Two JSON shapes coexist. toJson and fromJson use the wire keys "id" and
 * "valid_time" and carry no media. getBody and parseJson use the stored keys "oid" and
 * "validTime", and getBody also embeds the image and audio data. So a stored body must be read
 * with parseJson and a wire body with fromJson, or the id and valid time are lost.
 */
package com.melvolix.poppy.account.message;

import android.content.Context;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class ImageAudioMessage extends ImageMessage {
    protected String audioData;
    protected String audioUrl;

    public ImageAudioMessage(Context context) {
        super(context);
        // Assigned after the super call, so this type overrides any type set there.
        type = MessageType.IMAGE_AUDIO;
    }

    public ImageAudioMessage() {
        super(null);
        type = MessageType.IMAGE_AUDIO;
    }

    public String getAudioData() {
        return audioData;
    }

    public void setAudioData(String audioData) {
        this.audioData = audioData;
    }

    public String getAudioUrl() {
        return audioUrl;
    }

    public void setAudioUrl(String audioUrl) {
        this.audioUrl = audioUrl;
    }

    @Override
    protected void parseBody(String body) {
        try {
            // Reads only the two media payloads; a parse error is printed and leaves both fields
            // as they were.
            JSONObject obj = new JSONObject(body);
            this.setImageData(obj.optString("imageData"));
            this.setAudioData(obj.optString("audioData"));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void clearImageData() {
        // Also drops audioData, so one call clears both media parts.
        super.clearImageData();
        this.setAudioData((String) null);
    }

    @Override
    public String toJson() {
        JSONObject message = new JSONObject();
        JSONObject body = new JSONObject();
        try {
            // The wire body carries the oid under "id" and no image or audio data.
            body.put("id", this.getOid());
            body.put("anonymous", this.isAnonymous() ? 1 : 0);
            body.put("reply_anonymous", this.isReplyAnonymous() ? 1 : 0);
            body.put("valid_time", this.getValidTime());
            body.put("type", "image_audio");
            body.put("source", this.getSource());

            message.put("id", this.getMessageId());
            message.put("time", new Date().getTime() / 1000);
            message.put("type", "message");
            message.put("v", 1);
            message.put("body", body);
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        return message.toString();
    }

    @Override
    public void fromJson(String json) {
        try {
            JSONObject message = new JSONObject(json);
            boolean anonymous = message.optInt("anonymous") == 1 ? true : false;
            String oid = message.optString("id");
            int validTime = message.optInt("valid_time");
            int source = message.optInt("source");
            this.typeToClass(validTime);

            this.setOid(oid);
            this.setAnonymous(anonymous);
            this.setSource(source);
            this.setReplyAnonymous(message.optInt("reply_anonymous", 0) == 1 ? true : false);
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public String getBody() {
        JSONObject body = new JSONObject();
        try {
            // loadBody is called with localId before any field is read, so the row id must be set
            // for it to use the right row.
            this.loadBody(localId);

            body.put("oid", this.getOid());
            body.put("anonymous", this.anonymous ? 1 : 0);
            body.put("reply_anonymous", this.isReplyAnonymous() ? 1 : 0);
            body.put("imageData", this.getImageData());
            body.put("audioData", this.getAudioData());
            body.put("validTime", this.getValidTime());
            body.put("source", this.getSource());
            // Runs after the values are copied into the JSON, so image and audio data are cleared
            // from this object once the body string is built.
            this.clearImageData();
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        return body.toString();
    }

    @Override
    public void parseJson(String json) {
        try {
            JSONObject obj = new JSONObject(json);
            boolean anonymous = obj.optInt("anonymous") == 1 ? true : false;
            // The stored keys "oid" and "validTime" differ from the wire keys read in fromJson.
            String oid = obj.optString("oid");
            int validTime = obj.optInt("validTime");
            int source = obj.optInt("source");
            this.typeToClass(validTime);

            this.setOid(oid);
            this.setAnonymous(anonymous);
            this.setSource(source);
            this.setReplyAnonymous(obj.optInt("reply_anonymous", 0) == 1 ? true : false);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
