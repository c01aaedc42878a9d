/*
 * Writes messages to logcat at error or info level.
 */
package com.telnonix.utils;

import android.util.Log;

/**
 * Log shortcuts with one fixed tag.
 */
public class L {
    private static final String TAG = "L";

    public static void e(String msg) {
        // String.valueOf logs a null message as the text "null".
        Log.e(TAG, String.valueOf(msg));
    }

    public static void i(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }
}
