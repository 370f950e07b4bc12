/*
 * Turns an object into JSON text made of its own declared non-static fields, private ones
 * included, keyed by field name; inherited fields are not read. A null object gives "{}", and a
 * field that cannot be read is logged and left out.
 */
package com.weltania.android.utils;

import org.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

public class BRJson {

    /**
     * The object's own instance fields as a JSON text.
     */
    public static String toJson(Object object) {
        JSONObject json = new JSONObject();
        if (object != null) {
            for (Field field : object.getClass().getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers())) {
                    continue;
                }
                try {
                    field.setAccessible(true);
                    // With org.json, putting a null value removes the key, so null fields do not
                    // appear in the output.
                    json.put(field.getName(), field.get(object));
                } catch (Exception e) {
                    BRLogger.w(e);
                }
            }
        }
        return json.toString();
    }
}
