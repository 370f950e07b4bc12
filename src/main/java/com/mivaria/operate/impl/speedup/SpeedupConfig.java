package com.mivaria.operate.impl.speedup;

import com.mivaria.operate.dll.WebClient.WebEngineConf;

import org.json.JSONObject;

/**
 * The speed-up part of the tool configuration, and its current state.
 */
public class SpeedupConfig {
    public boolean enabled;
    public boolean running;
    public boolean minimalMode;
    public boolean showToast;
    public String toastText;
    public double rate;
    public double maxSpeedup;
    public double speedupStep;
    public double speedDownStep;
    public boolean speedingUp;

    public SpeedupConfig(JSONObject json) {
        enabled = json.optBoolean("enabled");
        running = json.optBoolean("running");
        minimalMode = json.optBoolean("minimal_mode");
        showToast = json.optBoolean("show_toast");
        toastText = json.optString("toast_text");
        maxSpeedup = json.optDouble("max_speedup", 2.0);
        // maxSpeedup is read first because it caps the rate; a missing rate means 1.0.
        rate = Math.min(json.optDouble("rate", 1.0), maxSpeedup);
        speedupStep = json.optDouble("speedup_step", 0.5);
        speedDownStep = json.optDouble("speed_down_step", 0.5);
        // speedingUp is false only for a rate below 1.0.
        speedingUp = rate >= 1.0;
        // Building a config also fills the shared WebEngineConf from the web object.
        WebEngineConf.getInstance().fill(json.optJSONObject("web"));
    }
}
