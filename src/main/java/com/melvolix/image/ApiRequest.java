/*
 * Builds API requests on top of HttpRequest. create appends an encoded query string to the URL,
 * and applyAuth can add the user's token, device, app version and optional kid as request
 * parameters. requestString wraps the caller's ApiCallback in a JsonResponseListener, so the raw
 * body fetched on a pool thread comes back parsed into a status, a message and a JSONObject.
 */
package com.melvolix.image;

import android.content.Context;

import com.melvolix.poppy.lib.AppUtils;
import com.melvolix.poppy.model.UserInfo;

import java.net.URLEncoder;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

public class ApiRequest extends HttpRequest {
    public static interface ApiCallback {
        public void onSuccess(int status, String message, JSONObject data);

        public void onError(String errorMessage);
    }

    /**
     * The inherited callback field holds the JsonResponseListener, so the caller's ApiCallback is
     * kept here, and that listener reads it to deliver parsed results.
     */
    ApiCallback callback2;

    public ApiRequest(Context context, String url) {
        super(context, url);
    }

    public void setCallback(ApiCallback callback) {
        this.callback2 = callback;
    }

    public static ApiRequest create(Context context, String url1, boolean includeDefaultParams, NameValuePair... params) {
        String url = url1 + buildQuery(params);
        return applyAuth(context, new ApiRequest(context, url), includeDefaultParams);
    }

    public static ApiRequest create(Context context, String url, boolean includeDefaultParams) {
        return applyAuth(context, new ApiRequest(context, url), includeDefaultParams);
    }

    /**
     * The values go into the CacheInfo parameter map rather than the URL, so once any are added,
     * execute sends a form POST instead of a GET.
     */
    public static ApiRequest applyAuth(Context context, ApiRequest req, boolean includeDefaultParams) {
        if (includeDefaultParams) {
            UserInfo user = UserInfo.getInstance(context);
            req.addParam("token", user.token);
            req.addParam("dv", "Android");
            req.addParam("app_ver", AppUtils.getVersionName(context));
            if (user.kid != null && !user.kid.isEmpty()) {
                req.addParam("kid", user.kid);
            }
        }
        return req;
    }

    /**
     * Example: pairs (a,"1 2") and (b,"x") give "?a=1+2&b=x"; a null or empty array gives "".
     */
    private static String buildQuery(NameValuePair[] params) {
        String paramStr = "";
        if (params != null && params.length > 0) {
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < params.length; i++) {
                NameValuePair param = params[i];
                if (i == 0) {
                    builder.append("?");
                    builder.append(URLEncoder.encode(param.getName()) + "=" + URLEncoder.encode(param.getValue()));
                } else {
                    builder.append("&");
                    builder.append(URLEncoder.encode(param.getName()) + "=" + URLEncoder.encode(param.getValue()));
                }
            }
            paramStr = builder.toString();
        }
        return paramStr;
    }

    /**
     * initHandler runs first so that results posted through the shared handler reach the thread
     * that made this call.
     */
    public void requestString(ApiCallback callback) {
        initHandler();
        setCallback(callback);

        requestString(new JsonResponseListener(this));
    }
}
