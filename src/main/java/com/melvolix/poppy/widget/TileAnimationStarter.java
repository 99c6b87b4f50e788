/*
 * Runnable that calls TileBitmapLayout.startTileAnimation, which sends every tile flying and has
 * the layout remove itself once the delay has passed.
 */
package com.melvolix.poppy.widget;

class TileAnimationStarter implements Runnable {
	final TileBitmapLayout layout;
	final LetterStageView videoView;

	TileAnimationStarter(LetterStageView videoView, TileBitmapLayout layout) {
		this.videoView = videoView;
		this.layout = layout;
	}

	@Override
	public void run() {
		layout.startTileAnimation();
	}
}
