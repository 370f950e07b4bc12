package com.weltania.android;

import android.app.Application;

import com.weltania.android.core.ActivityHolder;
import com.weltania.android.core.ContextHolder;
import com.weltania.android.ui.BRUIDebug;

/**
 * The game's application: sets up the WeltaNia core before any activity starts.
 */
public class BRApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // ContextHolder must be set first, because SdkSettings and the channel read the context
        // through it. The holder is also registered for component callbacks so configuration
        // changes get forwarded.
        ContextHolder.init(this);
        ActivityHolder holder = new ActivityHolder();
        registerActivityLifecycleCallbacks(holder);
        registerComponentCallbacks(holder);
        BRUIDebug.init(this);
    }
}
