/*
 * Receives the reply for SpaceManager.loadSpaceInfo and passes the counts map built by
 * parseSpaceCounts to the ResultCallback. Other statuses and request errors go to onError.
 */
package com.melvolix.poppy.manager;

import com.melvolix.image.ApiRequest;
import com.melvolix.image.ResultCallback;
import com.melvolix.poppy.lib.LogUtils;
import java.util.HashMap;
import org.json.JSONObject;

class SpaceCountsCallback implements ApiRequest.ApiCallback{
	final SpaceManager spaceManager;
	final ResultCallback callback;
	
	
	SpaceCountsCallback(SpaceManager spaceManager, ResultCallback cb) {
		super();
		this.spaceManager = spaceManager;
		this.callback = cb;
	}
	

	@Override
	public void onSuccess(int status, String message, JSONObject data) {
		LogUtils.logDebug("SpaceManager", "json: " + data+"status="+status);
        
        // SUCCESS
        if ( status == 100 ) {
        	// The map always has the same six keys; any count missing from the reply is 0.
        	HashMap<String, Integer> map = spaceManager.parseSpaceCounts(data);
        	callback.onSuccess(map);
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
