/*
 * Slides the chat tips label out with the push_up_out animation, set to 500 ms. When the animation
 * ends, the nested listener hides the label with GONE, so it no longer takes space in the layout.
 */
package com.melvolix.poppy;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

class ChatAnimationRunnable implements Runnable {
    final ChatConversationActivity activity;

    ChatAnimationRunnable(ChatConversationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        Animation outAnimation = AnimationUtils.loadAnimation(activity, R.anim.push_up_out);
        outAnimation.setDuration(500L);
        outAnimation.setAnimationListener(new ChatTipsAnimationListener(this));
        activity.chatTipsLabel.startAnimation(outAnimation);
    }

    // 提示滑出后隐藏
    static class ChatTipsAnimationListener implements Animation.AnimationListener {
        /**
         * Holds the runnable so the end callback can reach the activity's label.
         */
        final ChatAnimationRunnable owner;

        ChatTipsAnimationListener(ChatAnimationRunnable owner) {
            this.owner = owner;
        }

        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // GONE rather than INVISIBLE, so the space the label held is released once it has slid
            // out.
            owner.activity.chatTipsLabel.setVisibility(View.GONE);
        }
    }
}
