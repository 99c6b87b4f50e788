// Stand-in for Umeng analytics (com.umeng.analytics.MobclickAgent): the app's event calls do nothing.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

    /**
     * Nothing is recorded here, unlike the real agent, which records and reports each event.
     */
    public static void onEvent(Context context, String eventId) {
    }

    public static void onEvent(Context context, String eventId, String label) {
    }
}
