package com.weltania.android.ui;

import android.app.Dialog;
import android.content.Context;

/**
 * The panel that a floating view opens on a tap.
 */
public class BRUIPanel extends Dialog {

    /**
     * Opened by the floating view's tap; uses the context's default dialog theme.
     */
    public BRUIPanel(Context context) {
        super(context);
    }
}
