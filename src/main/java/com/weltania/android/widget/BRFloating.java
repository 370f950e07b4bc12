package com.weltania.android.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * The floating button's face.
 */
public class BRFloating extends ImageView {
    private boolean snapToEdge = true;

    public BRFloating(Context context) {
        super(context);
        setScaleType(ScaleType.FIT_CENTER);
    }

    public void setIcon(Drawable icon) {
        setImageDrawable(icon);
    }

    public void setSnapToEdge(boolean snapToEdge) {
        this.snapToEdge = snapToEdge;
    }

    public boolean isSnapToEdge() {
        return snapToEdge;
    }
}
