/*
 * Click handler whose only action is to open the real-shoot screen's camera menu.
 */
package com.melvolix.poppy;

import android.view.View;

class RealShootRefreshClickListener implements View.OnClickListener {
    final DiscoverRealShootImageActivity activity;

    RealShootRefreshClickListener(DiscoverRealShootImageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.showCameraMenu();
    }
}
