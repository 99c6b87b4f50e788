/*
 * Click handler that only calls showFilterDialog on DiscoverFreshImageActivity; the clicked view
 * is not used.
 */
package com.melvolix.poppy;

import android.view.View;

class FreshImageRetryClickListener implements View.OnClickListener {

    final DiscoverFreshImageActivity activity;

    FreshImageRetryClickListener(DiscoverFreshImageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.showFilterDialog();
    }
}
