/*
 * Receives the relation list reply for SpaceManager.loadTopList and hands parseRelationList's
 * maps, one for each entry and in server order, to the ResultCallback. Failures are logged and
 * passed on.
 */
package com.melvolix.poppy.manager;

import com.melvolix.image.ApiRequest;
import com.melvolix.image.ResultCallback;
import com.melvolix.poppy.lib.LogUtils;
import org.json.JSONObject;

class RelationListCallback implements ApiRequest.ApiCallback{
	/**
	 * Used only to reach the parser for the relation list.
	 */
	final SpaceManager spaceManager;
	final ResultCallback callback;
	
	
	RelationListCallback(SpaceManager spaceManager, ResultCallback cb) {
		super();
		this.spaceManager = spaceManager;
		this.callback = cb;
	}


	@Override
	public void onSuccess(int status, String message, JSONObject data) {
		LogUtils.logDebug("SpaceManager", "json: " + data+"status="+status);
        // Only status 100 is parsed and sent to onSuccess; any other goes to onError.
        if (status == 100) {
            callback.onSuccess(spaceManager.parseRelationList(data));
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
