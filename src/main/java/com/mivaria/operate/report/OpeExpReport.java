/*
 * Builds an exception report field by field through chained calls and hands the map to
 * EventReport.send on report(). Nothing is sent before report(), and nothing is sent while the
 * provider isn't initialized.
 */
package com.mivaria.operate.report;

import android.content.Intent;
import android.util.Log;

import com.mivaria.operate.support.Misc;

import java.util.HashMap;

/**
 * Reports an exception that the SDK caught, with what it was doing.
 */
public class OpeExpReport {
    private final HashMap<String, String> body = new HashMap<>();

    public OpeExpReport event(String event) {
        body.put("event", event);
        return this;
    }

    public OpeExpReport intent(Intent intent) {
        // A null intent becomes the text of an empty JSON object, not a missing field.
        body.put("intent", String.valueOf(Misc.toJSONObject(intent)));
        return this;
    }

    public OpeExpReport exception(Throwable exception) {
        body.put("exception", Log.getStackTraceString(exception));
        return this;
    }

    public OpeExpReport source(String source) {
        body.put("source", source);
        return this;
    }

    public void report() {
        EventReport.send(body);
    }
}
