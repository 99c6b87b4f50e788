/*
 * Reports a flower-sending request. Success shows a toast of a fixed prefix plus the flowerCount
 * given at construction; an error shows its message.
 */
package com.melvolix.poppy;

import com.melvolix.image.ResultCallback;

class HallFlowerSendCallback implements ResultCallback {

    final DiscoverHallActivity activity;
    /**
     * Used only in the success toast; a count of 3 appends "3" to the prefix.
     */
    final int flowerCount;

    HallFlowerSendCallback(DiscoverHallActivity activity, int flowerCount) {
        this.activity = activity;
        this.flowerCount = flowerCount;
    }

    @Override
    public void onSuccess(Object obj) {
        activity.showToast("\u9001\u82b1x" + flowerCount);
    }

    @Override
    public void onError(String error) {
        activity.showToast(error);
    }
}
