package io.dcloud.feature.uniapp.utils;

import android.util.Log;

/**
 * Stand-in for uni-app's log helper; it writes to the Android log.
 */
public class UniLogUtils {
    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
