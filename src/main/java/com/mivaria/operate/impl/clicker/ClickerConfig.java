package com.mivaria.operate.impl.clicker;

import org.json.JSONObject;

/**
 * The clicker part of the tool configuration.
 */
public class ClickerConfig {
    public boolean enabled;
    public JSONObject json = new JSONObject();

    public void parse(JSONObject json) {
        // Keeps the whole object, so loadConfig passes it on unchanged.
        this.json = json;
        enabled = json.optBoolean("enabled");
    }
}
