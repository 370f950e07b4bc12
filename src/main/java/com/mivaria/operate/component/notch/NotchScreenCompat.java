/*
 * A static flag set through setNotchEnabled decides, when applyTo runs, whether a dialog's window
 * uses short-edges cutout mode or the default. The flag is read at apply time, so it must be set
 * before dialogs are shown.
 */
package com.mivaria.operate.component.notch;

import android.app.Dialog;
import android.os.Build;
import android.view.WindowManager;

/**
 * Whether the SDK's windows may draw into the display cutout.
 */
public class NotchScreenCompat {
    private static boolean notchEnabled;

    public static void setNotchEnabled(boolean enabled) {
        notchEnabled = enabled;
    }

    public static void applyTo(Dialog dialog) {
        // Cutout mode exists from API 28, so older devices and dialogs without a window are left
        // as they are.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && dialog.getWindow() != null) {
            WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
            params.layoutInDisplayCutoutMode = notchEnabled
                    ? WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
                    : WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_DEFAULT;
            // Re-setting the attributes makes the window apply the changed mode.
            dialog.getWindow().setAttributes(params);
        }
    }
}
