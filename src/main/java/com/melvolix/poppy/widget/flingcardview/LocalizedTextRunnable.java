/*
 * Saves the text as an audio file tied to the letter owner's id, then plays the file at the
 * returned path.
 */
package com.melvolix.poppy.widget.flingcardview;

import com.melvolix.poppy.lib.AppUtils;

class LocalizedTextRunnable implements Runnable {

	final FlingCardItemView view;
	final String text;

	LocalizedTextRunnable(FlingCardItemView view, String text) {
		this.view = view;
		this.text = text;
	}

	@Override
	public void run() {
		String filePath = AppUtils.saveAudioFile(view.getContext(), text,
				view.letter.ownerId);
		view.playAudio(filePath);
	}
}
