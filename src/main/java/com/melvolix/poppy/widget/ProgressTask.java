/*
 * Runnable that shows the progress box and sets its bar to progress as a percentage of total.
 */
package com.melvolix.poppy.widget;

import android.view.View;

class ProgressTask implements Runnable {
	
	final DownloadProgressListener owner;
	final int progress;
	final int total;
	
	ProgressTask(DownloadProgressListener owner, int progress, int total) {
		super();
		this.owner = owner;
		this.progress = progress;
		this.total = total;
	}

	@Override
	public void run() {
		// Adding 0.0 forces floating division, so 512 of 2048 gives 25.
		int p = (int)((progress / (total + 0.0)) * 100);
		owner.image.progressBox.setVisibility(View.VISIBLE);
		owner.image.progressBar.setProgress(p);
	}
}
