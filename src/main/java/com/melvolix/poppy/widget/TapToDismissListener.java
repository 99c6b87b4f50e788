/*
 * Touch listener on the pager that hides the viewer on a tap: it records where the finger went
 * down and, on release, hides if the finger moved less than 10 pixels on both axes.
 */
package com.melvolix.poppy.widget;

import android.view.MotionEvent;
import android.view.View;

class TapToDismissListener implements View.OnTouchListener {

    private float downX;
    private float downY;

    final SpaceImageViewer viewer;

    TapToDismissListener(SpaceImageViewer viewer){
        this.viewer = viewer;
    }
    @Override
    public boolean onTouch(View v, MotionEvent event) {

        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            downY = event.getY();
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            float upX = event.getY() - downY;
            float upY = event.getX() - downX;
            // a tap without movement hides the viewer
            if (Math.abs(upX) < 10 && Math.abs(upY) < 10) {
                viewer.hideViewer();
            }
        }
        // Returning false leaves the event to the pager itself, so swipes still change pages.
        return false;
    }
}
