/*
 * Holds a system notice, which starts out with status SEEN and type NOTIFICATION. It keeps its own
 * copies of the id and sender fields in place of the base ones. toJson wraps the content in a
 * "notification" envelope whose body type is "sys_notice". restore builds the notice from stored
 * JSON and gives it an id from generateMessageId, computed from the value last given to
 * setReceiver. fromJson reads only the content and the anonymous flag.
 */
package com.melvolix.poppy.account.message;

import android.content.Context;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationMessage extends BaseMessage {

	private String content;
	/**
	 * getMessageId and setMessageId are overridden to use this field instead of the base message
	 * id.
	 */
	private String id;
	/**
	 * getSender and setSender read and write this field, so it holds the sender value.
	 */
	private String time;
	/**
	 * Set from the string "type" in restore through setType(String); it is separate from the
	 * MessageType given to the base setType.
	 */
	private String type2;
	/**
	 * Filled by setReceiver; restore passes it to generateMessageId.
	 */
	private String sender2;

	public NotificationMessage(Context context) {
		super(context);
		setStatus(MessageStatus.SEEN);
		setType(MessageType.NOTIFICATION);
	}

	public NotificationMessage() {
		super(null);
		setStatus(MessageStatus.SEEN);
		setType(MessageType.NOTIFICATION);
	}

	/**
	 * This overload takes a String; the constructors' call with a MessageType argument cannot
	 * match it and goes to the base method.
	 */
	public void setType(String type) {
		this.type2 = type;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	@Override
	public String getMessageId() {
		return this.id;
	}

	@Override
	public void setMessageId(String id) {
		this.id = id;
	}

	@Override
	public String getSender() {
		return this.time;
	}

	@Override
	public void setSender(String sender) {
		this.time = sender;
	}

	@Override
	public void setReceiver(String receiver) {
		this.sender2 = receiver;
	}

	@Override
	public String toJson() {
		JSONObject result = new JSONObject();
		JSONObject body = new JSONObject();
		try {
			body.put("content", getContent());
			body.put("type", "sys_notice");

			result.put("id", getMessageId());
			result.put("time", new Date().getTime() / 1000);
			result.put("type", "notification");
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
			String content = json.optString("content");
			boolean anonymous = json.optInt("anonymous") == 1;
			setAnonymous(anonymous);
			setContent(content);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void restore(String content, String receiverId) {
		// The id is computed before parsing and from sender2, so setReceiver must already have run
		// for the id to depend on the receiver.
		String id = generateMessageId(sender2);
		try {
			JSONObject json = new JSONObject(content);
			String body = json.optString("content");
			setType(json.optString("type"));
			setContent(body);
			setMessageId(id);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
