/*
 * Static helpers that share no state except a lazily created transliterator. They cover unit
 * conversion and screen queries, window flags, and display formatting for counts, times, sizes and
 * durations. They also handle pinyin and phone-number normalisation, level-to-drawable lookups,
 * and network and file-size checks. Each method stands alone; the only pairing is that detachView
 * takes the view returned by attachView.
 */
package com.melvolix.poppy.lib;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.icu.text.Transliterator;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.TypedValue;
import android.view.HapticFeedbackConstants;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.melvolix.poppy.R;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * 屏幕、尺寸、格式化等常用工具
 */
public class ScreenUtils {

    /**
     * Indexed by charm level 0..9; getCharmIcon clamps levels into this range.
     */
    private static final int[] SILVER_CHARM_ICONS = {
            R.drawable.general_icon_charm_silver_0, R.drawable.general_icon_charm_silver_1,
            R.drawable.general_icon_charm_silver_2, R.drawable.general_icon_charm_silver_3,
            R.drawable.general_icon_charm_silver_4, R.drawable.general_icon_charm_silver_5,
            R.drawable.general_icon_charm_silver_6, R.drawable.general_icon_charm_silver_7,
            R.drawable.general_icon_charm_silver_8, R.drawable.general_icon_charm_silver_9};

    /**
     * Gold has eleven levels, 0..10, one more than silver.
     */
    private static final int[] GOLD_CHARM_ICONS = {
            R.drawable.general_icon_charm_gold_0, R.drawable.general_icon_charm_gold_1,
            R.drawable.general_icon_charm_gold_2, R.drawable.general_icon_charm_gold_3,
            R.drawable.general_icon_charm_gold_4, R.drawable.general_icon_charm_gold_5,
            R.drawable.general_icon_charm_gold_6, R.drawable.general_icon_charm_gold_7,
            R.drawable.general_icon_charm_gold_8, R.drawable.general_icon_charm_gold_9,
            R.drawable.general_icon_charm_gold_10};

    /**
     * Index 0 is the secret icon, so the constellation numbers 1..12 index the array directly.
     */
    private static final int[] CONSTELLATION_ICONS = {
            R.drawable.general_icon_constellation_secret,
            R.drawable.general_icon_constellation_1, R.drawable.general_icon_constellation_2,
            R.drawable.general_icon_constellation_3, R.drawable.general_icon_constellation_4,
            R.drawable.general_icon_constellation_5, R.drawable.general_icon_constellation_6,
            R.drawable.general_icon_constellation_7, R.drawable.general_icon_constellation_8,
            R.drawable.general_icon_constellation_9, R.drawable.general_icon_constellation_10,
            R.drawable.general_icon_constellation_11, R.drawable.general_icon_constellation_12};

    /**
     * Created on the first toPinyin call and reused afterwards; toPinyin's synchronized guards
     * both its creation and its use.
     */
    private static Transliterator pinyin;

    /* ---------------- 尺寸 ---------------- */

    /**
     * dp 转像素，四舍五入到整数
     */
    public static int dpToPx(Resources res, int dp) {
        // For example, 16 dp at density 1.5 gives 24 px, and at density 1.33 it gives 21.28, which
        // rounds to 21.
        return Math.round(dp * res.getDisplayMetrics().density);
    }

    public static float spToPx(Resources res, int sp) {
        // Unlike dpToPx, this returns an unrounded float and includes the user's font scale.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, res.getDisplayMetrics());
    }

    @SuppressWarnings("deprecation")
    public static Point getScreenSize(Activity activity) {
        Point size = new Point();
        // Gives the area available to apps, which can be smaller than the physical screen when a
        // navigation bar is shown.
        activity.getWindowManager().getDefaultDisplay().getSize(size);
        return size;
    }

    /**
     * 视图左上角在屏幕上的位置
     */
    public static Point getViewPosition(View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        return new Point(location[0], location[1]);
    }

    /* ---------------- 窗口 ---------------- */

    /**
     * 私密内容的窗口：不允许截屏。在 setContentView 之后调用。
     */
    public static void initWindow(Activity activity) {
        // FLAG_SECURE also blanks the window in the recent-apps thumbnail.
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
    }

