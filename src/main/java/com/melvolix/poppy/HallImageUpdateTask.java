package com.melvolix.poppy;

import com.melvolix.poppy.widget.SquareLetterView;

/**
 * Runnable wrapper so the guide that highlights the watched square and the shake button can be
 * queued and run later; it only forwards the square to the activity.
 */
class HallImageUpdateTask implements Runnable {

    final DiscoverHallActivity activity;
    final SquareLetterView squareView;

    HallImageUpdateTask(DiscoverHallActivity activity, SquareLetterView squareView) {
        this.activity = activity;
        this.squareView = squareView;
    }

    @Override
    public void run() {
        // Uses the activity and view captured at construction, even if the activity has since
        // changed state.
        activity.animateShakeButton(squareView);
    }
}
