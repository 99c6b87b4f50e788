/*
 * Receives the private photo reply for SpaceManager.loadPrivatePhotos. On status 100 it parses the
 * letters and passes them to the PhotoListListener with the page count and the raw JSON; otherwise
 * it passes the message to onError.
 */
package com.melvolix.poppy.manager;

import com.melvolix.image.ApiRequest;
import com.melvolix.poppy.lib.LogUtils;
import com.melvolix.poppy.model.SquareLetter;
import java.util.ArrayList;
import org.json.JSONObject;

class PrivatePhotosCallback implements ApiRequest.ApiCallback{

	final SpaceManager spaceManager;
	/**
	 * The user id from the request is passed to parsePhotoList, which stamps it on every letter;
	 * an empty string makes it use the current user's id.
	 */
	final String userId;
	final SpaceManager.PhotoListListener listener;
	
	
	PrivatePhotosCallback(SpaceManager spaceManager, String userId, SpaceManager.PhotoListListener listener) {
		super();
		this.spaceManager = spaceManager;
		this.userId = userId;
		this.listener = listener;
	}


	@Override
	public void onSuccess(int status, String message, JSONObject data) {
		LogUtils.logDebug("SpaceManager", "json: " + data);
        
        // SUCCESS
        if ( status == 100 ) {
			ArrayList<SquareLetter> list = spaceManager.parsePhotoList(userId, data);
            // optInt gives 0 when "totalpage" is missing or not a number.
            int totalpage = data.optInt("totalpage");
            // The raw reply is passed too, so the listener can read fields that the parser
            // ignores.
            listener.onPhotoListLoaded(list, totalpage, data );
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
