/*
 * Resets the card's progress display to 0 when a download starts.
 */
package com.melvolix.poppy.widget.flingcardview;

class StartProgressRunnable implements Runnable {
	final DownloadProgressListener listener;

	StartProgressRunnable(DownloadProgressListener listener) {
		this.listener = listener;
	}

	@Override
	public void run() {
		listener.view.updateProgress(0);
	}
}
