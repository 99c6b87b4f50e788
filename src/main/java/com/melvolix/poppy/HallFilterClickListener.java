/*
 * Forwards a tap on the hall's filter cell to DiscoverHallActivity.showGenderFilter and holds the
 * activity for the listener's lifetime.
 */
package com.melvolix.poppy;

import android.view.View;

/**
 * Filter cell handler; it opens the gender filter choice.
 */
class HallFilterClickListener implements View.OnClickListener {

    final DiscoverHallActivity activity;

    HallFilterClickListener(DiscoverHallActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.showGenderFilter();
    }
}
