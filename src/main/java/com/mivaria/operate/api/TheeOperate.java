/*
 * Static facade the game calls. init comes first and sets up App, OperateProvider, the game tool
 * and the IM worker. login keeps the returned user and token, post adds that token to role and
 * recharge requests, and logout clears both. State lives in static fields and the OperateProvider
 * singleton, so it is shared across the process.
 */
package com.mivaria.operate.api;

import android.app.Activity;
import android.app.AlertDialog;
import android.text.TextUtils;

import com.mivaria.operate.dll.DLLImplApk;
import com.mivaria.operate.im.port.model.provider.ImProvider;
import com.mivaria.operate.provider.OperateProvider;
import com.mivaria.operate.support.AlLog;
import com.mivaria.operate.support.App;
import com.mivaria.operate.support.Res;
import com.mivaria.operate.support.network.Request;

import java.util.HashMap;

/**
 * The operate SDK's entry points for the game.
 */
public class TheeOperate {

    public interface QuitCallback {
        void onResult(boolean quit);
    }

    /**
     * Set by setUserListener and told only on logout.
     */
    private static TheeUserListener userListener;
    /**
     * The signed-in account; non-null means logged in.
     */
    private static TheeUser user;

    public static void init(Activity activity, TheeOptions options, TheeListener listener) {
        // App.init runs before the game id check, even when init then fails.
        App.init(activity);
        // An empty or null game id fails with code 1 and returns before the provider, game tool or
        // IM worker are set up.
        if (TextUtils.isEmpty(options.getGameId())) {
            listener.onResult(false, 1, Res.getString(Res.string("thee_ope_init_error_game_id")));
            return;
        }
        OperateProvider.getInstance().init(activity, options);
        // Success is reported before the game tool and IM session start, so the listener hears it
        // even if those later calls throw.
        listener.onResult(true, 0, Res.getString(Res.string("thee_ope_init_success")));
        DLLImplApk.singleton().invoke("initImpl", activity, result -> AlLog.v("[INIT] game tool: %s", result));
        ImProvider.setContext(activity.getApplicationContext());
        ImProvider.getWorker().registerReceivers();
        ImProvider.getWorker().startSession();
        ImProvider.getWorker().scheduleHeartbeat();
    }

    public static TheeOptions getOptions() {
        return OperateProvider.getInstance().getOptions();
    }

    public static void setUserListener(TheeUserListener listener) {
        userListener = listener;
    }

    /**
     * Posts the device body to the login API. On success, the user and token are kept and saved
     * into the IM session under the client id. The listener hears the outcome either way.
     */
    public static void login(Activity activity, TheeDataListener<TheeUser> listener) {
        Request.post().api(OperateProvider.getInstance().apiStk() + "login")
                .body(OperateProvider.getInstance().devBody())
                .execute(TheeUser.class, result -> {
                    if (result.success()) {
                        user = result.data();
                        OperateProvider.getInstance().setToken(user.getToken());
                        ImProvider.getWorker().saveSession(ImProvider.getClientId(), user.getAccount(), user.getToken());
                    }
                    listener.onResult(result.success(), result.code(), result.message(), result.data());
                });
    }

    /**
     * True from a successful login until logout; kept only in memory.
     */
    public static boolean isLogin() {
        return user != null;
    }

    public static void sendRoleInfo(TheeRoleInfo info, TheeListener listener) {
        post("role", info.fields, listener);
    }

    public static void recharge(Activity activity, TheeOrder order, TheeListener listener) {
        post("recharge", order.fields, listener);
    }

    /**
     * Clears the user, the provider token and the IM session account, then tells the user listener
     * if one is set.
     */
    public static void logout() {
        user = null;
        OperateProvider.getInstance().setToken(null);
        ImProvider.getWorker().saveSession(ImProvider.getClientId(), null, null);
        if (userListener != null) {
            userListener.onLogout();
        }
    }

    /**
     * The dialog is not cancelable, so it closes only through its buttons: true on confirm, false
     * on cancel.
     */
    public static void shouldQuitGame(Activity activity, QuitCallback callback) {
        new AlertDialog.Builder(activity)
                .setTitle(Res.getString(Res.string("thee_ope_quit_title")))
                .setMessage(Res.getString(Res.string("thee_ope_quit_message")))
                .setPositiveButton(Res.getString(Res.string("thee_ope_confirm")), (dialog, which) -> callback.onResult(true))
                .setNegativeButton(Res.getString(Res.string("thee_ope_cancel")), (dialog, which) -> callback.onResult(false))
                .setCancelable(false)
                .show();
    }

    /**
     * Starts from devBody, adds the token, then the caller's fields, which overwrite any key of
     * the same name, token included. The URL is apiStk() plus the path, such as "role" or
     * "recharge".
     */
    static void post(String path, HashMap<String, String> fields, TheeListener listener) {
        HashMap<String, String> body = OperateProvider.getInstance().devBody();
        body.put("token", OperateProvider.getInstance().getToken());
        body.putAll(fields);
        Request.post().api(OperateProvider.getInstance().apiStk() + path).body(body)
                .execute(Request.Ack.class, result -> listener.onResult(result.success(), result.code(), result.message()));
    }
}
