package com.melvolix.poppy;

import android.view.ViewGroup;

import com.melvolix.poppy.lib.ScreenUtils;
import com.melvolix.poppy.widget.ResizeLayout;

/*
 * 键盘大小变化监听
 */
class KeyboardResizeListener implements ResizeLayout.SizeChangeListener {
	final ChatConversationActivity activity;

	KeyboardResizeListener(ChatConversationActivity activity) {
		this.activity = activity;
	}

	/**
	 * The reported height is ignored. The smiley panel is fixed at 230 dp, and the keyboard-shown
	 * handling runs afterwards.
	 */
	public void onHeightChanged(int keyHeight) {
		ViewGroup.LayoutParams sp = activity.smileyBox.getLayoutParams();
		sp.height = ScreenUtils.dpToPx(activity.getResources(), 230);
		activity.smileyBox.setLayoutParams(sp);
		activity.onKeyboardShow();
	}

	/**
	 * Runs once the size stops changing, so the layout is restored only after the keyboard
	 * settles.
	 */
	public void onSizeSettled() {
		activity.onKeyboardHide();
	}
}
