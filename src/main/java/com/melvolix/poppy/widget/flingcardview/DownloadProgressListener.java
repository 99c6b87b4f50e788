package com.melvolix.poppy.widget.flingcardview;

import com.melvolix.poppy.lib.HttpDownloader;
import com.melvolix.poppy.lib.LogUtils;

/**
 * Each callback is posted to view.handler, so view updates run on that handler's thread. An error
 * is logged and then handled as a cancel.
 */
class DownloadProgressListener implements HttpDownloader.DownloadListener {
	final FlingCardItemView view;

	DownloadProgressListener(FlingCardItemView view) {
		this.view = view;
	}

	@Override
	public void onStart() {
		LogUtils.logDebug("DownView==", "onStart");
		view.handler.post(new StartProgressRunnable(this));
	}

	@Override
	public void onProgress(int progress, int totoal) {
		LogUtils.logDebug("DownView==", "onProgress==" + progress + "  " + totoal);
		view.handler.post(new ProgressPercentRunnable(this, progress, totoal));
	}

	@Override
	public void onComplete() {
		view.handler.post(new HallImageRunnable(this));
	}

	@Override
	public void onError(String error) {
		LogUtils.logDebug("DownView==", "onError==" + error);
		view.handler.post(new DownloadDoneRunnable(this));
	}

	@Override
	public void onCancel() {
		// A cancelled download shows the image detail instead of starting playback.
		view.handler.post(new DownloadDoneRunnable(this));
	}
}
