/*
 * Shows a guide dialog for a screen once. show checks a first-open flag keyed by the enum
 * constant's name and marks it done before building the dialog, so the guide appears once even if
 * showing fails. The show is posted to the decor view, so it runs later on the UI thread. A
 * non-full guide is sized to the window's visible area below the status bar, whose height is
 * looked up once by reflection and cached in a static field.
 */
package com.melvolix.poppy.video;

import android.app.Activity;
import android.graphics.Rect;
import android.util.Log;
import android.view.View;

import com.melvolix.poppy.manager.UserManager;
import com.melvolix.poppy.widget.GuideDialog;

import java.lang.reflect.Field;

public class GuideHelper {
    public enum GuideType {
        LIANXIU_MAIN,
        RECORD_VIDEO,
        RECORD_AUDIO,
        ADD_MODULE,
        LIANYUN_MAIN,
        MERCHANT_PUBLISH_INFORMATION,
        MERCHANT_PUBLISH_ADV
    }

    /**
     * Zero means not yet resolved; a failed lookup leaves it zero, so the next call tries again.
     */
    private static int statusBarHeight = 0;
    
    public static void show(Activity activity, GuideType type, boolean isFull) {
        try {
            String page = String.valueOf(type);
            if (UserManager.isFirstOpenPage(activity, page)) {
                UserManager.markFirstOpenPageDone(activity, page);
                final GuideDialog gd = new GuideDialog(activity, type);
                View decorView = activity.getWindow().getDecorView();
                if (!isFull) {
                    Rect startRect = new Rect();
                    decorView.getGlobalVisibleRect(startRect);
                    gd.setOffsetTop(getStatusBarHeight(activity));
                    gd.setHeight(startRect.bottom);
                }
                decorView.post(new GuideRunnable(gd));
            }
        } catch (Exception e) {
            Log.e("showGuide", "", e);
        }
    }

    /**
     * 获取状态栏高度
     */
    public static int getStatusBarHeight(Activity ctx) {
        if (statusBarHeight == 0) {
            try {
                Class<?> c = Class.forName("com.android.internal.R$dimen");
                Object o = c.newInstance();
                Field field = c.getField("status_bar_height");
                statusBarHeight = ctx.getResources().getDimensionPixelSize((Integer) field.get(o));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return statusBarHeight;
    }
}
