package com.melvolix.poppy;

import android.view.animation.Animation;
import android.view.animation.RotateAnimation;

import com.melvolix.poppy.widget.BubblePopup;

/*
 * 展开布局
 */
class ExpandArrowListener implements BubblePopup.BubblePopupListener {
	final ChatConversationActivity activity;
	
	ExpandArrowListener(ChatConversationActivity activity) {
		this.activity = activity;
	}
	
	/**
	 * Both buttons rotate 180 degrees about their centre over 200 ms. fillAfter keeps the turned
	 * pose. Old animations are cleared first so the rotation restarts from 0.
	 */
	public void onShow() {
		activity.showKeyboard.clearAnimation();
		activity.switchVoiceButton.clearAnimation();
		Animation a = new RotateAnimation(0, 180f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		a.setDuration(200);
		a.setFillAfter(true);
		a.setAnimationListener(new ExpandAnimationListener(this));
		activity.showKeyboard.startAnimation(a);
		activity.switchVoiceButton.startAnimation(a);
	}
	
	public void onHide() {
		// Rotates back only while showKeyboard is selected. Otherwise hiding leaves both buttons
		// as they are.
		if (activity.showKeyboard.isSelected()) {
			activity.showKeyboard.clearAnimation();
			activity.switchVoiceButton.clearAnimation();
			Animation a = new RotateAnimation(0, 180f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
			a.setDuration(200);
			a.setFillAfter(true);
			a.setAnimationListener(new CollapseAnimationListener(this));
			activity.showKeyboard.startAnimation(a);
			activity.switchVoiceButton.startAnimation(a);
		}
	}
}
