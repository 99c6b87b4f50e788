/*
 * Handles the reply to the banner list request. On status 100 it has AdManager parse the discover
 * banners. It then drops each banner the local BannerStore marks hidden and writes each stored
 * banner back with the new data. The remaining banners go to the ResultCallback, sorted in reverse
 * natural order. Any other status, and any request error, goes to the callback's onError.
 */
package com.melvolix.poppy.manager;

import com.melvolix.image.ApiRequest;
import com.melvolix.image.ResultCallback;
import com.melvolix.poppy.lib.LogUtils;
import com.melvolix.poppy.model.Banner;
import com.melvolix.poppy.model.BannerStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import org.json.JSONArray;
import org.json.JSONObject;

class BannerCallback implements ApiRequest.ApiCallback {

	final AdManager mgr;
	final ResultCallback callback;
	
	
	BannerCallback(AdManager manager, ResultCallback cb){
		this.mgr = manager;
		this.callback = cb;
	}
	@Override
	public void onSuccess(int status, String message, JSONObject data) {
		LogUtils.logDebug("BannerManager", "json: " + data);
        
        // SUCCESS
        if ( status == 100 ) {
        	JSONObject object = data.optJSONObject("list"); 
        	JSONArray array = object.optJSONArray("discover_banners");
        	
			// Banners are read from data.list.discover_banners; a banner missing from BannerStore
			// is passed through as the server sent it and is not written to the store.
			ArrayList<Banner> list = mgr.parseBanners(array);
        	
			for (int i=0;i<list.size();i++){
				Banner banner = list.get(i);
				Banner savedBanner = BannerStore.findById(banner.id);
				if(savedBanner != null){
					
					// An "everyday" banner shows again once the day of month differs from its
					// stored close time's day; on the same day it stays hidden and keeps its
					// original close time.
					if("everyday".equals(savedBanner.showType)){
						int savedday = new Date(savedBanner.closeTime.longValue()).getDate();
						int today = new Date(System.currentTimeMillis()).getDate();
						if(today != savedday){
							savedBanner.isShow = 1;
						}else{
							savedBanner.isShow = 0;
							banner.closeTime = savedBanner.closeTime;
						}
						
					}
					
					// Removing at i and stepping i back keeps the next banner from being skipped:
					// with [A,B,C] and A hidden, A is removed, i becomes -1, the loop raises it to
					// 0, and B, now at index 0, is checked.
					if(savedBanner.isShow==0){
						list.remove(i);
						i--;
						// Setting isShow to 0 on the new banner keeps it hidden once update below
						// overwrites the stored copy.
						banner.isShow = 0;
					}
					BannerStore.update(banner);
				}
				
			}
			// Banner's own compareTo decides the order, which is reversed here.
			Collections.sort(list,Collections.reverseOrder());
        	callback.onSuccess(list);
        } else {
        	callback.onError(message);
        }
	}

	@Override
	public void onError(String error) {
		LogUtils.logDebug("BannerManager", "error: " + error);
		callback.onError(error);
	}

}
