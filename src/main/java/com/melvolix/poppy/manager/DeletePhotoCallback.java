/*
 * Turns the reply to SpaceManager.deletePhoto into a call on the ResultCallback. Status 100 means
 * the delete worked; any other status sends the server message to onError.
 */
package com.melvolix.poppy.manager;

import com.melvolix.image.ApiRequest;
import com.melvolix.image.ResultCallback;
import com.melvolix.poppy.lib.LogUtils;
import org.json.JSONObject;

class DeletePhotoCallback implements ApiRequest.ApiCallback{
	final SpaceManager spaceManager;
	final ResultCallback callback;
	
	
	DeletePhotoCallback(SpaceManager spaceManager, ResultCallback cb) {
		super();
		this.spaceManager = spaceManager;
		this.callback = cb;
	}
	
	@Override
	public void onSuccess(int status, String message, JSONObject data) {
		LogUtils.logDebug("SpaceManager", "json:" + data);
		
		if ( status == 100 ) {
        	// The reply carries no result, so the caller gets null and must not read a payload.
        	callback.onSuccess((Object) null);
        } else {
        	callback.onError(message);
        }
	}

	@Override
	public void onError(String error) {
		// Request errors are passed on here without being logged.
		callback.onError(error);
	}

}
