/*
 * Turns the raw string from a fetch into ApiCallback calls on the owning ApiRequest. The body is
 * parsed as JSON and routed by its status field, and some statuses are handled by AppManager
 * instead of the caller.
 */
package com.melvolix.image;

import android.text.TextUtils;

import com.melvolix.poppy.manager.AppManager;
import com.melvolix.poppy.lib.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

class JsonResponseListener implements HttpRequest.ResponseListener<String> {
    final ApiRequest owner;

    JsonResponseListener(ApiRequest req) {
        this.owner = req;
    }

    @Override
    public void onSuccess(String response, boolean fromCache) {
        LogUtils.logDebug("http", "(Response) " + response);

        try {
            if (null != owner.callback2 && null != response && !TextUtils.isEmpty(response)) {
                JSONObject json = new JSONObject(response);
                // optInt gives 0 when status is missing; 0 falls to the last branch and reaches
                // onSuccess.
                int status = json.optInt("status");
                String msg = json.optString("message");
                // Example: status 200–202 goes to onSuccess; 203–299 opens the forbidden page with
                // prison_finish_time; 300–399 logs out with the message. Any other status, such as
                // 0 or 500, goes to onSuccess for the caller to check.
                if ((status >= 200) && (status < 300)) {
                    if (status < 203) {
                        owner.callback2.onSuccess(status, msg, json);
                    } else {
                        long endTime = json.optLong("prison_finish_time");
                        AppManager manager = new AppManager(owner.context);
                        manager.openForbiddenPage(status, endTime);
                    }
                } else if ((status >= 300) && (status < 400)) {
                    AppManager manager = new AppManager(owner.context);
                    manager.logoutWithMessage(status, msg);
                } else {
                    owner.callback2.onSuccess(status, msg, json);
                }
            } else if (response == null) {
                if (owner.callback2 != null) {
                    owner.callback2.onError("发送请求失败，请稍候重试！");
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
            if (owner.callback2 != null) {
                owner.callback2.onError("数据解析失败，请重试！");
            }
        }
    }

    @Override
    public void onError(int errorCode, String message) {
        owner.callback2.onError(message);
    }
}
