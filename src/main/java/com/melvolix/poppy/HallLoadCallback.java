/*
 * Receives the hall square list: success passes it to showSquares and an error shows a toast. Both
 * paths dismiss progress first and clear the loading flag so another load may start.
 */
package com.melvolix.poppy;

import java.util.ArrayList;

import com.melvolix.image.ResultCallback;

class HallLoadCallback implements ResultCallback {

    final DiscoverHallActivity activity;

    HallLoadCallback(DiscoverHallActivity activity) {
        this.activity = activity;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onSuccess(Object data) {
        activity.dismissProgress();
        // Raw ArrayList cast; any other payload type throws ClassCastException.
        ArrayList squares = (ArrayList) data;
        activity.showSquares(squares);
        activity.loading = false;
    }

    @Override
    public void onError(String errorMessage) {
        activity.dismissProgress();
        activity.showToast(errorMessage);
        activity.loading = false;
    }

}
