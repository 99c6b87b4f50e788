// Stand-in for Umeng auto-update (com.umeng.update.UmengUpdateListener), implemented by the app.
package com.umeng.update;

public interface UmengUpdateListener {

    /** status: 0 update available, 1 no update, 2 no Wi-Fi, 3 timeout */
    void onUpdateReturned(int status, UpdateResponse response);
}
