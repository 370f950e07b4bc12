/*
 * Connects the WeltaNiaChannel flow to the TheeOperate SDK. Each on* callback from the base class
 * starts the matching TheeOperate call, and when that call's listener fires, it reports the
 * outcome through the base class's success, failure or cancel methods. Init success is reported
 * only after the logout listener is registered in the init callback. Logout success comes only
 * from that listener, never from onLogout itself. The instance registers itself as its own
 * lifecycle listener, and those lifecycle hooks only log.
 */
package com.weltania.android.platform;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.weltania.android.bean.WeltaNiaPay;
import com.weltania.android.bean.WeltaNiaRole;
import com.weltania.android.bean.WeltaNiaState;
import com.weltania.android.event.BRLifecycleListener;
import com.weltania.android.utils.BRJson;
import com.weltania.android.utils.BRLogger;
import com.mivaria.operate.api.TheeDataListener;
import com.mivaria.operate.api.TheeListener;
import com.mivaria.operate.api.TheeOperate;
import com.mivaria.operate.api.TheeOptions;
import com.mivaria.operate.api.TheeOrder;
import com.mivaria.operate.api.TheeRoleInfo;
import com.mivaria.operate.api.TheeUser;
import com.mivaria.operate.api.TheeUserListener;

import java.util.Arrays;

/**
 * WELTANIA 扩展平台接入 3387
 */
public class BR3387Channel extends WeltaNiaChannel implements BRLifecycleListener {
    /**
     * The SDK code that setSdkCode hands to the base class. BRUIDebug.attach reads TAG by
     * reflection for its channel line.
     */
    static final String FLAG = "br3387";
    static final String TAG = "3387";

    /**
     * Registers this instance with the base class's lifecycle listeners, so the logging hooks
     * further down receive its events.
     */
    public BR3387Channel() {
        addOnLifecycleListener(this);
        BRLogger.d("WELTANIA.CHANNEL: %s", TAG);
    }

    @Override
    protected void setSdkCode(String code, String signature) {
        // Both arguments are ignored; the base class always gets FLAG and a fixed signature
        // string.
        super.setSdkCode(FLAG, "br3387_sdk");
    }

    @Override
    public void onInit(WeltaNiaState sdkState) {
        BRLogger.d("onInit...start...");

        // 游戏 ID
        final String gameId = getParams("YXGameId", "");

        // 屏幕方向
        final int orientation = validInt(getParams("YXScreen", "1"));

        // Missing params fall back to an empty game id and a screen value of "1" passed through
        // validInt; compatNotch is always on.
        final TheeOptions options = new TheeOptions.Builder(getActivity())
                .setGameId(gameId)
                .setOrientation(orientation)
                .compatNotch(true)
                .build();

        TheeOperate.init(getActivity(), options, new TheeListener() {
            @Override
            public void onResult(boolean success, int code, String message) {
                BRLogger.d("%s %d %s", success, code, message);
                // The logout listener is installed before onInitSuccess, so any logout the SDK
                // reports after a successful init is forwarded as onLogoutSuccess.
                if (success) {
                    // 监听注销事件回调
                    TheeOperate.setUserListener(new TheeUserListener() {
                        @Override
                        public void onLogout() {
                            BRLogger.d("");
                            BR3387Channel.super.onLogoutSuccess();
                        }
                    });

                    BR3387Channel.super.onInitSuccess();
                } else {
                    BR3387Channel.super.onInitFailure(message);
                }
            }
        });

        BRLogger.d("onInit....end....");
    }

    @Override
    public void onLogin(boolean isSwitch) {
        BRLogger.d("onLogin...start...%s", String.valueOf(isSwitch));

        TheeOperate.login(getActivity(), new TheeDataListener<TheeUser>() {
            @Override
            public void onResult(boolean success, int code, String message, TheeUser data) {
                BRLogger.d("%s %d %s %s", success, code, message, data);
                if (success) {
                    // Only the account from TheeUser is passed on; on failure, the SDK message
                    // becomes the failure reason.
                    BR3387Channel.super.onLoginSuccess(data.getAccount());
                } else {
                    BR3387Channel.super.onLoginFailure(message);
                }
            }
        });

        // Logged as soon as login is started; the login callback may not have run yet, so this
        // value can predate its result.
        BRLogger.d("onLogin....end....%s", String.valueOf(TheeOperate.isLogin()));
    }

