/*
 * Thin wrappers over Android's Log that tag every line with one fixed tag and format messages
 * printf-style.
 */
package com.mivaria.operate.support;

import android.util.Log;

public class AlLog {
    static final String TAG = "TheeOperate";

    public static void v(String format, Object... args) {
        Log.v(TAG, format(format, args));
    }

    public static void d(String format, Object... args) {
        Log.d(TAG, format(format, args));
    }

    public static void e(String format, Object... args) {
        Log.e(TAG, format(format, args));
    }

    public static void e(Throwable t, String format, Object... args) {
        Log.e(TAG, format(format, args), t);
    }

    static String format(String format, Object... args) {
        // With no args the text is logged as is, so a literal % in a plain message doesn't throw.
        return args == null || args.length == 0 ? format : String.format(format, args);
    }
}
