/*
 * Click handler that only opens DiscoverHallActivity's camera menu.
 */
package com.melvolix.poppy;

import android.view.View;

class HallRefreshClickListener implements View.OnClickListener {

    final DiscoverHallActivity activity;

    HallRefreshClickListener(DiscoverHallActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.showCameraMenu();
    }
}
