/*
 * Runnable that hides the progress box of the image view held by its DownloadProgressListener.
 */
package com.melvolix.poppy.widget;

import android.view.View;

class HideProgressTask implements Runnable {
	
	final DownloadProgressListener owner;
	HideProgressTask(DownloadProgressListener owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		owner.image.progressBox.setVisibility(View.GONE);
	}
}
