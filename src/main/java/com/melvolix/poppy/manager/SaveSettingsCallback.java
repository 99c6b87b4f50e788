/*
 * Receives the settings upload reply: any success response, whatever its status code, broadcasts
 * the settings update action through SettingsManager, while errors are only logged.
 */
package com.melvolix.poppy.manager;

import com.melvolix.image.ApiRequest;
import com.melvolix.poppy.lib.LogUtils;

import org.json.JSONObject;

class SaveSettingsCallback implements ApiRequest.ApiCallback {

    final SettingsManager manager;

    SaveSettingsCallback(SettingsManager manager) {
        this.manager = manager;
    }

    @Override
    public void onSuccess(int statusCode, String message, JSONObject json) {
        LogUtils.logDebug("SettingsManager", "json:" + json.toString());
        this.manager.sendUpdateBroadcast();
    }

    @Override
    public void onError(String errorMessage) {
        LogUtils.logDebug("SettingsManager", "error:" + errorMessage);
    }
}
