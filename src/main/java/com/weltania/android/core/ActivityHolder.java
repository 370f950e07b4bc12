package com.weltania.android.core;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.weltania.android.event.BRLifecycleListener;
import com.weltania.android.platform.WeltaNiaChannel;
import com.weltania.android.ui.BRUIDebug;

import java.lang.ref.WeakReference;
import java.util.function.Consumer;

/**
 * Tracks the game's current activity and hands its lifecycle to the channel's listeners.
 */
public class ActivityHolder implements Application.ActivityLifecycleCallbacks {
    private static WeakReference<Activity> current = new WeakReference<>(null);
    private boolean debugAttached;

    public static Activity getCurrentActivity() {
        return current.get();
    }

    private static void forward(Consumer<BRLifecycleListener> event) {
        WeltaNiaChannel channel = ContextHolder.getChannel();
        if (channel != null) {
            channel.getLifecycleListeners().forEach(event);
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
        current = new WeakReference<>(activity);
        forward(listener -> listener.onActivityCreated(activity, bundle));
    }

    @Override
    public void onActivityStarted(Activity activity) {
        forward(listener -> listener.onActivityStarted(activity));
    }

    @Override
    public void onActivityResumed(Activity activity) {
        current = new WeakReference<>(activity);
        if (!debugAttached) {
            debugAttached = true;
            BRUIDebug.getInstance().attach();
        }
        forward(listener -> listener.onActivityResumed(activity));
    }

    @Override
    public void onActivityPaused(Activity activity) {
        forward(listener -> listener.onActivityPaused(activity));
    }

    @Override
    public void onActivityStopped(Activity activity) {
        forward(listener -> listener.onActivityStopped(activity));
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
        forward(listener -> listener.onActivitySaveInstanceState(activity, bundle));
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if (current.get() == activity) {
            current = new WeakReference<>(null);
        }
        forward(listener -> listener.onActivityDestroyed(activity));
    }
}
