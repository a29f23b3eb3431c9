/*
 * Routes JuAd's verbose and error lines through android.util.Log under a tag that the caller
 * supplies.
 */
package com.huawei.juad.android.util;

import android.util.Log;

/**
 * JuAd's log: verbose and error lines through android.util.Log.
 */
public class JuAdLog {
    public static void v(String tag, String msg) {
        Log.v(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
