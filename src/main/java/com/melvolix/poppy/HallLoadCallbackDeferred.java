/*
 * Handles a hall load like HallLoadCallback, but progress is dismissed last, after the squares are
 * shown or the error toast appears.
 */
package com.melvolix.poppy;

import java.util.ArrayList;

import com.melvolix.image.ResultCallback;

class HallLoadCallbackDeferred implements ResultCallback {

    final DiscoverHallActivity activity;

    HallLoadCallbackDeferred(DiscoverHallActivity activity) {
        this.activity = activity;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onSuccess(Object data) {
        ArrayList squares = (ArrayList) data;
        activity.showSquares(squares);
        // Clearing loading on both paths lets the next load request go through.
        activity.loading = false;
        activity.dismissProgress();
    }

    @Override
    public void onError(String errorMessage) {
        activity.showToast(errorMessage);
        activity.loading = false;
        activity.dismissProgress();
    }
}
