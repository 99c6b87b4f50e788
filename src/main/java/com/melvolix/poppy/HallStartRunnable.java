/*
 * Deferred task that starts the hall's center-square animation when it is run.
 */
package com.melvolix.poppy;

class HallStartRunnable implements Runnable {

    final DiscoverHallActivity activity;

    HallStartRunnable(DiscoverHallActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.animateCenterSquare();
    }

}
