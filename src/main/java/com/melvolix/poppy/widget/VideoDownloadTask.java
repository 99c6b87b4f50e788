/*
 * Runnable that startDownload runs on its own thread: it downloads the URL with the layout's
 * current downloader into a local file path from AppUtils, reporting through a new
 * VideoDownloadCallback.
 */
package com.melvolix.poppy.widget;

import com.melvolix.poppy.lib.AppUtils;
import com.melvolix.poppy.lib.LogUtils;

import java.io.File;

class VideoDownloadTask implements Runnable {

	final VideoPlayerLayout videoView;
	final String url;
	VideoDownloadTask(VideoPlayerLayout videoView,String url) {
		this.videoView = videoView;
		this.url = url;
	}
	
	@Override
	public void run() {
		LogUtils.logInfo("DownView==", "URL==" + url);
		videoView.downloader.download(url, new File(AppUtils.getShowImagePath(url,CacheTypes.CacheType.MY_SPACE)),true, videoView.new VideoDownloadCallback(url));
	}

}
