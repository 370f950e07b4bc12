/*
 * Singleton holding the "web" JSON object passed to fill, plus two mutable values: the speed-up
 * switch and the current speed. Getters read the object on every call and return null for a
 * missing string. The Info views do the same for per-engine sub-objects.
 */
package com.mivaria.operate.dll.WebClient;

import org.json.JSONObject;

/**
 * How the web engine's scripts are rewritten for the speed-up, from the "web" object of the
 * speed-up configuration, and the current speed.
 */
public class WebEngineConf {
    private static final WebEngineConf instance = new WebEngineConf();
    /**
     * Never null, because fill replaces null with an empty object.
     */
    private JSONObject web = new JSONObject();
    private boolean isWebSpeedUp;
    /**
     * Starts at 1.0 and changes only through setCurrentSpeed.
     */
    private double currentSpeed = 1.0;

    public static WebEngineConf getInstance() {
        return instance;
    }

    /**
     * The switch comes from the object's own "isWebSpeedUp" key. When that key is missing, the
     * default is true for a non-null argument and false for null, so fill(new JSONObject()) turns
     * speed-up on and fill(null) turns it off.
     */
    public void fill(JSONObject web) {
        this.web = web == null ? new JSONObject() : web;
        isWebSpeedUp = this.web.optBoolean("isWebSpeedUp", web != null);
    }

    /**
     * A missing sub-object becomes empty, so these getters return null instead of throwing.
     */
    public static class Info {
        private final JSONObject info;

        Info(JSONObject info) {
            this.info = info == null ? new JSONObject() : info;
        }

        public String getFile_name() {
            return info.optString("file_name", null);
        }

        public String getChange_word() {
            return info.optString("change_word", null);
        }

        public String getReplace_word() {
            return info.optString("replace_word", null);
        }
    }

    public boolean getIsWebSpeedUp() {
        return isWebSpeedUp;
    }

    public void setIsWebSpeedUp(boolean isWebSpeedUp) {
        this.isWebSpeedUp = isWebSpeedUp;
    }

    public double getCurrentSpeed() {
        return currentSpeed;
    }

    public void setCurrentSpeed(double currentSpeed) {
        this.currentSpeed = currentSpeed;
    }

    /**
     * False when the key is missing.
     */
    public boolean getIs_default() {
        return web.optBoolean("is_default");
    }

    public String getSpeedUpWord() {
        return web.optString("speedUpWord", null);
    }

    public String getFilename() {
        return web.optString("filename", null);
    }

    public String getChangeword() {
        return web.optString("changeword", null);
    }

    public String getReplaceword() {
        return web.optString("replaceword", null);
    }

    /**
     * Each call wraps the current object in a new Info, so a later fill shows in new views only.
     */
    public Info getWebinfocc() {
        return new Info(web.optJSONObject("webinfocc"));
    }

    public Info getWebinfolaya() {
        return new Info(web.optJSONObject("webinfolaya"));
    }

    public Info getWebinfococos() {
        return new Info(web.optJSONObject("webinfococos"));
    }

    public Info getWebinfo_egret() {
        return new Info(web.optJSONObject("webinfo_egret"));
    }
}
