/*
 * API callback that copies the image and video paths from a single-image response into the photo,
 * so a later bindPhoto finds a video path and downloads it without asking again.
 */
package com.melvolix.poppy.widget;

import com.melvolix.image.ApiRequest;
import com.melvolix.poppy.model.Photo;

import org.json.JSONObject;

class SingleImageCallback implements ApiRequest.ApiCallback {

	final SpaceImageViewer viewer;
	final Photo photo;
	
	SingleImageCallback(SpaceImageViewer viewer,Photo photo){
		this.viewer = viewer;
		this.photo = photo;
	}

	@Override
	public void onSuccess(int errNo, String message, JSONObject jsonObject) {
		if (jsonObject != null) {
			// optString yields an empty string for a missing key, which leaves videoPath empty and
			// makes the next bind request it again.
			String imagePath = jsonObject.optString("imagePath");
			String videoPath = jsonObject.optString("videoPath");
			photo.videoPath = videoPath;
			photo.imagePath = imagePath;
		}
	}

	@Override
	public void onError(String errMsg) {
		
	}
}
