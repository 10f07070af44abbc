/*
 * Static helpers: a null-or-empty check, a lenient integer parse, reading and writing strings in
 * one private SharedPreferences file, and today's date or an offset date formatted as yyyy-MM-dd.
 */
package com.galnovex.financial.taskmanager.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * 字符串、日期与本地配置工具
 */
public class CStringUtils {
    /**
     * 本地配置文件名
     */
    private static final String PREFERENCE_FILE = "taskmanager";

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    /**
     * 转成整数，不是数字时为0
     */
    public static int toInt(String str) {
        try {
            // A null input throws NullPointerException at trim, which is caught as well, so null
            // also gives 0, while " 42 " gives 42.
            return Integer.parseInt(str.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    public static void createPrefereceFile(Context context, String key, String value) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCE_FILE, Context.MODE_PRIVATE);
        // commit() writes synchronously, and its boolean success result is ignored.
        sp.edit().putString(key, value).commit();
    }

    /**
     * 读取配置，没有时为""
     */
    public static String getPrefereceFileKeyValue(Context context, String key) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCE_FILE, Context.MODE_PRIVATE);
        return sp.getString(key, "");
    }

    public static String getToday() {
        return getDay(0);
    }

    public static String getTheDayData() {
        return getDay(0);
    }

    /**
     * 前天
     */
    public static String getTheBeforeYesterday() {
        return getDay(-2);
    }

    private static String getDay(int offset) {
        Calendar calendar = Calendar.getInstance();
        // Adding to DAY_OF_MONTH rolls over month and year boundaries: an offset of -2 on March 1
        // of a non-leap year gives February 27.
        calendar.add(Calendar.DAY_OF_MONTH, offset);
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(calendar.getTime());
    }
}
