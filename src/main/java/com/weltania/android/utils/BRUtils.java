/*
 * Small shared helpers. Only null or a zero-length CharSequence counts as empty. The application
 * and display metrics both come from ContextHolder's context, so that context must be set before
 * either helper is used.
 */
package com.weltania.android.utils;

import android.app.Application;
import android.util.TypedValue;

import com.weltania.android.core.ContextHolder;

public class BRUtils {

    public static boolean isEmpty(Object object) {
        return object == null
                || object instanceof CharSequence && ((CharSequence) object).length() == 0;
    }

    public static boolean isNotEmpty(Object object) {
        return !isEmpty(object);
    }

    public static Application getApplication() {
        return (Application) ContextHolder.getContext();
    }

    public static int dpToPx(float dp) {
        // The result is rounded to the nearest pixel; for example, 48dp at density 2.0 gives 96px.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                ContextHolder.getContext().getResources().getDisplayMetrics()));
    }
}
