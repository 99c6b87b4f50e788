/*
 * Receives the reply for SpaceManager.loadUserSpace. On status 100 it wraps the reply's "info"
 * object in a UserProfile and passes it to the ResultCallback. Other statuses and failures go to
 * onError.
 */
package com.melvolix.poppy.manager;

import com.melvolix.image.ApiRequest;
import com.melvolix.image.ResultCallback;
import com.melvolix.poppy.lib.LogUtils;
import com.melvolix.poppy.model.UserProfile;
import org.json.JSONObject;

class SpaceInfoCallback implements ApiRequest.ApiCallback{
	final SpaceManager spaceManager;
	final ResultCallback callback;
	
	
	SpaceInfoCallback(SpaceManager spaceManager, ResultCallback cb) {
		super();
		this.spaceManager = spaceManager;
		this.callback = cb;
	}

	@Override
	public void onSuccess(int status, String message, JSONObject data) {
		LogUtils.logDebug("SpaceManager", "json: " + data+"status="+status);
        
        // SUCCESS
        if ( status == 100 ) {
        	// optJSONObject returns null when "info" is missing or not an object, and that null is
        	// what the UserProfile constructor receives.
        	JSONObject data1 = data.optJSONObject("info");
			UserProfile user = new UserProfile(data1);
        	callback.onSuccess(user);
        } else {
        	callback.onError(message);
        }
	}

	@Override
	public void onError(String error) {
		LogUtils.logDebug("SpaceManager", "error: " + error);
		callback.onError(error);
	}

}