    /**
     * 无标题全屏。须在 super.onCreate 之前调用。
     */
    public static void setFullScreen(Activity activity) {
        // requestWindowFeature throws once content has been set, which is why this call must come
        // early.
        activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * Adds an empty view that keeps the screen on while it is attached; hand it back to detachView.
     */
    public static View attachView(Activity activity) {
        View view = new View(activity);
        // A zero-size view added to the decor view keeps the screen awake while it stays attached,
        // without changing the window's own flags.
        view.setKeepScreenOn(true);
        ViewGroup content = (ViewGroup) activity.getWindow().getDecorView();
        content.addView(view, new ViewGroup.LayoutParams(0, 0));
        return view;
    }

    public static void detachView(Activity activity, View view) {
        // Does nothing for a null view or one that is already detached.
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    public static void performFeedback(View view) {
        view.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
    }

    /* ---------------- 格式化 ---------------- */

    /**
     * 计数显示：一万以上显示为“x.x万”
     */
    public static String formatCount(int count) {
        // Below 10000 the number is shown as it is; above, one decimal of ten-thousands is shown,
        // so 12345 becomes "1.2万" and 99999 becomes "10.0万".
        if (count < 10000) {
            return String.valueOf(count);
        }
        return String.format(Locale.CHINA, "%.1f万", count / 10000f);
    }

    /**
     * 时间（毫秒）显示：当天为“HH:mm”，当年为“MM-dd HH:mm”，更早为“yyyy-MM-dd HH:mm”
     */
    public static String formatTime(long millis) {
        Calendar now = Calendar.getInstance();
        Calendar time = Calendar.getInstance();
        time.setTimeInMillis(millis);
        String pattern;
        // The year is compared first, so the same day of the year in another year still gets the
        // full date.
        if (now.get(Calendar.YEAR) != time.get(Calendar.YEAR)) {
            pattern = "yyyy-MM-dd HH:mm";
        } else if (now.get(Calendar.DAY_OF_YEAR) != time.get(Calendar.DAY_OF_YEAR)) {
            pattern = "MM-dd HH:mm";
        } else {
            pattern = "HH:mm";
        }
        return new SimpleDateFormat(pattern, Locale.CHINA).format(time.getTime());
    }

    /**
     * 语音时长（秒），如 8 显示为 8"
     */
    public static String formatDuration(int seconds) {
        return seconds + "\"";
    }

    public static String formatSize(long bytes) {
        // Thresholds use binary units: 1536 bytes gives "1.5KB" and 1048576 gives "1.0MB".
        if (bytes < 1024) {
            return bytes + "B";
        } else if (bytes < 1024 * 1024) {
            return String.format(Locale.CHINA, "%.1fKB", bytes / 1024f);
        }
        return String.format(Locale.CHINA, "%.1fMB", bytes / (1024f * 1024f));
    }

    /**
     * 解析“yyyy-MM-dd HH:mm:ss”为毫秒，无法解析时返回 0
     */
    public static long parseMillis(String dateTime) {
        if (dateTime == null) {
            return 0;
        }
        try {
            // Parsed in the device's default time zone; text after the seconds is ignored, because
            // parse stops where the pattern ends.
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).parse(dateTime).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    /**
     * 汉字转拼音（不带声调），其他字符原样保留
     */
    public static synchronized String toPinyin(String text) {
        if (text == null) {
            return "";
        }
        if (pinyin == null) {
            // "Han-Latin" turns Chinese characters into pinyin with tone marks, and "Latin-ASCII"
            // then reduces those to plain letters.
            pinyin = Transliterator.getInstance("Han-Latin; Latin-ASCII");
        }
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < text.length(); ) {
            // The loop steps by code point, so a supplementary character made of two chars is read
            // and copied whole.
            int c = text.codePointAt(i);
            String ch = new String(Character.toChars(c));
            // 逐字转换，汉字之间不加空格
            result.append(Character.UnicodeScript.of(c) == Character.UnicodeScript.HAN
                    ? pinyin.transliterate(ch) : ch);
            i += Character.charCount(c);
        }
        return result.toString();
    }

    /**
     * 电话号码只留数字，并去掉中国区号（0086 或 13 位号码前的 86）
     */
    public static String normalizeNumber(String number) {
        // number must not be null. For example, "+86 123 4567 8901" becomes the digits
        // "8612345678901"; that is 13 digits starting with 86, so the result is "12345678901". A
        // leading "0086" is removed at any length.
        String digits = number.replaceAll("[^0-9]", "");
        if (digits.startsWith("0086")) {
            return digits.substring(4);
        }
        if (digits.startsWith("86") && digits.length() == 13) {
            return digits.substring(2);
        }
        return digits;
    }

    /* ---------------- 资源 ---------------- */

    /**
     * 图片地址：服务器给出的地址直接使用，空值为 ""
     */
    public static String getImageUrl(String url) {
        // Only surrounding whitespace is trimmed; the url is otherwise returned unchanged.
        return url == null ? "" : url.trim();
    }

    /**
     * 魅力图标：type 0 为银色，其他为金色；级别超出范围时取最近的一级
     */
    public static int getCharmIcon(int type, int level) {
        int[] icons = type == 0 ? SILVER_CHARM_ICONS : GOLD_CHARM_ICONS;
        // For example, level -1 gives index 0, and level 15 gives the last icon (index 9 for
        // silver, 10 for gold).
        return icons[Math.max(0, Math.min(level, icons.length - 1))];
    }

    /**
     * 星座图标：1 到 12，其他值为保密
     */
    public static int getConstellationIcon(int constellation) {
        // The array has 13 entries, so valid values are 1..12; 0, negatives and 13 or more fall
        // back to index 0.
        if (constellation < 1 || constellation >= CONSTELLATION_ICONS.length) {
            return CONSTELLATION_ICONS[0];
        }
        return CONSTELLATION_ICONS[constellation];
    }

    /* ---------------- 系统 ---------------- */

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Having no ConnectivityManager and having no active network both count as offline.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * 文件或目录的总字节数
     */
    public static long getSize(File file) {
        // Directories are summed recursively. listFiles returns null for an unreadable directory
        // or a missing path, and either counts as 0.
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] files = file.listFiles();
        if (files != null) {
            for (File f : files) {
                size += getSize(f);
            }
        }
        return size;
    }
}
