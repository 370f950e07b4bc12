/*
 * Collects checks on a JSON object through chained calls. on passes only when every check passes,
 * and an empty set of checks passes any non-null object.
 */
package com.mivaria.operate.support.network.toolbox;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

/**
 * Rules that a reply must pass, checked together by on().
 */
public class JSONLint {
    private final List<Predicate<JSONObject>> rules = new ArrayList<>();

    public JSONLint same(Object value, String key) {
        // Compares string forms, so the number 0 and the string "0" both match 0.
        rules.add(json -> String.valueOf(value).equals(String.valueOf(json.opt(key))));
        return this;
    }

    public JSONLint notEmpty(String key) {
        rules.add(json -> {
            Object value = json.opt(key);
            // Null, JSON null, empty text and an empty object fail; an empty array passes.
            return value != null && value != JSONObject.NULL && !"".equals(value.toString())
                    && !(value instanceof JSONObject && ((JSONObject) value).length() == 0);
        });
        return this;
    }

    public boolean on(JSONObject response) {
        if (response == null) {
            return false;
        }
        for (Predicate<JSONObject> rule : rules) {
            if (!rule.test(response)) {
                return false;
            }
        }
        return true;
    }
}
