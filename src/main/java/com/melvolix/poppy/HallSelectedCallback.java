/*
 * Success marks the activity's badButton as selected and ignores the result object; an error is
 * shown as a toast.
 */
package com.melvolix.poppy;

import com.melvolix.image.ResultCallback;

class HallSelectedCallback implements ResultCallback {

    final DiscoverHallActivity activity;

    HallSelectedCallback(DiscoverHallActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(Object obj) {
        activity.badButton.setSelected(true);
    }

    @Override
    public void onError(String error) {
        activity.showToast(error);
    }
}
