/*
 * Stores strings in the private "thee_im" preferences of ImProvider's context, so
 * ImProvider.setContext must run first. Writes go through apply, which returns without waiting for
 * the disk, and a missing key reads back as an empty string.
 */
package com.mivaria.operate.im.port.component;

import android.content.Context;
import android.content.SharedPreferences;

import com.mivaria.operate.im.port.model.provider.ImProvider;

public class PrefPersist {

    static SharedPreferences prefs() {
        return ImProvider.getContext().getSharedPreferences("thee_im", Context.MODE_PRIVATE);
    }

    public static void putString(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    public static String getString(String key) {
        return prefs().getString(key, "");
    }
}
