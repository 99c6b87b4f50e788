/*
 * Static validators for phone numbers, verification codes, usernames, nicknames, passwords and
 * password confirmation. Each returns true when the input is valid and otherwise puts a Chinese
 * error message in the shared static lastError. A successful check never clears lastError, so it
 * is meaningful only right after a false result. The checks that trim expect a non-null string.
 */
package com.melvolix.poppy.lib;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class InputValidator {
    public static final int COUNTRY_CODE_CHINA = 86;
    public static String lastError;

    public static final boolean isValidPhone(String phone) {
        return validateByType(phone, COUNTRY_CODE_CHINA);
    }

    /**
     * Only the China code is handled; any other code returns false and leaves lastError unchanged.
     */
    public static final boolean validateByType(String phone, int country_code) {
        boolean ret = false;
        switch (country_code) {
            case COUNTRY_CODE_CHINA:
                // Requires exactly 11 digits: '1', then one of 3, 4, 5 or 8, then nine more
                // digits. For example, 13812345678 passes and 12812345678 fails.
                ret = Pattern.matches("^1[3458][0-9]\\d{8}$", phone);
                if (!ret) {
                    lastError = "手机号不合法";
                }
                break;
        }
        return ret;
    }

    public static boolean isValidCode(String code) {
        boolean ret = false;
        // Accepts exactly five ASCII digits: "12345" passes, while "1234" and "123456" fail.
        ret = Pattern.matches("^[0-9]{5}$", code);
        if (!ret) {
            lastError = "验证码不合法";
        }
        return ret;
    }

    public static boolean isValidUsername(String username) {
        boolean ret = false;

        // Whitespace alone counts as empty, but the pattern below runs on the untrimmed string, so
        // a leading space makes the name invalid.
        if (username.trim().isEmpty()) {
            lastError = "用户名不能为空";
        } else {
            // 字母开头，后接数字、字母、下划线或连字符
            Pattern pattern = Pattern.compile("^[a-zA-Z][a-zA-Z0-9\\_\\-]*");
            Matcher matcher = pattern.matcher(username);
            if (!matcher.matches()) {
                lastError = "用户名不合法";
            } else {
                // Allows 4 to 16 characters inclusive, so "abc" is too short and "abcd" passes.
                int length = username.length();
                LogUtils.logDebug("username", "length:" + length);
                if (length < 4) {
                    lastError = "用户名太短了";
                } else if (length > 16) {
                    lastError = "用户名太长了";
                } else {
                    ret = true;
                }
            }
        }
        return ret;
    }

    public static boolean isValidNickname(String username) {
        boolean ret = false;

        if (username.trim().isEmpty()) {
            lastError = "昵称不能为空";
        } else {
            // 数字或字母或中文
            Pattern pattern = Pattern.compile("^[a-zA-Z\u4e00-\u9fff][a-zA-Z0-9\\_\\-\u4e00-\u9fff]*");
            Matcher matcher = pattern.matcher(username);
            if (!matcher.matches()) {
                lastError = "昵称不合法";
            } else {
                // 每个中文字符按两个字符长度计算
                int length = username.replaceAll("[\u4e00-\u9fff]", "aa").length();
                LogUtils.logDebug("nickname", "length:" + length);
                if (length < 4) {
                    lastError = "昵称太短了";
                } else if (length > 16) {
                    lastError = "昵称太长了";
                } else {
                    ret = true;
                }
            }
        }
        return ret;
    }

    public static boolean isValidPassword(String password) {
        boolean ret = false;

        if (password.trim().isEmpty()) {
            lastError = "密码不能为空";
        } else {
            //不能含有中文
            Pattern pattern = Pattern.compile("[^\u4e00-\u9fff]*");
            Matcher matcher = pattern.matcher(password);
            if (!matcher.matches()) {
                lastError = "密码不合法";
            } else {
                // Counted untrimmed, so spaces inside the 6 to 16 limit count toward the length.
                int length = password.length();
                if (length < 6) {
                    lastError = "密码太短了";
                } else if (length > 16) {
                    lastError = "密码太长了";
                } else {
                    ret = true;
                }
            }
        }
        return ret;
    }

    public static boolean passwordsMatch(String password, String repassword) {
        boolean ret = false;
        // A null or blank confirmation gets the same message as a mismatch. A null password with a
        // non-blank confirmation also fails, because equals(null) is false.
        if (repassword == null || repassword.trim().isEmpty()) {
            lastError = "两次密码不一致";
        } else {
            if (!repassword.equals(password)) {
                lastError = "两次密码不一致";
            } else {
                ret = true;
            }
        }
        return ret;
    }
}
