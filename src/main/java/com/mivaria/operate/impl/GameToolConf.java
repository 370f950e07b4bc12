/*
 * Describes the tool-conf response. A response counts as a success when its code is 0 and its
 * result is not empty. parse always builds the clicker, floater and speedup configs, using an
 * empty object for any section that is missing, so none of them is null after parsing. The
 * top-level engine string is handed to the floater config. toSpeedupJson exports the speedup
 * values under the key names the script side reads.
 */
package com.mivaria.operate.impl;

import com.mivaria.operate.impl.clicker.ClickerConfig;
import com.mivaria.operate.impl.floater.FloaterConfig;
import com.mivaria.operate.impl.speedup.SpeedupConfig;
import com.mivaria.operate.support.network.ResponseModel;
import com.mivaria.operate.support.network.toolbox.JSONLint;

import org.json.JSONException;
import org.json.JSONObject;

public class GameToolConf implements ResponseModel {
    public FloaterConfig floater;
    public ClickerConfig clicker;
    public SpeedupConfig speedup;
    public String assistIcon;

    @Override
    public boolean isSuccess(int httpCode, JSONObject response) {
        return new JSONLint()
                .same(0, "code")
                .notEmpty("result")
                .on(response);
    }

    @Override
    public void parse(JSONObject response) {
        // The engine is read at the top level but stored on the floater config below.
        String engine = response.optString("engine");
        JSONObject jsonClicker = response.optJSONObject("clicker");
        // A missing section becomes {}, so the sub-config is built with its own defaults instead
        // of being left null.
        if (jsonClicker == null) {
            jsonClicker = new JSONObject();
        }
        clicker = new ClickerConfig();
        clicker.parse(jsonClicker);

        JSONObject jsonFloater = response.optJSONObject("floater");
        if (jsonFloater == null) {
            jsonFloater = new JSONObject();
        }
        floater = new FloaterConfig(jsonFloater);
        floater.setEngine(engine);

        JSONObject jsonSpeedup = response.optJSONObject("speedup");
        if (jsonSpeedup == null) {
            jsonSpeedup = new JSONObject();
        }
        speedup = new SpeedupConfig(jsonSpeedup);

        assistIcon = response.optString("assist_icon");
    }

    /**
     * Requires parse to have run first, since speedup is dereferenced. A JSONException returns
     * whatever keys were already put.
     */
    public JSONObject toSpeedupJson() {
        JSONObject body = new JSONObject();
        try {
            body.put("SpeedupRate", speedup.rate);
            body.put("MaxSpeedup", speedup.maxSpeedup);
            body.put("Speedup", speedup.speedupStep);
            body.put("SpeedDown", speedup.speedDownStep);
            body.put("isSpeedUp", speedup.speedingUp);
        } catch (JSONException ignore) {}
        return body;
    }
}
