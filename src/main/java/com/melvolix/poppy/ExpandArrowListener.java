/*
 * Animates the two switch buttons when the bubble popup shows or hides, each time with a 200 ms
 * half turn that fill-after keeps once it ends. The selected state of switchButton records the
 * expanded arrow: it is set when the show animation ends and cleared when the hide animation ends.
 * That hide end also clears both animations, so the buttons drop back to their unrotated pose.
 */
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
	
	public void onShow() {
		activity.switchButton.clearAnimation();
		activity.switchVoiceButton.clearAnimation();
		// Both buttons share this one animation instance, so they rotate in step.
		Animation a = new RotateAnimation(0, 180f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		a.setDuration(200);
		a.setFillAfter(true);
		a.setAnimationListener(new ExpandAnimationListener(this));
		activity.switchButton.startAnimation(a);
		activity.switchVoiceButton.startAnimation(a);
	}
	
	public void onHide() {
		// Rotates back only while switchButton is selected. Otherwise hiding leaves both buttons
		// as they are.
		if (activity.switchButton.isSelected()) {
			activity.switchButton.clearAnimation();
			activity.switchVoiceButton.clearAnimation();
			// Hiding uses the same 0 to 180 rotation as showing; the arrow returns to rest only
			// because the collapse listener clears the animation when it ends.
			Animation a = new RotateAnimation(0, 180f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
			a.setDuration(200);
			a.setFillAfter(true);
			a.setAnimationListener(new CollapseAnimationListener(this));
			activity.switchButton.startAnimation(a);
			activity.switchVoiceButton.startAnimation(a);
		}
	}

	// 展开结束：标记为已展开
	static class ExpandAnimationListener implements Animation.AnimationListener {
		final ExpandArrowListener owner;

		ExpandAnimationListener(ExpandArrowListener owner) {
			this.owner = owner;
		}

		public void onAnimationStart(Animation animation) {
		}

		public void onAnimationRepeat(Animation animation) {
		}

		public void onAnimationEnd(Animation animation) {
			owner.activity.switchButton.setSelected(true);
		}
	}

	// 收起结束：取消标记并复位箭头
	static class CollapseAnimationListener implements Animation.AnimationListener {
		final ExpandArrowListener owner;

		CollapseAnimationListener(ExpandArrowListener owner) {
			this.owner = owner;
		}

		public void onAnimationStart(Animation animation) {
		}

		public void onAnimationRepeat(Animation animation) {
		}

		public void onAnimationEnd(Animation animation) {
			owner.activity.switchButton.setSelected(false);
			owner.activity.switchButton.clearAnimation();
			owner.activity.switchVoiceButton.clearAnimation();
		}
	}
}
