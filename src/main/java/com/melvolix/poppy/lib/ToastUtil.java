/*
 * Keeps one static Toast, so a new message first cancels the one on screen. cancel() also drops
 * the reference.
 */
package com.melvolix.poppy.lib;

import android.content.Context;
import android.widget.Toast;

/**
 * 全局唯一的 Toast：新的提示替换正在显示的提示。
 */
public class ToastUtil {

    private static Toast toast;

    public static void show(Context context, String text) {
        if (toast != null) {
            toast.cancel();
        }
        // The application context is used so the static field holds no Activity.
        toast = Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT);
        toast.show();
    }

    public static void cancel() {
        if (toast != null) {
            toast.cancel();
            toast = null;
        }
    }
}
