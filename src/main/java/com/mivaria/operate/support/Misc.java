/*
 * Turns an Intent into a JSON object for logs and reports.
 */
package com.mivaria.operate.support;

import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

public class Misc {

    /**
     * The intent's action, package and extras, for logs.
     */
    public static JSONObject toJSONObject(Intent intent) {
        JSONObject json = new JSONObject();
        if (intent == null) {
            // Null gives an empty object rather than null, so callers can print the result without
            // a check.
            return json;
        }
        // A JSON error keeps the fields added so far and returns that partial object.
        try {
            json.put("action", intent.getAction());
            json.put("package", intent.getPackage());
            Bundle extras = intent.getExtras();
            if (extras != null) {
                JSONObject values = new JSONObject();
                for (String key : extras.keySet()) {
                    // Each extra is stored as its string form, so any value type can be logged.
                    values.put(key, String.valueOf(extras.get(key)));
                }
                json.put("extras", values);
            }
        } catch (JSONException ignored) {
        }
        return json;
    }
}
