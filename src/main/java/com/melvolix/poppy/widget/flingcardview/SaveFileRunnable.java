/*
 * Downloads the letter image into its hall cache path, but only while the card is still pressed;
 * after release it does nothing.
 */
package com.melvolix.poppy.widget.flingcardview;

import com.melvolix.poppy.lib.AppUtils;
import com.melvolix.poppy.widget.CacheTypes;

import java.io.File;

class SaveFileRunnable implements Runnable {
	final FlingCardItemView view;

	SaveFileRunnable(FlingCardItemView view) {
		this.view = view;
	}

	@Override
	public void run() {
		if(view.pressing){
			view.heartAnimator.download(view.letter.localPath, new File(AppUtils.getShowImagePath(view.letter.localPath, CacheTypes.CacheType.HALL)), true, view.emptyCallback);
		}
	}
}
