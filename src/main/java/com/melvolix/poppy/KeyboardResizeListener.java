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
	 * The reported height is ignored. The panel is fixed at 230 dp, and the list is adjusted
	 * afterwards.
	 */
	public void onHeightChanged(int keyHeight) {
		ViewGroup.LayoutParams sp = activity.blacklistFriend.getLayoutParams();
		sp.height = ScreenUtils.dpToPx(activity.getResources(), 230);
		activity.blacklistFriend.setLayoutParams(sp);
		activity.adjustListView();
	}

	/**
	 * Runs once the size stops changing, so the layout is restored only after the keyboard
	 * settles.
	 */
	public void onSizeSettled() {
		activity.restoreLayout();
	}
}
