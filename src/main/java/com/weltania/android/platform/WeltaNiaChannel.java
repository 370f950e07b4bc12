/*
 * Base for channel plug-ins that are made by reflection. The game calls the abstract hooks, and
 * the subclass does the work and reports through the protected result methods. Those methods
 * update the shared state and send the event to the single listener. The constructor reads the
 * code and signature from manifest settings, and the class holds the lifecycle listeners that
 * ActivityHolder feeds.
 */
package com.weltania.android.platform;

import android.app.Activity;

import com.weltania.android.bean.WeltaNiaPay;
import com.weltania.android.bean.WeltaNiaRole;
import com.weltania.android.bean.WeltaNiaState;
import com.weltania.android.core.ActivityHolder;
import com.weltania.android.core.SdkSettings;
import com.weltania.android.event.BRLifecycleListener;
import com.weltania.android.utils.BRLogger;

import java.util.ArrayList;
import java.util.List;

/**
 * The base of every channel plug-in: the game calls the hooks, the channel reports each result
 * through the result methods, and they reach the one listener that the game sets.
 */
public abstract class WeltaNiaChannel {

    public interface Listener {
        /**
         * event is init, login, logout, role, payment or exit; data is the uid after a login and
         * the message after a failure.
         */
        void onResult(String event, boolean success, String data);
    }

    /**
     * Handed out unchanged by getLifecycleListeners; ActivityHolder iterates it on each event.
     */
    private final List<BRLifecycleListener> lifecycleListeners = new ArrayList<>();
    /**
     * One state object for the channel's whole life, passed to the hooks and changed by the result
     * methods.
     */
    private final WeltaNiaState state = new WeltaNiaState();
    /**
     * There is only one listener. Setting another replaces it, and results sent before any is set
     * are only logged.
     */
    private Listener listener;
    protected String sdkCode;
    protected String sdkSignature;

    protected WeltaNiaChannel() {
        // Runs in the constructor, so settings must be readable before the channel is made; a
        // subclass can replace the values by calling setSdkCode again.
        setSdkCode(getParams("WELTANIA_SDK_CODE", ""), getParams("WELTANIA_SDK_SIGNATURE", ""));
    }

    public abstract void onInit(WeltaNiaState sdkState);

    public abstract void onLogin(boolean isSwitch);

    public abstract void onUpRole(WeltaNiaState sdkState, WeltaNiaRole sdkRole);

    public abstract void onPayment(WeltaNiaState sdkState, WeltaNiaPay sdkPay);

    public abstract void onLogout(WeltaNiaState sdkState);

    public abstract void onExit();

    public abstract void onFloating(boolean isLogin);

    protected void setSdkCode(String code, String signature) {
        sdkCode = code;
        sdkSignature = signature;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public WeltaNiaState getState() {
        return state;
    }

    public void addOnLifecycleListener(BRLifecycleListener listener) {
        lifecycleListeners.add(listener);
    }

    public List<BRLifecycleListener> getLifecycleListeners() {
        return lifecycleListeners;
    }

    public String getParams(String key, String def) {
        return SdkSettings.getInstance().getParam(key, def);
    }

    public int validInt(String value) {
        try {
            // Trims first, so " 42 " gives 42; null, empty or non-number text gives 0.
            return Integer.parseInt(value.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    public String fmtNull(String value) {
        return value == null ? "" : value;
    }

    public Activity getActivity() {
        return ActivityHolder.getCurrentActivity();
    }

    protected void onInitSuccess() {
        state.initialized = true;
        report("init", true, null);
    }

    protected void onInitFailure(String message) {
        state.initialized = false;
        report("init", false, message);
    }

    protected void onLoginSuccess(String uid) {
        state.loggedIn = true;
        state.uid = uid;
        report("login", true, uid);
    }

    protected void onLoginFailure(String message) {
        // A failure leaves the login state as it was, including any earlier uid.
        report("login", false, message);
    }

    protected void onLogoutSuccess() {
        state.loggedIn = false;
        state.uid = null;
        report("logout", true, null);
    }

    protected void onUpRoleSuccess() {
        report("role", true, null);
    }

    protected void onUpRoleFailure(String message) {
        report("role", false, message);
    }

    protected void onPaymentSuccess() {
        report("payment", true, null);
    }

    protected void onPaymentFailure(String message) {
        report("payment", false, message);
    }

    protected void onExitSuccess() {
        report("exit", true, null);
    }

    protected void onExitCancel() {
        // A cancel is sent as a failed exit with no message.
        report("exit", false, null);
    }

    private void report(String event, boolean success, String data) {
        BRLogger.d("result %s %s %s", event, success, data);
        if (listener != null) {
            listener.onResult(event, success, data);
        }
    }
}
