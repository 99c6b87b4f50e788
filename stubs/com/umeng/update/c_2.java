// Stand-in for Umeng auto-update under the obfuscated name the app calls (com.umeng.update.c_2,
// the UmengUpdateAgent of one SDK build). A check answers "no update" (status 1) on the main
// thread, to the listener set at that time (the app sets it just after starting the check).
package com.umeng.update;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class c_2 {

    /** update */
    public static void a(Context context) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                UmengUpdateListener current = UmengUpdateAgent.listener;
                if (current != null) {
                    current.onUpdateReturned(1, null);
                }
            }
        });
    }

    /** setUpdateOnlyWifi */
    public static void b(boolean onlyWifi) {
    }

    /** setUpdateAutoPopup */
    public static void c(boolean autoPopup) {
    }

    /** setUpdateListener */
    public static void a(UmengUpdateListener listener) {
        UmengUpdateAgent.setUpdateListener(listener);
    }
}
