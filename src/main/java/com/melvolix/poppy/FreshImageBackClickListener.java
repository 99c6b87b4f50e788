/*
 * Click handler that only asks DiscoverFreshImageActivity to show its camera dialog; the clicked
 * view is ignored.
 */
package com.melvolix.poppy;

import android.view.View;

class FreshImageBackClickListener implements View.OnClickListener {

    final DiscoverFreshImageActivity activity;

    FreshImageBackClickListener(DiscoverFreshImageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.showCameraDialog();
    }
}
