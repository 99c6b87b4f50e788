/*
 * Stands in for a message of unrecognised type. toJson writes only a body of type "unknown" with
 * the anonymity flags beside it at the top level, with no id, time or version. fromJson ignores
 * its input.
 */
package com.melvolix.poppy.account.message;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class UnknownMessage extends BaseMessage {

    public UnknownMessage(Context context) {
        super(context);
        setType(MessageType.UNKNOWN);
    }

    public UnknownMessage() {
        // Calls the no-argument base constructor, where the other constructor passes a Context.
        super();
        setType(MessageType.UNKNOWN);
    }

    @Override
    public String toJson() {
        JSONObject result = new JSONObject();
        JSONObject body = new JSONObject();
        try {
            body.put("type", "unknown");
            result.put("body", body);
            result.put("anonymous", anonymous ? 1 : 0);
            result.put("reply_anonymous", isReplyAnonymous() ? 1 : 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result.toString();
    }

    @Override
    public void fromJson(String jsonString) {
    }

}
