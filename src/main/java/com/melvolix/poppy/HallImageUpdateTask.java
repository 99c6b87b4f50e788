package com.melvolix.poppy;

import com.melvolix.poppy.widget.SquareLetterView;

/**
 * Runnable wrapper so the square image update can be queued and run later; it only forwards both
 * references to the static updater.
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
        DiscoverHallActivity.updateSquareImage(activity, squareView);
    }
}
