package com.weltania.android.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * The floating button's face.
 */
public class BRFloating extends ImageView {
    public BRFloating(Context context) {
        super(context);
        // Icons of any size are scaled to fit the button, keeping their aspect ratio.
        setScaleType(ScaleType.FIT_CENTER);
    }

    public void setIcon(Drawable icon) {
        setImageDrawable(icon);
    }

    /**
     * The button is not dragged, so there is no edge to snap to.
     */
    public void setSnapToEdge(boolean snapToEdge) {
    }
}
