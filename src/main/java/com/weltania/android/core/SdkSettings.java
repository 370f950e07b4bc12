/*
 * Reads the app's manifest meta-data once, on the first getInstance, and serves values as text
 * with defaults. ContextHolder.init must have run first.
 */
package com.weltania.android.core;

import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * The settings the game gives in its manifest's meta-data.
 */
public class SdkSettings {
    private static SdkSettings instance;
    private final Bundle metaData;

    private SdkSettings() {
        Bundle data = null;
        try {
            data = ContextHolder.getContext().getPackageManager().getApplicationInfo(
                    ContextHolder.getContext().getPackageName(), PackageManager.GET_META_DATA).metaData;
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        // With no meta-data, an empty bundle keeps getParam working and returning defaults.
        metaData = data == null ? new Bundle() : data;
    }

    public static synchronized SdkSettings getInstance() {
        if (instance == null) {
            instance = new SdkSettings();
        }
        return instance;
    }

    public boolean isDebug() {
        // Only the text true, in any letter case, turns debug on; a boolean meta-data true reads
        // as true.
        return Boolean.parseBoolean(getParam("WELTANIA_DEBUG", "false"));
    }

    public static String getChannelId() {
        return getInstance().getParam("WELTANIA_CHANNEL_ID", "");
    }

    public String getParam(String key, String def) {
        Object value = metaData.get(key);
        // Values that aren't strings come back as text; for example, an integer 7 comes back as 7.
        return value == null ? def : String.valueOf(value);
    }
}
