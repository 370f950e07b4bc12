/*
 * A generic host screen. Launcher packs a fragment class name, an optional theme and a bundle of
 * args into an intent, and onCreate rebuilds the fragment from that intent by reflection. The
 * fragment goes into a plain container made in code, and subclasses can adjust it in
 * onFragmentCreated before it is added.
 */
package com.mivaria.operate.support.app;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.mivaria.operate.support.AlLog;
import com.mivaria.operate.support.App;

/**
 * A screen that hosts one fragment, named with its args and theme by a Launcher.
 */
public abstract class AbsActivity extends Activity {
    /**
     * Intent extra keys shared by Launcher and onCreate.
     */
    static final String FRAGMENT = "AbsActivity.FRAGMENT";
    static final String THEME = "AbsActivity.THEME";
    static final String ARGS = "AbsActivity.ARGS";

    public static class Launcher {
        private final Activity activity;
        private final Intent intent;
        private final Bundle args = new Bundle();

        public Launcher(Activity activity, Class<? extends AbsActivity> activityClass) {
            // Sets App's context early, so support classes work before the new screen starts.
            App.init(activity);
            this.activity = activity;
            this.intent = new Intent(activity, activityClass);
        }

        public Launcher fragment(Class<? extends Fragment> fragment) {
            intent.putExtra(FRAGMENT, fragment.getName());
            return this;
        }

        public Launcher theme(int theme) {
            intent.putExtra(THEME, theme);
            return this;
        }

        public Launcher arg(String key, Bundle value) {
            args.putBundle(key, value);
            return this;
        }

        public void start() {
            // Args are attached only here, so arg calls made after start have no effect.
            intent.putExtra(ARGS, args);
            activity.startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        App.init(this);
        // 0 means no theme was given, and the manifest theme stays.
        int theme = getIntent().getIntExtra(THEME, 0);
        if (theme != 0) {
            // Set before super.onCreate and setContentView, so the views are built with this
            // theme.
            setTheme(theme);
        }
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        // Gives the container an id of its own, which is needed to add the fragment by id.
        container.setId(android.R.id.content + 1);
        setContentView(container);
        // After recreation the fragment manager restores the old fragment, so a second one isn't
        // added.
        if (savedInstanceState != null) {
            return;
        }
        try {
            // A missing name, an unknown class, or a class without an accessible no-arg
            // constructor ends in the catch, which logs and finishes the screen.
            Fragment fragment = (Fragment) Class.forName(getIntent().getStringExtra(FRAGMENT)).getDeclaredConstructor().newInstance();
            fragment.setArguments(getIntent().getBundleExtra(ARGS));
            onFragmentCreated(fragment);
            getFragmentManager().beginTransaction().add(container.getId(), fragment).commit();
        } catch (Exception e) {
            AlLog.e(e, "[ACTIVITY] can't host %s", getIntent().getStringExtra(FRAGMENT));
            finish();
        }
    }

    /**
     * Called before the fragment is added.
     */
    protected void onFragmentCreated(Fragment fragment) {
    }
}
