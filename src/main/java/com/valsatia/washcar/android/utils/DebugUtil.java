package com.valsatia.washcar.android.utils;

import android.util.Log;

/**
 * Debug log lines, written only when HttpUtil.DEBUG is on.
 */
public class DebugUtil {
    private static final String TAG = "washcar";

    public static void debug(String msg) {
        debug(TAG, msg);
    }

    public static void debug(String tag, String msg) {
        if (HttpUtil.DEBUG) {
            Log.d(tag, msg);
        }
    }
}
