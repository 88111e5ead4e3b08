package com.syvenix.app.utils;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * String helpers: versions, dates from epoch seconds, validators.
 */
public class StringUtil {

    /**
     * Compares dotted versions part by part (missing or non-numeric parts count as 0).
     *
     * @return 1 when installed is older than min (an update is required), 0 when equal, -1 when newer
     */
    public static int compare(String installed, String min) {
        // The dot is escaped because split takes a regex. compare("1.2", "1.10") gives 1 since 2 <
        // 10, and "1.2" against "1.2.0" gives 0.
        String[] a = installed.split("\\.");
        String[] b = min.split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int x = i < a.length ? toInt(a[i]) : 0;
            int y = i < b.length ? toInt(b[i]) : 0;
            if (x != y) {
                return x < y ? 1 : -1;
            }
        }
        return 0;
    }

    private static int toInt(String s) {
        try {
            // A part such as "3-beta" does not parse and counts as 0.
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String format(String pattern, Long sec) {
        // Seconds are turned into milliseconds for Date. A null sec throws on unboxing, and the
        // device time zone applies.
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(sec * 1000L));
    }

    public static String getFullDate(Long sec) {
        return format("yyyy-MM-dd", sec);
    }

    public static String getFullChsDate(Long sec) {
        return format("yyyy年MM月dd日", sec);
    }

    public static String getFullDateTime(Long sec) {
        return format("yyyy-MM-dd HH:mm", sec);
    }

    public static String getFullTime(Long sec) {
        return format("HH:mm", sec);
    }

    /**
     * 刚刚 / x分钟前 / x小时前 / x天前 (under a week), else the date; "" for null.
     */
    public static String prettyDateWithReference(Long sec) {
        if (sec == null) {
            return "";
        }
        // A future timestamp gives a negative difference, which shows as 刚刚. A 7200 s difference
        // gives 2小时前.
        long diff = System.currentTimeMillis() / 1000L - sec;
        if (diff < 60) {
            return "刚刚";
        } else if (diff < 3600) {
            return diff / 60 + "分钟前";
        } else if (diff < 86400) {
            return diff / 3600 + "小时前";
        } else if (diff < 7 * 86400) {
            return diff / 86400 + "天前";
        }
        return getFullDate(sec);
    }

    /**
     * English semester word to Chinese; other values are returned as they are.
     */
    public static String seasonEng2Chs(String semester) {
        if ("spring".equalsIgnoreCase(semester)) {
            return "春季";
        } else if ("summer".equalsIgnoreCase(semester)) {
            return "夏季";
        } else if ("autumn".equalsIgnoreCase(semester) || "fall".equalsIgnoreCase(semester)) {
            return "秋季";
        } else if ("winter".equalsIgnoreCase(semester)) {
            return "冬季";
        }
        return semester;
    }

    public static String toEncodedURL(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    /** True when s contains a Chinese (CJK) character. */
    public static boolean isChinese(String s) {
        // U+4E00–U+9FA5 covers the basic CJK ideographs only, so extension blocks do not match. A
        // null s throws.
        return Pattern.compile("[\\u4e00-\\u9fa5]").matcher(s).find();
    }

    public static boolean isEmail(String s) {
        return Pattern.matches("^[\\w.+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$", s);
    }

    /** 11 digits starting with 1. */
    public static boolean isMobileNumber(String s) {
        return Pattern.matches("^1\\d{10}$", s);
    }

    /** 15 digits, or 17 digits then a digit or X. */
    public static boolean isIdentityCard(String s) {
        // Checks the format only; the check digit is not verified.
        return Pattern.matches("^(\\d{15}|\\d{17}[\\dXx])$", s);
    }
}
