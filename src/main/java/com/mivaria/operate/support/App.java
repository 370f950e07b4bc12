package com.mivaria.operate.support;

import android.content.Context;

/**
 * Keeps the application context for the SDK's support classes.
 */
public class App {
    private static Context context;

    public static void init(Context context) {
        App.context = context.getApplicationContext();
    }

    public static Context context() {
        return context;
    }
}
