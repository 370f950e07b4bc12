/*
 * Holds the Application and lazily builds the channel from the class named in the manifest
 * settings.
 */
package com.weltania.android.core;

import android.app.Application;
import android.content.Context;

import com.weltania.android.platform.WeltaNiaChannel;
import com.weltania.android.utils.BRLogger;

public class ContextHolder {
    private static Application application;
    private static WeltaNiaChannel channel;

    public static void init(Application app) {
        application = app;
    }

    public static Context getContext() {
        return application;
    }

    /**
     * The channel class named in the settings, made once.
     */
    public static synchronized WeltaNiaChannel getChannel() {
        // A failed load logs and leaves channel null, so the next call tries again; callers must
        // handle null.
        if (channel == null) {
            try {
                // The class must extend WeltaNiaChannel and have an accessible no-arg constructor.
                channel = (WeltaNiaChannel) Class.forName(SdkSettings.getInstance().getParam("WELTANIA_CHANNEL_CLASS", ""))
                        .getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                BRLogger.w(e);
            }
        }
        return channel;
    }
}
