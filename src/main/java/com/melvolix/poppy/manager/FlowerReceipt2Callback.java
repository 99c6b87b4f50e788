/*
 * Completes a receipt sent by DiscoverManager.sendReceipt2: on code 100 it lowers the stored
 * flower balance by the flowers sent and then passes the raw JSON to the listener, while other
 * codes and transport errors go to onError.
 */
package com.melvolix.poppy.manager;

import org.json.JSONObject;

import com.melvolix.image.ApiRequest;
import com.melvolix.image.ResultCallback;
import com.melvolix.poppy.lib.LogUtils;

class FlowerReceipt2Callback implements ApiRequest.ApiCallback {

    final DiscoverManager manager;
    final int flowerCount;
    final ResultCallback listener;

    FlowerReceipt2Callback(DiscoverManager manager, int flowerCount, ResultCallback listener) {
        this.manager = manager;
        this.flowerCount = flowerCount;
        this.listener = listener;
    }

    @Override
    public void onSuccess(int code, String error, JSONObject json) {

        if (code == 100) {
            // Heart-only sends carry 0 flowers and skip the update; 5 flowers gives
            // addFlowers(-5).
            if (flowerCount != 0) {
                manager.userStore.addFlowers(flowerCount * -1);
            }
            listener.onSuccess(json);
        } else {
            listener.onError(error);
        }
    }

    @Override
    public void onError(String error) {
        LogUtils.logDebug("DiscoverManager", "error: " + error);
        listener.onError(error);
    }
}
