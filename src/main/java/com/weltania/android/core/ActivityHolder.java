/*
 * Registered as both lifecycle and component callbacks, it keeps a weak reference to the newest
 * created or resumed activity. It relays each event to the lifecycle listeners of the channel that
 * ContextHolder supplies. Activity and permission results don't arrive through callbacks, so the
 * game's activity must call the two static methods itself. The debug UI is attached once per
 * holder, on its first resume.
 */
package com.weltania.android.core;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentCallbacks;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.weltania.android.event.BRLifecycleListener;
import com.weltania.android.platform.WeltaNiaChannel;
import com.weltania.android.ui.BRUIDebug;

import java.lang.ref.WeakReference;
import java.util.function.Consumer;

/**
 * Tracks the game's current activity and hands its lifecycle, configuration changes and the
 * results that the game's activity passes on to the channel's listeners.
 */
public class ActivityHolder implements Application.ActivityLifecycleCallbacks, ComponentCallbacks {
    /**
     * Static and weak, so every holder updates the same reference and a finished activity can
     * still be garbage-collected.
     */
    private static WeakReference<Activity> current = new WeakReference<>(null);
    private boolean debugAttached;

    public static Activity getCurrentActivity() {
        return current.get();
    }

    /**
     * When no channel could be made, the event is dropped without notice. The first call may
     * create the channel through ContextHolder.
     */
    private static void forward(Consumer<BRLifecycleListener> event) {
        WeltaNiaChannel channel = ContextHolder.getChannel();
        if (channel != null) {
            channel.getLifecycleListeners().forEach(event);
        }
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        forward(listener -> listener.onActivityResult(requestCode, resultCode, data));
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        forward(listener -> listener.onRequestPermissionsResult(requestCode, permissions, grantResults));
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        forward(listener -> listener.onConfiguration(configuration));
    }

    @Override
    public void onLowMemory() {
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
        // Set on create as well as on resume, so the activity is current even before it resumes.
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
        // The flag makes attach run only on the first resume this holder sees.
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
        // Cleared only when the destroyed activity is the current one; destroying any other
        // activity leaves the reference in place.
        if (current.get() == activity) {
            current = new WeakReference<>(null);
        }
        forward(listener -> listener.onActivityDestroyed(activity));
    }
}
