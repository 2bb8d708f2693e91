package com.ixletro.zlsocket.utils;

import android.util.Log;

/**
 * Log helper of the scale plugin; e(msg) logs under the plugin's tag.
 */
public class L {
    private static final String TAG = "ZLSocket";

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
