/*
 * Turns timestamps, given as Date objects or epoch milliseconds, into display strings: fixed
 * patterns, Chinese relative phrases for recent times, or an age in whole years. Every formatting
 * overload ends in format(String, Date), and the long overloads first wrap the milliseconds in a
 * Date. when(long) picks a phrase from the minutes elapsed until now, and falls back to
 * formatWithoutYear, isCurrentYear and formatWithMin for older times. No state is kept between
 * calls.
 */
package com.landavia.suizhen.android.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日期时间格式化类。
 */
public class TimeFormater {

    /**
     * yyyy-MM-dd
     */
    public static final String FORMATTER_DATE_HYPHEN = "yyyy-MM-dd";

    /**
     * 默认格式包含年月日时分秒
     */
    public static final String FORMATTER_DEFAULT = "yyyy年MM月dd日 HH:mm:ss";

    /**
     * yyyy-MM-dd HH:mm:ss
     */
    public static final String FORMATTER_DATE_TIME = "yyyy-MM-dd HH:mm:ss";

    /**
     * 格式包含年月日
     */
    public static final String FORMATTER_DATE = "yyyy年MM月dd日";

    /**
     * 格式包含年月日时分
     */
    public static final String FORMATTER_DATE_MIN = "yyyy年MM月dd日 HH:mm";

    /**
     * 自定义 半个小时前
     */
    public static final String TIME_HALF_HOUR = "半个小时前";
    /**
     * 自定义 分钟前
     */
    public static final String TIME_MIN_AGO = "分钟前";
    /**
     * 自定义 天前
     */
    public static final String TIME_DAY = "天前";
    /**
     * 自定义 小时前
     */
    public static final String TIME_HOUR = "小时前";
    /**
     * 自定义 刚刚
     */
    public static final String TIME_NOW = "刚刚";
    /**
     * 自定义 前天
     */
    public static final String TIME_YESTERDAY_BEFORE = "前天";

    /**
     * 自定义 昨天 包含时分
     */
    public static final String TIME_YESTERDAY = "昨天";

    // 格式化日期时间字符串
    public static String format(Date date) {
        return format(FORMATTER_DEFAULT, date);
    }

    // 格式化日期时间
    public static String format(long timeInMils) {
        return format(FORMATTER_DEFAULT, new Date(timeInMils));
    }

    // 格式化日期时间，不显示年
    public static String formatWithoutYear(long timeInMils) {
        // The pattern keeps only the 24-hour hour and minute, so month and day are dropped along
        // with the year.
        return format("HH:mm", new Date(timeInMils));
    }

    // 格式化日期时间，不显示年
    public static String formatWithoutYear(Date date) {
        return format("HH:mm", date);
    }

    // 格式化日期
    public static String formatWithDate(long timeInMils) {
        return format(FORMATTER_DATE, timeInMils);
    }

    // 格式化日期
    public static String formatWithDate(Date date) {
        return format(FORMATTER_DATE, date);
    }

    // 格式化 年月日时间 包含时分显示
    public static String formatWithMin(long timeInMils) {
        return format(FORMATTER_DATE_MIN, timeInMils);
    }

    // 格式化 年月日时间 包含时分显示
    public static String formatWithMin(Date date) {
        return format(FORMATTER_DATE_MIN, date);
    }

    /**
     * 用于图表展示的时间格式
     */
    public static String formatForChart(Date date) {
        return format("MM/dd", date);
    }

    /**
     * 用于图表展示的时间格式
     */
    public static String formatForChart(long timeInMils) {
        return format("MM/dd", timeInMils);
    }

    /**
     * 判断是否当前年份
     */
    public static boolean isCurrentYear(long timeInMils, long currentMils) {
        // Both instants are formatted as four-digit years in the default time zone and compared as
        // text. The result says whether they share a calendar year; the second argument need not
        // be the present.
        String year = format("yyyy", new Date(timeInMils));
        String currentYear = format("yyyy", new Date(currentMils));
        if (year.equalsIgnoreCase(currentYear)) {
            return true;
        }
        return false;

    }

    /**
     * 判断是否当前年份
     */
    public static boolean isCurrentYear(Date d1, Date d2) {
        String year = format("yyyy", d1);
        String currentYear = format("yyyy", d2);
        if (year.equalsIgnoreCase(currentYear)) {
            return true;
        }
        return false;

    }

