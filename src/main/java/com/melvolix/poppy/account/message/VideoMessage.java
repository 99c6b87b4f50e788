/*
 * Extends ImageMessage with a video URL and a local path, and reuses its oid, valid time, source
 * and anonymity flags. The stored body is read by the inherited loadBody, which calls the
 * parseBody override here, so video fields take the place of image data. getBody loads these
 * fields, serialises them and then clears them, just as the image version does with image data.
 * toJson and fromJson keep the image shapes, with the body type "video".
 */
package com.melvolix.poppy.account.message;

import android.content.Context;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoMessage extends ImageMessage {

    /**
     * Filled by parseBody or parseJson and nulled by clearImageData.
     */
    protected String videoUrl = null;

    /**
     * Public, so it can be set directly as well as through setVideoPath.
     */
    public String videoPath = null;

    public VideoMessage() {
        super(null);
        type = MessageType.VIDEO;
    }

    public VideoMessage(Context context) {
        super(context);
        type = MessageType.VIDEO;
    }

    public String getVideoPath() {
        return videoPath;
    }

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    @Override
    protected void parseBody(String body) {
        try {
            JSONObject json = new JSONObject(body);
            String videoUrl = json.optString("videoUrl");
            String videoPath = json.optString("videoPath");
            setVideoUrl(videoUrl);
            setVideoPath(videoPath);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void clearImageData() {
        super.clearImageData();
        setVideoUrl(null);
        setVideoPath(null);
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
            body.put("type", "video");
            body.put("source", getSource());

            result.put("id", getMessageId());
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
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public String getBody() {
        JSONObject result = new JSONObject();
        try {
            loadBody(localId);
            result.put("oid", getOid());
            result.put("anonymous", anonymous ? 1 : 0);
            result.put("reply_anonymous", isReplyAnonymous() ? 1 : 0);
            result.put("videoUrl", getVideoUrl());
            result.put("videoPath", getVideoPath());
            result.put("validTime", getValidTime());
            result.put("source", getSource());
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
            final String videoUrl = json.optString("videoUrl");
            final String localPath = json.optString("videoPath");
            typeToClass(validTime);
            setVideoPath(localPath);
            setOid(oid);
            setVideoUrl(videoUrl);
            setAnonymous(anonymous);
            setSource(source);

            setReplyAnonymous(json.optInt("reply_anonymous", 0) == 1);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
