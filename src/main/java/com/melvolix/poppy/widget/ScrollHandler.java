/*
 * Rebound loop for MScrollView. Each message moves scrollOffset toward zero by step, scrolls the
 * content there and schedules the next message in 5 ms. It stops when the offset is 0 or
 * rebounding is off.
 */
package com.melvolix.poppy.widget;

import android.os.Handler;
import android.os.Message;

class ScrollHandler extends Handler {
	final MScrollView scrollView;

	ScrollHandler(MScrollView scrollView) {
		this.scrollView = scrollView;
	}

	@Override
	public void handleMessage(Message msg) {
		if (this.scrollView.scrollOffset == 0 || !this.scrollView.rebounding)
			return;

		this.scrollView.scrollOffset -= this.scrollView.step;
		// Clamps overshoot: offset 23 with step 10 goes 13, 3, then −7, which is clamped to 0.
		if ((this.scrollView.step < 0 && this.scrollView.scrollOffset > 0) || (this.scrollView.step > 0 && this.scrollView.scrollOffset < 0))
			this.scrollView.scrollOffset = 0;
		this.scrollView.content.scrollTo(0, this.scrollView.scrollOffset);
		sendEmptyMessageDelayed(0, 5);
	}
}