    public static String format(String format, long timeInMils) {
        return format(format, new Date(timeInMils));
    }

    // format转化
    public static String format(String format, Date date) {
        // A new SimpleDateFormat is built on every call, so no formatter instance is shared
        // between callers. The default time zone also applies.
        return new SimpleDateFormat(format, Locale.getDefault()).format(date);
    }

    public static String when(Date date) {
        return when(date.getTime());
    }

    // 刚刚-30分钟前-小时前-昨天hh:mm-MM月dd日 HH:mm
    public static String when(String timeInMils) {
        // Stays empty when the text is not a valid long, including null, so callers get "" instead
        // of an exception.
        String s = "";
        try {
            long timestamp = Long.parseLong(timeInMils);
            s = when(timestamp);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return s;
    }

    //刚刚-30分钟内-昨天hh:mm-MM月dd日 HH:mm
    public static String when(long timeInMils) {
        // Hour and day are counted in minutes (60 and 1440), not milliseconds; only minute is in
        // milliseconds.
        long current = System.currentTimeMillis();
        long minute = 60 * 1000;
        long hour = 60;
        long day = 24 * hour;
        // This is positive for past timestamps. A timestamp more than a minute in the future gives
        // a negative count and falls through to the final date branch.
        long tempCurrent = current - timeInMils;
        // Integer division truncates toward zero, so both 59999 ms and -59999 ms give 0 and are
        // shown as 刚刚.
        long value = tempCurrent / minute;
        if (value == 0) {
            return TIME_NOW;
        } else if (value > 0 && value < hour / 2) {
            return (value + TIME_MIN_AGO);
        } else if (value == hour / 2) {
            return TIME_HALF_HOUR;
        } else if (value > hour / 2 && value < hour) {
            return (value + TIME_MIN_AGO);
        } else if (value >= hour && value < day) {
            // Whole hours are truncated: 150 minutes gives 150 / 60 = 2, so the result is 2小时前.
            return (value / hour + TIME_HOUR);
        } else if (value >= day && value < 2 * day) {
            // This branch is chosen by elapsed minutes from 1440 to 2879. For example, 2000
            // minutes ago shows 昨天 followed by the HH:mm of the timestamp.
            return TIME_YESTERDAY + formatWithoutYear(timeInMils);
        } else {
            String format = "MM月dd日 HH:mm";
            // Times in the current year leave out the year and show the month, day, hour and
            // minute; older times use FORMATTER_DATE_MIN, which includes the year.
            if (isCurrentYear(timeInMils, current)) {
                return format(format, timeInMils);
            } else {
                return formatWithMin(timeInMils);
            }
        }
    }

    public static int getAgeByBirthday(Date birthDay) {
        Calendar cal = Calendar.getInstance();
        // Only a birthday later than the current moment is rejected; a birthday equal to now gives
        // an age of 0.
        if (cal.getTime().before(birthDay)) { // 出生日期晚于当前时间，无法计算
            throw new IllegalArgumentException(
                    "The birthDay is before Now.It's unbelievable!");
        }
        int yearNow = cal.get(Calendar.YEAR);  // 当前年份
        int monthNow = cal.get(Calendar.MONTH) + 1;  // 当前月份
        int dayOfMonthNow = cal.get(Calendar.DAY_OF_MONTH); // 当前日期
        // The current year, month and day must be read before this line, because the same Calendar
        // is then reused for the birthday fields.
        cal.setTime(birthDay);
        int yearBirth = cal.get(Calendar.YEAR);
        int monthBirth = cal.get(Calendar.MONTH)+1;   // 取得月份是从0开始的，在自于1，所以加1
        int dayOfMonthBirth = cal.get(Calendar.DAY_OF_MONTH);
        int age = yearNow - yearBirth;   // 计算整岁数
        // The year difference is cut by one when this year's birthday has not come yet. For
        // example, a birthday of month 5 day 10, with today at month 5 day 9 and a difference of
        // 24, gives 23. On the birthday itself the age stays at 24.
        if (monthNow <= monthBirth) {
            if (monthNow == monthBirth) {
                if (dayOfMonthNow < dayOfMonthBirth) age--;// 当前日期在生日之前，年龄减一
            } else {
                age--;// 当前月份在生日之前，年龄减一
            }
        }
        return age;
    }
}
