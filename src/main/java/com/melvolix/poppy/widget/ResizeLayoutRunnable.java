/*
 * Reports a layout height change to its listener: growth of more than 100 calls onHeightChanged
 * with the difference (new 900, old 500 gives 400), any shrink calls onSizeSettled, and smaller
 * growth is ignored.
 */
package com.melvolix.poppy.widget;

class ResizeLayoutRunnable implements java.lang.Runnable {

	@Override
	public void run() {
		if (newHeight - oldHeight > 100)
			layout.sizeChangeListener.onHeightChanged(newHeight - oldHeight);
		else if (oldHeight > newHeight)
			layout.sizeChangeListener.onSizeSettled();
	}

	final ResizeLayout layout;
	final int newHeight;
	final int oldHeight;

	ResizeLayoutRunnable(ResizeLayout resizeLayout, int i, int j) {
		layout = resizeLayout;
		newHeight = i;
		oldHeight = j;
	}
}
