/*
 * Sends debug lines and warnings to the Android log under one tag.
 */
package com.weltania.android.utils;

import android.util.Log;

public class BRLogger {
    static final String TAG = "WELTANIA";

    public static void d(String format, Object... args) {
        // A message with no args is logged as is, so a stray % in it is never parsed as a format.
        Log.d(TAG, args.length == 0 ? format : String.format(format, args));
    }

    public static void w(Throwable t) {
        Log.w(TAG, t);
    }
}
