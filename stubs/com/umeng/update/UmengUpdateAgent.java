// Stand-in for Umeng auto-update (com.umeng.update.UmengUpdateAgent): holds the listener that a
// check answers; there is never an update, so no dialog is shown.
package com.umeng.update;

import android.content.Context;

public class UmengUpdateAgent {

    static UmengUpdateListener listener;

    public static void setUpdateListener(UmengUpdateListener updateListener) {
        listener = updateListener;
    }

    public static void showUpdateDialog(Context context, UpdateResponse response) {
    }
}
