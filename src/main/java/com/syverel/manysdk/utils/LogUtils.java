/*
 * Writes debug, info and error lines to the Android log under the manysdk tag.
 */
package com.syverel.manysdk.utils;

import android.util.Log;

/**
 * SDK 的日志输出, 统一使用 "manysdk" 标签
 */
public class LogUtils {
    private static final String TAG = "manysdk";

    public static void d(String message) {
        // String.valueOf makes a null message print as the text null.
        Log.d(TAG, String.valueOf(message));
    }

    public static void i(String message) {
        Log.i(TAG, String.valueOf(message));
    }

    public static void e(String message) {
        Log.e(TAG, String.valueOf(message));
    }
}
