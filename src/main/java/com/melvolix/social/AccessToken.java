/*
 * Stores one login token (access token, uid and an absolute expiry in epoch milliseconds) as a
 * JSON string in a private SharedPreferences file, with one entry per prefKey. The two-argument
 * constructor restores a saved entry through load. The other constructors take fresh values, and
 * save writes them back. isValid and hasToken judge the fields in memory. The static clearAll and
 * remove delete every entry or one entry. The QQ and Weibo login listeners build tokens under the
 * keys "qq" and "weibo" and save them.
 */
package com.melvolix.social;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class AccessToken {
    private Context context;

    /**
     * If no entry exists or it cannot be parsed, the fields keep their defaults (null, null, 0),
     * so hasToken returns false.
     */
    public AccessToken(Context context, String prefKey) {
        this.prefKey = prefKey;
        this.context = context;
        load();
    }

    public AccessToken(Context context, String prefKey, String uid, String accessToken, String expiresIn) {
        this.context = context;
        this.prefKey = prefKey;
        this.uid = uid;
        this.accessToken = accessToken;
        // expiresIn is seconds from now, turned into absolute milliseconds: "7200" at time
        // 1,000,000 gives 1,000,000 + 7,200,000 = 8,200,000. An empty or non-numeric string makes
        // parseLong throw NumberFormatException.
        this.expiresAt = System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000;
    }

    public AccessToken(Context context, String prefKey, String uid, String accessToken, long expiresAt) {
        this.context = context;
        this.prefKey = prefKey;
        this.uid = uid;
        this.accessToken = accessToken;
        this.expiresAt = expiresAt;
    }

    public String accessToken;

    public String uid;

    /**
     * A value of 0 means no known expiry, and isValid treats that as never expiring.
     */
    public long expiresAt;

    /**
     * This key names the token's entry in the preferences file, and remove deletes by the same
     * key.
     */
    public String prefKey;

    public void load() {
        SharedPreferences pref = context.getSharedPreferences("it.kacha.social.authorize", Context.MODE_PRIVATE);
        // The default "" for a missing entry has no "{", so parseJson returns without touching the
        // fields.
        String json = pref.getString(prefKey, "");
        parseJson(json);
    }

    private void parseJson(String json) {
        if (json == null || json.indexOf("{") < 0) {
            return;
        }
        try {
            // If the text does not parse, the exception is swallowed before any field is assigned.
            // Absent keys read as "" or 0, so a record without expires_time never expires.
            JSONObject obj = new JSONObject(json);
            accessToken = obj.optString("access_token");
            expiresAt = obj.optLong("expires_time");
            uid = obj.optString("uid");
        } catch (JSONException e) {
        }
    }

    public void save() {
        try {
            JSONObject obj = new JSONObject();
            obj.put("access_token", accessToken);
            obj.put("expires_time", expiresAt);
            obj.put("uid", uid);
            SharedPreferences pref = context.getSharedPreferences("it.kacha.social.authorize", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = pref.edit();
            editor.putString(prefKey, obj.toString());
            // commit writes synchronously on the calling thread, so the entry is on disk before
            // the listeners call onSucceed.
            editor.commit();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public boolean isValid() {
        // Examples: with a token and expiresAt 0 the result is true; with expiresAt already past
        // the result is false.
        return !TextUtils.isEmpty(accessToken) &&
                (expiresAt == 0 || (System.currentTimeMillis() < expiresAt));
    }

    /**
     * This differs from isValid because it ignores expiry.
     */
    public boolean hasToken() {
        return !TextUtils.isEmpty(accessToken);
    }

    /**
     * Every entry in the file is erased, so tokens for all keys go at once.
     */
    public static void clearAll(Context context) {
        SharedPreferences pref = context.getSharedPreferences("it.kacha.social.authorize", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.clear();
        editor.commit();
    }

    /**
     * Only the stored entry is removed; AccessToken objects already in memory keep their fields.
     */
    public static void remove(Context context, String prefKey) {
        SharedPreferences pref = context.getSharedPreferences("it.kacha.social.authorize", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.remove(prefKey);
        editor.commit();
    }
}
