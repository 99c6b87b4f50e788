package com.melvolix.poppy.widget.flingcardview;

/**
 * Posted when a download is cancelled or fails, and shows the image detail.
 */
class DownloadDoneRunnable implements Runnable {
	final DownloadProgressListener listener;

	DownloadDoneRunnable(DownloadProgressListener listener) {
		this.listener = listener;
	}

	@Override
	public void run() {
		listener.view.showImageDetail();
	}
}
