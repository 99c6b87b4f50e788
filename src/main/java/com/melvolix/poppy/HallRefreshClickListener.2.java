package com.melvolix.poppy;

import android.view.View;

/**
 * Refresh button handler; despite the name it opens the gender filter choice instead of reloading.
 */
class HallRefreshClickListener implements View.OnClickListener {

    final DiscoverHallActivity activity;

    HallRefreshClickListener(DiscoverHallActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.showGenderFilter();
    }
}
