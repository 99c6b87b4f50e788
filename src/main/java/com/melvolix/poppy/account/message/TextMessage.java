/*
 * Holds a text message with its content, a valid time and anonymity flags. toJson writes them into
 * a "message" envelope whose body type is "text". fromJson and restore read the same body keys,
 * and restore also sets the message id. A missing "valid_time" falls back to 10 in both. Missing
 * content becomes "" and a missing anonymity flag becomes false.
 */
package com.melvolix.poppy.account.message;

import android.content.Context;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class TextMessage extends BaseMessage {

	private String text;
	/**
	 * Starts at 10, the same fallback used when "valid_time" is absent.
	 */
	private int validTime = 10;

	public TextMessage() {
		super(null);
		setType(MessageType.TEXT);
	}

	public TextMessage(Context context) {
		super(context);
		setType(MessageType.TEXT);
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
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

	@Override
	public String toJson() {
		JSONObject result = new JSONObject();
		JSONObject body = new JSONObject();
		try {
			body.put("content", getText());
			body.put("valid_time", getValidTime());
			body.put("anonymous", isAnonymous() ? 1 : 0);
			body.put("reply_anonymous", isReplyAnonymous() ? 1 : 0);
			body.put("type", "text");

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

	/**
	 * Example: {"content":"hi"} gives text "hi", validTime 10 and both flags false, and the id
	 * comes from the argument.
	 */
	public void restore(String content, String id) {
		try {
			JSONObject json = new JSONObject(content);
			String body = json.optString("content");
			int type = json.optInt("valid_time", 10);
			boolean anonymous = json.optInt("anonymous") == 1;

			setAnonymous(anonymous);

			setReplyAnonymous(json.optInt("reply_anonymous", 0) == 1);
			setText(body);
			typeToClass(type);
			setMessageId(id);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void fromJson(String jsonString) {
		try {
			JSONObject json = new JSONObject(jsonString);
			String body = json.optString("content");
			int type = json.optInt("valid_time", 10);
			boolean anonymous = json.optInt("anonymous") == 1;

			setAnonymous(anonymous);
			setReplyAnonymous(json.optInt("reply_anonymous", 0) == 1);
			setText(body);
			typeToClass(type);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
