/*
 * Provides a process-wide debug overlay: a floating icon, added only when SdkSettings reports
 * debug mode, whose tap opens a BRUIDevtool. logCode and logEvent calls feed that same devtool.
 * Calls made before attach are buffered with their timestamps and replayed once the devtool
 * exists. If attach is skipped or fails, the buffer is dropped, and later calls are discarded
 * unless a devtool was already created.
 */
package com.weltania.android.ui;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.WindowManager;

import com.brplug.devtool.ui.BRUIDevtool;
import com.weltania.android.BRApplication;
import com.weltania.android.R;
import com.weltania.android.core.ActivityHolder;
import com.weltania.android.core.ContextHolder;
import com.weltania.android.core.SdkSettings;
import com.weltania.android.utils.BRLogger;
import com.weltania.android.utils.BRUtils;
import com.weltania.android.widget.BRFloating;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class BRUIDebug extends BRUIBase {
    private static BRUIDebug instance;
    private static final String CODE_CATEGORY = "code";
    private static final String EVENT_CATEGORY = "event";

    public static void init(Application app) {
        instance = new BRUIDebug(app);
    }

    public static BRUIDebug getInstance() {
        // Created lazily from the application when init was never called.
        if (BRUtils.isEmpty(instance)) {
            init(BRUtils.getApplication());
        }
        return instance;
    }

    private BRUIDevtool devtool;
    private WindowManager windowManager;
    // Calls recorded before the devtool exists; null once attaching is done or skipped
    private List<PendingCall> pendingCalls = new ArrayList<>();

    private BRUIDebug() {
        this(ContextHolder.getContext());
    }

    public BRUIDebug(Context context) {
        this(context, null);
    }

    public BRUIDebug(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BRUIDebug(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Auto-hide is off, the edge offset is zero and idle opacity is full, so the icon is not
        // hidden or faded automatically.
        setAutoHide(false);
        setEdgeOffset(0);
        setIdleAlpha(1.0F);
    }

    @Override
    protected void setupLayout(Context context, AttributeSet attrs) {
        // The 32dp size is assigned before the base layout setup runs.
        floatingSize = BRUtils.dpToPx(32.0F);
        super.setupLayout(context, attrs);
    }

    public synchronized void attach() {
        // Runs only in debug mode and only while the view has no parent, so a view that is already
        // shown is not added twice.
        if (SdkSettings.getInstance().isDebug() && BRUtils.isEmpty(getParent())) {
            Activity activity = ActivityHolder.getCurrentActivity();
            try {
                devtool = new BRUIDevtool(activity);
                logCode("Extend", "", "", activity.getApplication() instanceof BRApplication);
                logCode("WELTANIA", "", "", "9.7.4");
                try {
                    // Reads the channel class's static TAG field by reflection; a channel without
                    // it, or any reflection error, just leaves out the Channel line.
                    final Field channelTag =
                            ContextHolder.getChannel().getClass().getDeclaredField("TAG");
                    channelTag.setAccessible(true);
                    logCode("Channel", "", "", channelTag.get(null), SdkSettings.getChannelId());
                } catch (Throwable ignored) {
                }
                // Replays buffered calls with their original timestamps.
                for (PendingCall pc : pendingCalls) {
                    // Buffered calls replay through invoke with their recorded createdAt, while
                    // live calls go through onInvoke with the current time.
                    devtool.invoke(false, pc.category, pc.module, pc.createdAt, pc.args);
                }

                WindowManager.LayoutParams params = createLayoutParams();
                params.gravity = Gravity.TOP | Gravity.LEFT;
                params.y = 0;
                params.x = 0;
                windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
                // The view is added only after devtool is set, so onFloatingTap can call
                // devtool.show() without devtool being null.
                windowManager.addView(this, params);
                // Returning here keeps pendingCalls non-null after a successful attach, so the
                // caller-name lookups keep walking the stack.
                return;
            } catch (Throwable t) {
                BRLogger.w(t);
            }
        }
        // Reached when attach is skipped or fails; clearing the buffer stops further buffering and
        // makes the caller-name lookups return empty strings.
        pendingCalls = null;
    }

    @Override
    protected BRFloating createFloating(Context context) {
        BRFloating floating = super.createFloating(context);
        floating.setIcon(context.getDrawable(R.drawable.weltania_devtool));
        floating.setSnapToEdge(false);
        return floating;
    }

    @Override
    protected boolean onFloatingTouch(MotionEvent event) {
        // Every touch on the icon is consumed.
        return true;
    }

    @Override
    protected boolean onFloatingTap(MotionEvent event) {
        devtool.show();
        return true;
    }

    @Override
    protected BRUIPanel createPanel() {
        // No panel is created; tapping the icon opens the devtool instead.
        return null;
    }

    /**
     * A call whose first argument is a String resolves to this overload, which is more specific
     * than logCode(Object...), so that String becomes the module.
     */
    public void logCode(String module, Object... args) {
        dispatch(CODE_CATEGORY, module, args);
    }

    public void logCode(Object... args) {
        // The module is the method name read by callerMethodName(0), followed by the class and
        // method one frame further out; args becomes a single nested array element after them.
        dispatch(CODE_CATEGORY, callerMethodName(0), callerClassName(1), callerMethodName(1), args);
    }

    public void logEvent(String module, Object... args) {
        dispatch(EVENT_CATEGORY, module, args);
    }

    public void logEvent(Object... args) {
        dispatch(EVENT_CATEGORY,
                callerMethodName(0), callerClassName(1), callerMethodName(1), args);
    }

    private void dispatch(String category, String module, Object... args) {
        if (BRUtils.isNotEmpty(devtool)) {
            // Whenever a devtool exists, calls go straight to it with the current time, even if
            // adding the view failed afterwards.
            devtool.onInvoke(category, module, System.currentTimeMillis(), args);
        } else if (pendingCalls != null) {
            // Before attach, calls are buffered; once pendingCalls is null, they are dropped.
            pendingCalls.add(new PendingCall(category, module, args));
        }
    }

    private String callerMethodName(int index) {

        // The fixed offset of 4 skips the frames of the stack walk and of these helpers, so the
        // helpers name the intended frame only when called directly from logCode or logEvent;
        // wrapping them in another method shifts the result. Once pendingCalls is null, no stack
        // trace is taken.
        return pendingCalls != null ?
                Thread.currentThread().getStackTrace()[index + 4].getMethodName()
                : "";
    }

    private String callerClassName(int index) {

        return pendingCalls != null ?
                Thread.currentThread().getStackTrace()[index + 4].getClassName()
                : "";
    }

    private static class PendingCall {
        /**
         * Stamped when the call is recorded, so a replay keeps the original time rather than the
         * attach time.
         */
        long createdAt = System.currentTimeMillis();
        String category, module;
        Object[] args;

        public PendingCall(String category, String module, Object... args) {
            this.category = category;
            this.module = module;
            this.args = args;
        }
    }
}
