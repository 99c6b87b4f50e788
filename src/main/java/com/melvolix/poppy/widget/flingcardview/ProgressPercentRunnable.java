/*
 * Turns download progress into a whole percent for updateProgress; for example, 30 of 120 gives
 * 25.
 */
package com.melvolix.poppy.widget.flingcardview;

class ProgressPercentRunnable implements Runnable {
	final DownloadProgressListener listener;
	final int progress;
	final int total;

	ProgressPercentRunnable(DownloadProgressListener listener, int progress,
			int total) {
		this.listener = listener;
		this.progress = progress;
		this.total = total;
	}

	@Override
	public void run() {
		// Adding 0.0 forces double division; a total of 0 gives Infinity, cast to
		// Integer.MAX_VALUE, or NaN for 0/0, cast to 0.
		int per = (int)((progress/(total + 0.0)) * 100);
		listener.view.updateProgress(per);
	}
}
