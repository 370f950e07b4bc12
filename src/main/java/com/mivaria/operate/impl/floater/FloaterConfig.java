package com.mivaria.operate.impl.floater;

import org.json.JSONObject;

/**
 * The floater part of the tool configuration, with the game's engine.
 */
public class FloaterConfig {
    public interface EngineType {
        String UNKNOWN = "unknown";
    }

    public final boolean enabled;
    private String engine = EngineType.UNKNOWN;

    public FloaterConfig(JSONObject json) {
        // A missing enabled reads as false.
        enabled = json.optBoolean("enabled");
    }

    public String getEngine() {
        return engine;
    }

    public void setEngine(String engine) {
        // Null or empty falls back to UNKNOWN, so getEngine never returns null or an empty string.
        this.engine = engine == null || engine.isEmpty() ? EngineType.UNKNOWN : engine;
    }
}
