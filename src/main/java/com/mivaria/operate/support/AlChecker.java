/*
 * Tells whether an activity can still be used for UI: it exists, isn't finishing and isn't
 * destroyed.
 */
package com.mivaria.operate.support;

import android.app.Activity;

public class AlChecker {

    public static boolean isActivityValid(Activity activity) {
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }
}
