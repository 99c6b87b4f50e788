package com.melvolix.poppy;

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
        // The 500 ms duration is set in code and overrides the one in the animation file.
        outAnimation.setDuration(500L);
        outAnimation.setAnimationListener(new ChatTipsAnimationListener(this));
        activity.chatTipsLabel.startAnimation(outAnimation);
    }
}
