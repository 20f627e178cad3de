/*
 * Logs under one tag; w prints its extra args as an array, so w(e, "a.txt") logs "[a.txt]" with
 * the trace.
 */
package com.welvolor.android.utils;

import android.util.Log;

import java.util.Arrays;

public class BRLogger {
    private static final String TAG = "welvolor";

    public static void d(String format, Object... args) {
        Log.d(TAG, String.format(format, args));
    }

    public static void w(Throwable e, Object... args) {
        Log.w(TAG, Arrays.toString(args), e);
    }

    public static void e(Throwable e) {
        Log.e(TAG, "", e);
    }
}
