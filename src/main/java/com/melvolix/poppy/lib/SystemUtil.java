/*
 * Process-level setup called from MApplication.onCreate; only the application context is passed
 * on, so the handler never holds an activity.
 */
package com.melvolix.poppy.lib;

import android.content.Context;

/**
 * 应用级初始化
 */
public class SystemUtil {

    /**
     * Installs the crash handler for the whole process with the application context. Calling it
     * again only installs the same handler again.
     */
    public static void init(Context context) {
        CrashHandler.getInstance().init(context.getApplicationContext());
    }
}
