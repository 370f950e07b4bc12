package com.weltania.android.ui;

import android.content.Context;
import android.graphics.PixelFormat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.weltania.android.utils.BRUtils;
import com.weltania.android.widget.BRFloating;

/**
 * A floating button in its own window over the game: it can be dragged and snaps to the nearest
 * side, rests at the idle alpha, hides half behind the edge when auto-hide is on, and opens its
 * panel on a tap.
 */
public abstract class BRUIBase extends FrameLayout {
    protected int floatingSize;
    protected BRFloating floating;
    protected BRUIPanel panel;
    private boolean autoHide = true;
    private int edgeOffset;
    private float idleAlpha = 0.5F;
    private float downX, downY;
    private int startX, startY;

    public BRUIBase(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setupLayout(context, attrs);
    }

    protected void setupLayout(Context context, AttributeSet attrs) {
        if (floatingSize == 0) {
            floatingSize = BRUtils.dpToPx(48.0F);
        }
        floating = createFloating(context);
        addView(floating, new LayoutParams(floatingSize, floatingSize));
        floating.setOnTouchListener((view, event) -> handleTouch(event));
        panel = createPanel();
        rest();
    }

    public void setAutoHide(boolean autoHide) {
        this.autoHide = autoHide;
        rest();
    }

    public void setEdgeOffset(int edgeOffset) {
        this.edgeOffset = edgeOffset;
    }

    public void setIdleAlpha(float idleAlpha) {
        this.idleAlpha = idleAlpha;
        rest();
    }

    protected WindowManager.LayoutParams createLayoutParams() {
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
     * Sees every touch first; true keeps the button from being dragged.
     */
    protected boolean onFloatingTouch(MotionEvent event) {
        return false;
    }

    protected boolean onFloatingTap(MotionEvent event) {
        if (panel != null) {
            panel.show();
        }
        return true;
    }

    protected abstract BRUIPanel createPanel();

    private boolean handleTouch(MotionEvent event) {
        boolean fixed = onFloatingTouch(event);
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) getLayoutParams();
        int width = getResources().getDisplayMetrics().widthPixels;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                floating.setAlpha(1.0F);
                floating.setTranslationX(0);
                downX = event.getRawX();
                downY = event.getRawY();
                startX = params.x;
                startY = params.y;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!fixed) {
                    params.x = (int) (startX + event.getRawX() - downX);
                    params.y = (int) (startY + event.getRawY() - downY);
                    windowManager().updateViewLayout(this, params);
                }
                break;
            case MotionEvent.ACTION_UP:
                int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
                if (Math.abs(event.getRawX() - downX) < slop && Math.abs(event.getRawY() - downY) < slop) {
                    onFloatingTap(event);
                } else if (!fixed && floating.isSnapToEdge()) {
                    params.x = params.x + floatingSize / 2 < width / 2 ? edgeOffset : width - floatingSize - edgeOffset;
                    windowManager().updateViewLayout(this, params);
                }
                rest();
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Back at rest: the idle alpha and, with auto-hide, half behind the side it is on.
     */
    private void rest() {
        if (floating != null) {
            floating.setAlpha(idleAlpha);
            boolean left = !(getLayoutParams() instanceof WindowManager.LayoutParams)
                    || ((WindowManager.LayoutParams) getLayoutParams()).x < getResources().getDisplayMetrics().widthPixels / 2;
            floating.setTranslationX(!autoHide ? 0 : left ? -floatingSize / 2F : floatingSize / 2F);
        }
    }

    private WindowManager windowManager() {
        return (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
    }
}
