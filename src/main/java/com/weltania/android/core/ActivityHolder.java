package com.weltania.android.core;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.weltania.android.event.BRLifecycleListener;
import com.weltania.android.platform.WeltaNiaChannel;
import com.weltania.android.ui.BRUIDebug;

import java.lang.ref.WeakReference;

/**
 * Tracks the game's current activity and hands its lifecycle to the channel's listeners.
 */
public class ActivityHolder implements Application.ActivityLifecycleCallbacks {
    private static WeakReference<Activity> current = new WeakReference<>(null);
    private boolean debugAttached;

    public static Activity getCurrentActivity() {
        return current.get();
    }

    private static Iterable<BRLifecycleListener> listeners() {
        WeltaNiaChannel channel = ContextHolder.getChannel();
        return channel == null ? java.util.Collections.emptyList() : channel.getLifecycleListeners();
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
        current = new WeakReference<>(activity);
        for (BRLifecycleListener listener : listeners()) {
            listener.onActivityCreated(activity, bundle);
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        for (BRLifecycleListener listener : listeners()) {
            listener.onActivityStarted(activity);
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        current = new WeakReference<>(activity);
        if (!debugAttached) {
            debugAttached = true;
            BRUIDebug.getInstance().attach();
        }
        for (BRLifecycleListener listener : listeners()) {
            listener.onActivityResumed(activity);
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        for (BRLifecycleListener listener : listeners()) {
            listener.onActivityPaused(activity);
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        for (BRLifecycleListener listener : listeners()) {
            listener.onActivityStopped(activity);
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
        for (BRLifecycleListener listener : listeners()) {
            listener.onActivitySaveInstanceState(activity, bundle);
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if (current.get() == activity) {
            current = new WeakReference<>(null);
        }
        for (BRLifecycleListener listener : listeners()) {
            listener.onActivityDestroyed(activity);
        }
    }
}
