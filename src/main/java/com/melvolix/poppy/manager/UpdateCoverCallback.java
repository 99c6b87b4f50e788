/*
 * Receives the reply to SpaceManager.updateCoverStyle and always passes its status to the
 * ResultCallback's onSuccess; only request failures reach onError.
 */
package com.melvolix.poppy.manager;

import com.melvolix.image.ApiRequest;
import com.melvolix.image.ResultCallback;
import com.melvolix.poppy.lib.LogUtils;
import org.json.JSONObject;

class UpdateCoverCallback implements ApiRequest.ApiCallback{
	final SpaceManager spaceManager;
	final ResultCallback callback;
	
	
	UpdateCoverCallback(SpaceManager spaceManager, ResultCallback cb) {
		super();
		this.spaceManager = spaceManager;
		this.callback = cb;
	}


	@Override
	public void onSuccess(int status, String message, JSONObject data) {
		LogUtils.logDebug("SpaceManager", "json: " + data+"status="+status);
		
        // The status is boxed as an Integer, so callers must check for 100 themselves; for
        // example, a status of 200 still arrives through onSuccess.
        callback.onSuccess(Integer.valueOf(status));
        
		
	}


	@Override
	public void onError(String error) {
		LogUtils.logDebug("SpaceManager", "error: " + error);
		callback.onError(error);
	}

}
