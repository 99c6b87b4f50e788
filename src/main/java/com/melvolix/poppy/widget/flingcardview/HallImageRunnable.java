/*
 * Runs after a download completes: stores the hall-cache path derived from the letter's localPath
 * in tempPath and starts watching from that path.
 */
package com.melvolix.poppy.widget.flingcardview;

import com.melvolix.poppy.lib.AppUtils;
import com.melvolix.poppy.widget.CacheTypes;

class HallImageRunnable implements Runnable {
	final DownloadProgressListener listener;

	HallImageRunnable(DownloadProgressListener listener) {
		this.listener = listener;
	}

	@Override
	public void run() {
		listener.view.letter.tempPath = AppUtils.getShowImagePath(listener.view.letter.localPath, CacheTypes.CacheType.HALL);
		listener.view.startWatchingVideo(listener.view.letter.tempPath);
	}
}
