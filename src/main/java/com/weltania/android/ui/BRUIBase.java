/*
 * Hosts a square floating image button, 48dp by default, in a FrameLayout meant for its own
 * window, and opens a panel when the button is tapped. The constructor runs setupLayout, which
 * builds the button through the overridable createFloating, wires its touch listener and then asks
 * the subclass for the panel. Every touch goes to onFloatingTouch, and on ACTION_UP also to
 * onFloatingTap, which shows the panel if there is one. createLayoutParams places the window at
 * the stored edge offset, so setEdgeOffset must come before it.
 */
package com.weltania.android.ui;

import android.content.Context;
import android.graphics.PixelFormat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.weltania.android.utils.BRUtils;
import com.weltania.android.widget.BRFloating;

/**
 * A floating button in its own window over the game that opens its panel on a tap.
 */
public abstract class BRUIBase extends FrameLayout {
    protected int floatingSize;
    protected BRFloating floating;
    protected BRUIPanel panel;
    private int edgeOffset;

    public BRUIBase(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setupLayout(context, attrs);
    }

    protected void setupLayout(Context context, AttributeSet attrs) {
        // This runs from the constructor, before any subclass field initializers, so floatingSize
        // is still 0 here unless an overriding setupLayout sets it before calling this one.
        if (floatingSize == 0) {
            floatingSize = BRUtils.dpToPx(48.0F);
        }
        floating = createFloating(context);
        addView(floating, new LayoutParams(floatingSize, floatingSize));
        floating.setOnTouchListener((view, event) -> {
            onFloatingTouch(event);
            // Every event except ACTION_UP is consumed outright. For ACTION_UP, onFloatingTap
            // decides. The result of onFloatingTouch is ignored.
            return event.getActionMasked() != MotionEvent.ACTION_UP || onFloatingTap(event);
        });
        panel = createPanel();
    }

    /**
     * With auto-hide the button rests half behind the edge.
     */
    public void setAutoHide(boolean autoHide) {
        // The button moves left by half its own width, for example 24dp with the default 48dp
        // size, and passing false puts it back at 0.
        floating.setTranslationX(autoHide ? -floatingSize / 2F : 0);
    }

    public void setEdgeOffset(int edgeOffset) {
        // This is only read by createLayoutParams, so a later change does not move a window that
        // is already placed.
        this.edgeOffset = edgeOffset;
    }

    public void setIdleAlpha(float idleAlpha) {
        floating.setAlpha(idleAlpha);
    }

    protected WindowManager.LayoutParams createLayoutParams() {
        // FLAG_NOT_FOCUSABLE keeps key input focus away from this window, and TRANSLUCENT lets the
        // button's transparent parts show what is below.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
        params.x = edgeOffset;
        return params;
    }

    protected BRFloating createFloating(Context context) {
        return new BRFloating(context);
    }

    /**
     * Sees every touch first.
     */
    protected boolean onFloatingTouch(MotionEvent event) {
        // The listener discards this return value, so overriding it cannot stop a tap from
        // reaching onFloatingTap.
        return false;
    }

    protected boolean onFloatingTap(MotionEvent event) {
        // The panel is null when createPanel returned null, and then a tap does nothing but is
        // still consumed.
        if (panel != null) {
            panel.show();
        }
        return true;
    }

    /**
     * This is called once, at the end of setupLayout, while the object is still being constructed.
     */
    protected abstract BRUIPanel createPanel();
}
