/*
 * Receives the discover top list reply for SpaceManager.loadDiscoverTopList. On status 100 it
 * passes the users parsed by parseUserList, the total and the raw JSON to the TopListListener;
 * otherwise it passes the message to onError.
 */
package com.melvolix.poppy.manager;

import com.melvolix.image.ApiRequest;
import com.melvolix.poppy.lib.LogUtils;
import com.melvolix.poppy.model.UserBrief;
import java.util.ArrayList;
import org.json.JSONObject;

class TopListCallback implements ApiRequest.ApiCallback{

	final SpaceManager spaceManager;
	final SpaceManager.TopListListener listener;
	
	
	TopListCallback(SpaceManager spaceManager, SpaceManager.TopListListener listener){
		this.spaceManager = spaceManager;
		this.listener = listener;
	}
	
	@Override
	public void onSuccess(int status, String message, JSONObject data) {
		LogUtils.logDebug("SpaceManager", "json: " + data);
        
        // SUCCESS
        if ( status == 100 ) {
			ArrayList<UserBrief> list = spaceManager.parseUserList(data);
            // optInt gives 0 when "total" is missing, so the listener cannot tell a missing total
            // from a real 0.
            int total = data.optInt("total");

            listener.onTopListLoaded(list, total, data );
        } else {
            listener.onError(message);
        }
	}

	@Override
	public void onError(String error) {
		LogUtils.logDebug("SpaceManager", "error: " + error);
        listener.onError(error);
	}

}