    @Override
    public void onUpRole(WeltaNiaState sdkState, WeltaNiaRole sdkRole) {
        BRLogger.d("onUpRole...start...%s", BRJson.toJson(sdkRole));

        // Each role field goes through fmtNull before reaching the SDK; the role's power is sent
        // as its CE value.
        final TheeRoleInfo info = new TheeRoleInfo();
        info.setServerId(fmtNull(sdkRole.getServerId()));
        info.setServerName(fmtNull(sdkRole.getServerName()));
        info.setRoleId(fmtNull(sdkRole.getRoleId()));
        info.setRoleName(fmtNull(sdkRole.getRoleName()));
        info.setRoleLevel(fmtNull(sdkRole.getRoleLevel()));
        info.setRoleCE(fmtNull(sdkRole.getRolePower()));
        // Stage has no source in WeltaNiaRole, so it is always whatever fmtNull returns for null.
        info.setRoleStage(fmtNull(null));
        // The role's balance is sent as its recharge amount.
        info.setRoleRechargeAmount(fmtNull(sdkRole.getBalance()));

        // 当前账号在游戏服务器的帮会
        info.setRoleGuild(fmtNull(sdkRole.getPartyId()));

        TheeOperate.sendRoleInfo(info, new TheeListener() {
            @Override
            public void onResult(boolean success, int code, String message) {
                BRLogger.d("%s %d %s", success, code, message);
                if (success) {
                    BR3387Channel.super.onUpRoleSuccess();
                } else {
                    BR3387Channel.super.onUpRoleFailure(message);
                }
            }
        });

        BRLogger.d("onUpRole....end....");
    }

    @Override
    public void onPayment(WeltaNiaState sdkState, WeltaNiaPay sdkPay) {
        BRLogger.d("onPayment...start...%s", BRJson.toJson(sdkPay));

        // The price is read as an integer and divided by 100.0, so a price of "600" is sent as
        // 6.0; the order number is passed as is, while the other fields go through fmtNull.
        TheeOperate.recharge(getActivity(), new TheeOrder(
                validInt(sdkPay.getProductPrice()) / 100.0D, sdkPay.getOrderNum(), fmtNull(sdkPay.getProductName())
        ).serverId(fmtNull(sdkPay.getServerId())).serverName(fmtNull(sdkPay.getServerName())).roleId(fmtNull(sdkPay.getRoleId())).roleName(fmtNull(sdkPay.getRoleName())).roleLevel(fmtNull(sdkPay.getRoleLevel())), new TheeListener() {
            @Override
            public void onResult(boolean success, int code, String message) {
                BRLogger.d("%s %d %s", success, code, message);
                if (success) {
                    BR3387Channel.super.onPaymentSuccess();
                } else {
                    BR3387Channel.super.onPaymentFailure(message);
                }
            }
        });

        BRLogger.d("onPayment....end....");
    }

    @Override
    public void onLogout(WeltaNiaState sdkState) {
        BRLogger.d("onLogout...start...");

        // No result is reported here; onLogoutSuccess comes only from the user listener registered
        // during init, if the SDK calls it.
        TheeOperate.logout();

        BRLogger.d("onLogout....end....");
    }

    @Override
    public void onExit() {
        BRLogger.d("onExit...start...");

        // Nothing is reported until the SDK's callback fires: true reports onExitSuccess, false
        // reports onExitCancel.
        TheeOperate.shouldQuitGame(getActivity(), res -> {
            BRLogger.d("%s", res);
            if (res) {
                BR3387Channel.super.onExitSuccess();
            } else {
                BR3387Channel.super.onExitCancel();
            }
        });

        BRLogger.d("onExit....end....");
    }

    @Override
    public void onFloating(boolean isLogin) {
        // Nothing beyond logging is done for the floating state.
        BRLogger.d("onFloating...start...%s", String.valueOf(isLogin));
    }

    /**
     * This and the following lifecycle and result hooks only log their arguments.
     */
    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
        BRLogger.d("onActivityCreated...start...%s...%s", activity, bundle);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        BRLogger.d("onActivityStarted...start...%s", activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        BRLogger.d("onActivityResumed...start...%s", activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        BRLogger.d("onActivityPaused...start...%s", activity);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        BRLogger.d("onActivityStopped...start...%s", activity);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
        BRLogger.d("onActivitySaveInstanceState...start...%s...%s", activity, bundle);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        BRLogger.d("onActivityDestroyed...start...%s", activity);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        BRLogger.d("onRequestPermissionsResult...start...%d...%s...%s", requestCode, Arrays.toString(permissions), Arrays.toString(grantResults));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        BRLogger.d("onActivityResult...start...%d...%d...%s", requestCode, resultCode, data);
    }

    @Override
    public void onConfiguration(Configuration configuration) {
        BRLogger.d("onConfiguration...start...%s", configuration);
    }
}
