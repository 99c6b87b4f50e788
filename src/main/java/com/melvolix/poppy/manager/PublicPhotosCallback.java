/*
 * Receives the public photo reply for SpaceManager.loadPublicPhotos. On status 100 it builds one
 * Photo per entry of "list", each filled by Photo.parse, and hands the list to the ResultCallback.
 * Other statuses and request errors go to onError with the message. The SpaceManager reference is
 * stored but is not used in the parsing.
 */
package com.melvolix.poppy.manager;

import com.melvolix.image.ApiRequest;
import com.melvolix.image.ResultCallback;
import com.melvolix.poppy.lib.LogUtils;
import com.melvolix.poppy.model.Photo;
import java.util.ArrayList;
import org.json.JSONArray;
import org.json.JSONObject;

class PublicPhotosCallback implements ApiRequest.ApiCallback{
	final SpaceManager spaceManager;
	/**
	 * The callback gets exactly one onSuccess or onError for each reply delivered here.
	 */
	final ResultCallback callback;
	
	
	PublicPhotosCallback(SpaceManager spaceManager, ResultCallback cb) {
		super();
		this.spaceManager = spaceManager;
		this.callback = cb;
	}


	@Override
	public void onSuccess(int status, String message, JSONObject data) {
		LogUtils.logDebug("SpaceManager", "json: " + data);
        
        // SUCCESS
        if ( status == 100 ) {
			// Server order is kept. An empty "list" gives an empty list to onSuccess, and so
			// does a missing "list", for which optJSONArray returns null.
			ArrayList<Photo> list = new ArrayList<Photo>();
            JSONArray photolist = data.optJSONArray("list");
            for ( int i=0; photolist != null && i < photolist.length(); i++ ) {
                // optJSONObject returns null for an entry that is not a JSON object, and that null
                // is what Photo.parse receives.
                JSONObject item = photolist.optJSONObject(i);
                Photo photo = new Photo();
                photo.parse(item);
                list.add( photo );
            }
            callback.onSuccess(list);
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
