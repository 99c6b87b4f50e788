/*
 * Carries a delivery receipt, made of the id of the message it refers to and a numeric status
 * code, and applies it to that message. toJson and fromJson use the "receipt" envelope and its
 * body. applyReceipt looks the message up by id and maps the code to a MessageStatus. For seen and
 * captured codes, the settings flag myMsgDestroy picks the destroy variant, and the matching
 * counter is raised. It then saves the message with update.
 */
package com.melvolix.poppy.account.message;

import android.content.Context;

import com.melvolix.poppy.model.AppSettings;
import com.melvolix.poppy.lib.DatabaseManager;
import com.melvolix.poppy.lib.LogUtils;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class ReceiptMessage extends DatabaseManager {

	/**
	 * A numeric code; applyReceipt acts on 2, 3 and 4 only.
	 */
	private int status;
	/**
	 * Id of the message this receipt refers to, not an id of the receipt itself.
	 */
	private String id;
	private String sender;
	private String target;
	/**
	 * Fetched once in the constructor; myMsgDestroy is read each time applyReceipt runs.
	 */
	private AppSettings settings;

	public ReceiptMessage(Context context) {
		super(context);
		settings = AppSettings.getInstance(context);
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setSender(String sender) {
		this.sender = sender;
	}

	public String getTarget() {
		return target;
	}

	public void setTarget(String target) {
		this.target = target;
	}

	/**
	 * The envelope id is always 0 and the referenced message id goes in the body. The time is in
	 * epoch seconds.
	 */
	public String toJson() {
		JSONObject result = new JSONObject();
		JSONObject body = new JSONObject();
		try {
			body.put("id", getId());
			body.put("status", getStatus());
			body.put("type", "message");

			result.put("id", 0);
			result.put("time", new Date().getTime() / 1000);
			result.put("type", "receipt");
			result.put("v", 1);

			result.put("body", body);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result.toString();
	}

	/**
	 * A missing "status" gives 0, which applyReceipt matches to no case; a missing "id" gives "".
	 */
	public void fromJson(String jsonString) {
		try {
			JSONObject json = new JSONObject(jsonString);
			String refId = json.optString("id");
			int status = json.optInt("status");
			setId(refId);
			setStatus(status);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Example: status 3 with myMsgDestroy false sets SEEN and raises the view count from 5 to 6,
	 * then saves. If no message has the id, nothing changes and update is not called.
	 */
	public void applyReceipt() {

		LogUtils.logDebug("ReceiptMessage", "excute message id:" + getId());
		BaseMessage msg = BaseMessage.findByMessageId(getId());
		if (msg == null) {
			LogUtils.logDebug("ReceiptMessage", "NOT FOUND Message");
			return;
		}
		LogUtils.logDebug("ReceiptMessage", "excute message 2");
		// receipt status: 2 = received, 3 = seen, 4 = screenshot captured
		switch (getStatus()) {
		// Each capture receipt adds one to the count, so repeated receipts keep counting.
		case 4:
			if (settings.myMsgDestroy) {
				msg.setStatus(MessageStatus.CAPTURED_DESTROY);
			} else {
				msg.setStatus(MessageStatus.CAPTURED);
			}
			msg.setCapturedCount(msg.getCapturedCount() + 1);
			break;
		case 3:
			if (settings.myMsgDestroy) {
				msg.setStatus(MessageStatus.SEEN_DESTROY);
			} else {
				msg.setStatus(MessageStatus.SEEN);
			}
			msg.setViewCount(msg.getViewCount() + 1);
			break;
		case 2:
			msg.setStatus(MessageStatus.RECEIVED);
			break;
		default:
			break;
		}
		// Runs for every message that was found, even for unknown codes where nothing was changed.
		msg.update();

	}

}
