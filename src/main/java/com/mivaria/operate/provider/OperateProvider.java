package com.mivaria.operate.provider;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.mivaria.operate.api.TheeOptions;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * What the SDK knows of the game once it is initialized: the activity, options, token and device.
 */
public class OperateProvider {
    public static final String sdkProgramName = "thee_operate";
    private static final OperateProvider instance = new OperateProvider();

    private Context context;
    private Activity activity;
    private TheeOptions options;
    private String token;

    public static OperateProvider getInstance() {
        return instance;
    }

    public static String getSdkVersion() {
        return "2.6.1.318";
    }

    public void init(Activity activity, TheeOptions options) {
        // The application context is kept beside the activity and is what isInitialized checks.
        this.context = activity.getApplicationContext();
        this.activity = activity;
        this.options = options;
    }

    public boolean isInitialized() {
        return context != null;
    }

    public Context getContext() {
        return context;
    }

    public Activity gameActivity() {
        return activity;
    }

    public TheeOptions getOptions() {
        return options;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    /**
     * The platform API's base URL, from the manifest's meta-data, ending in /.
     */
    public String apiStk() {
        String api = metaData(context, "THEE_API");
        // A base without a trailing slash gets one, so paths can be appended directly.
        return api.endsWith("/") ? api : api + "/";
    }

    public HashMap<String, String> devBody() {
        SharedPreferences prefs = context.getSharedPreferences(sdkProgramName, Context.MODE_PRIVATE);
        // The device id is made once and kept in the SDK's preferences, so it stays the same
        // across launches until the app data is cleared.
        String deviceId = prefs.getString("device_id", null);
        if (deviceId == null) {
            deviceId = UUID.randomUUID().toString();
            prefs.edit().putString("device_id", deviceId).apply();
        }
        HashMap<String, String> body = new HashMap<>();
        // Without options the game_id is empty.
        body.put("game_id", options == null ? "" : options.getGameId());
        // The device field is itself a JSON string inside the body.
        body.put("device", new JSONObject(Map.of("SDK_VERSION", getSdkVersion(), "DEVICE_ID", deviceId)).toString());
        return body;
    }

    public static String metaData(Context context, String key) {
        try {
            Bundle data = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            // Any value type is turned into a string; a missing key, no meta-data or an unknown
            // package gives an empty string, never null.
            return data == null || data.get(key) == null ? "" : String.valueOf(data.get(key));
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
