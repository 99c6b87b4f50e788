/*
 * Static helpers for an empty-string test and for date formatting; a fresh SimpleDateFormat per
 * call avoids sharing that non-thread-safe class.
 */
package com.melvolix.poppy.lib;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日期与字符串工具
 */
public class DateUtils {

    public static boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }

    public static String formatDate(Date date, String pattern) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
    }
}
