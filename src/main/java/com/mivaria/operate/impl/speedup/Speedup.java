package com.mivaria.operate.impl.speedup;

import android.app.Activity;

import com.mivaria.operate.api.IOperate;
import com.mivaria.operate.dll.WebClient.MyWebViewClientInterface;
import com.mivaria.operate.dll.WebClient.WebEngineConf;
import com.mivaria.operate.dll.WebEnginePreHook;
import com.mivaria.operate.impl.GameTool;
import com.mivaria.operate.impl.GameToolConf;

import org.json.JSONObject;

/**
 * Runs the web engine faster or slower: each change updates the configuration's state, sets the
 * engine's speed and answers the page's callbacks.
 */
public class Speedup {

    SpeedupConfig config() {
        GameToolConf conf = GameTool.getInstance().getProvider().getConf();
        // Null until the provider has a configuration; isAvailable, setRate and destroy check for
        // it.
        return conf == null ? null : conf.speedup;
    }

    public boolean isAvailable() {
        return config() != null && WebEngineConf.getInstance().getIsWebSpeedUp();
    }

    public boolean canSpeedup(Activity activity) {
        // Needs both the engine's web speed-up and the configuration's enabled flag; the activity
        // is not used.
        return isAvailable() && config().enabled;
    }

    public void startUp(Activity activity) {
        startSpeedup(activity, null, null, null);
    }

    public void destroy(Activity activity) {
        if (config() != null) {
            // Minimal mode is left before the speed-up stops.
            config().minimalMode = false;
            stopSpeedup(activity, null, null);
        }
    }

    public void startSpeedup(Activity activity, JSONObject callbacks, JSONObject args, IOperate.Callback callback) {
        boolean hasRate = args != null && args.has("rate");
        // A given rate has to be a positive number; NaN, zero and negatives fail, as does a
        // disabled speed-up.
        if (!canSpeedup(activity) || hasRate && !(args.optDouble("rate") > 0)) {
            GameTool.answer(callbacks, "fail", callback);
            return;
        }
        if (hasRate) {
            rate(args.optDouble("rate"));
        }
        config().running = true;
        apply(callbacks, callback);
    }

    public void stopSpeedup(Activity activity, JSONObject callbacks, IOperate.Callback callback) {
        config().running = false;
        apply(callbacks, callback);
    }

    public void setRate(Activity activity, JSONObject callbacks, JSONObject args, IOperate.Callback callback) {
        double rate = args == null ? Double.NaN : args.optDouble("rate");
        // A rate can be set while the speed-up is disabled or stopped; it takes effect only while
        // running.
        if (config() == null || !(rate > 0)) {
            GameTool.answer(callbacks, "fail", callback);
            return;
        }
        rate(rate);
        apply(callbacks, callback);
    }

    private void rate(double rate) {
        // Capped at maxSpeedup, so 3.0 with a maximum of 2.0 becomes 2.0; speedingUp is true from
        // 1.0 up.
        config().rate = Math.min(rate, config().maxSpeedup);
        config().speedingUp = config().rate >= 1.0;
    }

    public void enterMinimalMode(Activity activity, JSONObject callbacks, IOperate.Callback callback) {
        config().minimalMode = true;
        GameTool.answer(callbacks, "success", callback, config().minimalMode);
    }

    public void exitMinimalMode(Activity activity, JSONObject callbacks, IOperate.Callback callback) {
        config().minimalMode = false;
        GameTool.answer(callbacks, "success", callback, config().minimalMode);
    }

    private void apply(JSONObject callbacks, IOperate.Callback callback) {
        // When stopped the engine runs at 1.0 whatever the rate; the rate is kept for the next
        // start.
        double speed = config().running ? config().rate : 1.0;
        WebEngineConf.getInstance().setCurrentSpeed(speed);
        MyWebViewClientInterface client = WebEnginePreHook.getMyWebViewClientInterface();
        // Without a page client only the engine setting changes.
        if (client != null) {
            client.changeSpeed(speed);
        }
        GameTool.getInstance().getFloater().update();
        GameTool.answer(callbacks, "success", callback, GameTool.getInstance().getProvider().getConf().toSpeedupJson());
    }
}
