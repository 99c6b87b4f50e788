package com.melvolix.poppy.widget.flingcardview;

import com.melvolix.poppy.lib.AppUtils;
import com.melvolix.poppy.widget.SquareLetterView;

class HallImageRunnable implements Runnable {
	final DownloadProgressListener listener;

	HallImageRunnable(DownloadProgressListener listener) {
		this.listener = listener;
	}

	@Override
	public void run() {
		// The hall path derived from localPath is stored in tempPath before playback starts from
		// it.
		listener.view.letter.tempPath = AppUtils.getShowImagePath(listener.view.letter.localPath, SquareLetterView.SpaceType.HALL);
		listener.view.startWatchingVideo(listener.view.letter.tempPath);
	}
}
