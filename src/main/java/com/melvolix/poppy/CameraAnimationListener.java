/*
 * Follows the camera filter panel's animation. The panel is made visible when the animation
 * starts, so it shows while animating in; repeat and end change nothing.
 */
package com.melvolix.poppy;

import android.view.View;
import android.view.animation.Animation;

class CameraAnimationListener implements Animation.AnimationListener {
    final CameraActivity activity;

    CameraAnimationListener(CameraActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationStart(Animation animation) {
        activity.filterPanel.setVisibility(View.VISIBLE);
    }


    @Override
    public void onAnimationRepeat(Animation animation) {
    }


    @Override
    public void onAnimationEnd(Animation animation) {

    }
}
