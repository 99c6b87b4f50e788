/*
 * API callback for the overlay's video path request: it stores the returned image and video paths
 * in the photo and then starts the download from the new video path.
 */
package com.melvolix.poppy.widget;

import com.melvolix.image.ApiRequest;
import com.melvolix.poppy.model.Photo;

import org.json.JSONObject;

class VideoUrlCallback implements ApiRequest.ApiCallback {
	
	final VideoPlayerLayout videoView;
	final Photo photo;
	VideoUrlCallback(VideoPlayerLayout videoView,Photo photo) {
		this.videoView = videoView;
		this.photo = photo;
	}
	
	@Override
	public void onSuccess(int errNo, String message, JSONObject jsonObject) {
		// With no JSON, or on error, no download starts and the progress view stays as
		// requestVideoUrl left it.
		if (jsonObject != null) {
			String imagePath = jsonObject.optString("imagePath");
			String videoPath = jsonObject.optString("videoPath");
			photo.videoPath = videoPath;
			photo.imagePath = imagePath;
			videoView.startDownload(photo.videoPath);
		}
	}

	@Override
	public void onError(String errMsg) {
		
	}
}
