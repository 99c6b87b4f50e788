/*
 * Click handler whose only action is to show the gender filter on the real-shoot screen.
 */
package com.melvolix.poppy;

import android.view.View;

class RealShootRetryClickListener implements View.OnClickListener {

    final DiscoverRealShootImageActivity activity;

    RealShootRetryClickListener(DiscoverRealShootImageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.showGenderFilter();
    }

}
