package com.mivaria.operate.impl.floater;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.provider.Settings;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.mivaria.operate.impl.GameTool;
import com.mivaria.operate.impl.speedup.Speedup;
import com.mivaria.operate.support.Res;

/**
 * A button over the game activity; a tap starts or stops the speed-up.
 */
public class Floater {

    public interface OnExceptionListener {
        void onException(Exception e);
    }

    private Activity activity;
    private TextView button;
    private boolean enabled;
    private OnExceptionListener exceptionListener;

    public void init(Activity activity, FloaterConfig config) {
        // Moving to another activity while the button is shown takes it off the old one and shows
        // it on the new one.
        if (isRunning() && activity != this.activity) {
            dismiss();
            this.activity = activity;
            show();
        }
        this.activity = activity;
        // Enabling shows the button if it is not shown; disabling leaves a shown button in place.
        setEnabled(config.enabled);
    }

    public void setOnExceptionListener(OnExceptionListener listener) {
        exceptionListener = listener;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        if (enabled && !isRunning()) {
            show();
        }
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isRunning() {
        // Running means the button is attached to a view tree, not just created.
        return button != null && button.getParent() != null;
    }

    /**
     * A null activity keeps the last one.
     */
    public void toggle(Activity activity) {
        if (activity != null) {
            this.activity = activity;
        }
        if (isRunning()) {
            dismiss();
        } else {
            show();
        }
    }

    public void dismiss() {
        if (isRunning()) {
            ((ViewGroup) button.getParent()).removeView(button);
        }
    }

    /**
     * Makes a new button each time and adds it at the right edge of the activity's decor view,
     * vertically centred.
     */
    private void show() {
        try {
            button = new TextView(activity);
            button.setBackgroundColor(Color.rgb(0x1E, 0x88, 0xE5));
            button.setTextColor(Color.WHITE);
            button.setPadding(24, 16, 24, 16);
            // Each tap flips the speed-up according to its current running flag.
            button.setOnClickListener(view -> {
                Speedup speedup = GameTool.getInstance().getSpeedup();
                if (GameTool.getInstance().getProvider().getConf().speedup.running) {
                    speedup.stopSpeedup(activity, null, null);
                } else {
                    speedup.startSpeedup(activity, null, null, null);
                }
            });
            update();
            ((ViewGroup) activity.getWindow().getDecorView()).addView(button,
                    new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                            Gravity.END | Gravity.CENTER_VERTICAL));
        } catch (RuntimeException e) {
            // Failures while making or adding the button are not rethrown; without a listener they
            // are dropped.
            if (exceptionListener != null) {
                exceptionListener.onException(e);
            }
        }
    }

    /**
     * Shows the word for the speed-up's current state.
     */
    public void update() {
        // Nothing to label before the first show.
        if (button == null) {
            return;
        }
        boolean running = GameTool.getInstance().getProvider().getConf().speedup.running;
        button.setText(Res.getString(Res.string(running ? "thee_gt_floater_stop" : "thee_gt_floater_start")));
    }

    public static boolean hasAlertPermission(Activity activity) {
        return Settings.canDrawOverlays(activity);
    }

    /**
     * Returns false after opening the system settings page for this package, so the caller has to
     * check again later.
     */
    public static boolean requestAlertPermission(Activity activity) {
        if (hasAlertPermission(activity)) {
            return true;
        }
        activity.startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + activity.getPackageName())));
        return false;
    }
}
