/*
 * Singleton that holds the clicker, speedup and floater components plus the config provider.
 * initialize fetches the tool config; once it arrives it starts the floater, applies the speedup
 * settings and reports 0, or 3 when no config is available. Switch and speedup queries read the
 * last fetched config and return an empty JSON object when there is none. createNativeApi builds
 * the bridge object that scripts call, and answer lets components call back into a page.
 */
package com.mivaria.operate.impl;

import android.app.Activity;
import android.os.Build;
import android.text.TextUtils;

import com.mivaria.operate.api.IOperate;
import com.mivaria.operate.dll.DLLImplApk;
import com.mivaria.operate.dll.WebClient.WebEngineConf;
import com.mivaria.operate.impl.clicker.ClickerController;
import com.mivaria.operate.impl.floater.Floater;
import com.mivaria.operate.impl.floater.FloaterConfig;
import com.mivaria.operate.impl.report.DLLReport;
import com.mivaria.operate.impl.report.ImplEventId;
import com.mivaria.operate.impl.speedup.Speedup;
import com.mivaria.operate.impl.speedup.SpeedupConfig;
import com.mivaria.operate.impl.support.DLLRes;
import com.mivaria.operate.impl.support.DLLToast;
import com.mivaria.operate.support.AlLog;
import com.mivaria.operate.support.Res;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

public class GameTool {

    public final GameToolProvider provider = new GameToolProvider();

    public final ClickerController clicker = new ClickerController();
    public final Speedup speedup = new Speedup();
    public final Floater floater = new Floater();

    public OperateImplNative nativeApi;

    public static final GameTool instance = new GameTool();

    public static GameTool getInstance() {
        return instance;
    }

    /**
     * The outcome reaches the caller only through callback.onResult, once per fetch result: 0 when
     * a config is available, 3 when it is null.
     */
    public void initialize(final Activity activity, final IOperate.Callback callback) {
        provider.fetchConf(new GameToolProvider.Callback() {
            @Override
            public void onConfResult(GameToolConf conf) {
                if (conf != null) {
                    startFloater(activity, conf.floater);
                    applySpeedupConfig(activity);
                    callback.onResult(0);
                } else {
                    callback.onResult(3);
                }
            }
        });
        // Runs as soon as fetchConf returns, without waiting for the config result.
        DLLReport.reportInit();
    }

    /**
     * Stops speedup for this activity and exits the clicker with true. The floater is left
     * untouched.
     */
    public void destroy(Activity activity) {
        speedup.destroy(activity);
        clicker.exit(true);
    }

    public void destroyClicker() {
        clicker.exit(true);
    }

    /**
     * Each call replaces the stored nativeApi. Objects created earlier keep their own callback.
     */
    public OperateImplNative createNativeApi(IOperate.Args args) {
        nativeApi = new OperateImplNative(args.callback());
        return nativeApi;
    }

    public OperateImplNative getNativeApi() {
        return nativeApi;
    }

    public ClickerController getClicker() {
        return clicker;
    }

    public Speedup getSpeedup() {
        return speedup;
    }

    public Floater getFloater() {
        return floater;
    }

    public final void startFloater(Activity activity, FloaterConfig config) {
        floater.init(activity, config);
        floater.setOnExceptionListener(e -> AlLog.e(e, "[GT] floater exception: %s", e.getMessage()));
    }

    /**
     * Reached only from the config callback after a non-null conf, and the provider's conf is that
     * same object, so config is set here. The toast shows even when speedup is disabled. A
     * disabled config turns off web speedup and stops. Otherwise, when canSpeedup allows it,
     * running and minimalMode each act on their own, so both may fire; minimal mode is entered
     * with null callbacks.
     */
    public final void applySpeedupConfig(Activity activity) {
        SpeedupConfig config = getInstance().getProvider().getConf().speedup;
        if (config.showToast && !TextUtils.isEmpty(config.toastText)) {
            DLLToast.show(config.toastText);
        }

        if (!config.enabled) {
            WebEngineConf.getInstance().setIsWebSpeedUp(false);
            return;
        }
        if (speedup.canSpeedup(activity)) {
            if (config.running) {
                ImplEventId.EventAttribute.trigger = DLLRes.getString(Res.string("thee_ope_event_str_start_up"));
                speedup.startUp(activity);
            }
            if (config.minimalMode) {
                speedup.enterMinimalMode(activity, null, null);
            }
        }
    }

    /**
     * The speedup and float switches also require a non-x86 primary ABI; the clicker switch does
     * not. With no config the result is {}.
     */
    public JSONObject getSwitches() {
        JSONObject body = new JSONObject();
        GameToolConf conf = provider.getConf();
        if (conf != null) {
            try {
                body.put("SpeedupSwitch", conf.speedup.enabled && isNotX86());
                body.put("ClickerSwitch", conf.clicker.enabled);
                body.put("FloatSwitch", conf.floater.enabled && isNotX86());
            } catch (JSONException ignore) {}
        }

        return body;
    }
    public static int getSdkVersion(){
        DLLImplApk dll = DLLImplApk.singleton();
        HashMap<String, String> devBody = dll.getProvider().devBody();
        String jsonDev = devBody.get("device");
        try{
            JSONObject devObj = new JSONObject(jsonDev);
            String sdkVersion = devObj.optString("SDK_VERSION", "");
            if(!TextUtils.isEmpty(sdkVersion)){
                String[] versionTxt = sdkVersion.split("\\.");
                return Integer.parseInt(versionTxt[3]);
            }
        }catch(Exception ignored){

        }

        return 0;
    }

    public JSONObject getSpeedupInfo() {
        JSONObject body = new JSONObject();
        GameToolConf conf = provider.getConf();
        if (conf != null) {
            try {
                // The enabled flag is true only when the config allows it and the speedup
                // component reports that it is available.
                body.putOpt("speedup_enabled", conf.speedup.enabled && getSpeedup().isAvailable());
                body.putOpt("speedup_badge_icon", conf.assistIcon);
            } catch (JSONException ignore) {}
        }

        return body;
    }

    //首选ABI不是x86时为true
    public final boolean isNotX86() {
        String[] abis = Build.SUPPORTED_ABIS;
        return !abis[0].contains("x86");
    }

    public GameToolProvider getProvider() {
        return provider;
    }

    /**
     * Calls the page's callback named under key in callbacks, through the native API's callback.
     */
    public static void answer(JSONObject callbacks, String key, IOperate.Callback callback, Object... args) {
        // The OperateImplNative created here exists only to build and deliver the callback
        // payload. Nothing is sent if callbacks, callback or key is missing.
        if (callbacks != null && callback != null && callbacks.has(key)) {
            new OperateImplNative(callback).invokeCallBack(callbacks.optString(key), args);
        }
    }
}
