/*
 * Stand-in for the devtool library's panel (com.brplug.devtool), outside code that can't be had
 * here. It keeps the entries it is given, in order, and lists them in a dialog on show().
 */
package com.brplug.devtool.ui;

import android.app.Activity;
import android.app.AlertDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class BRUIDevtool {
    private final Activity activity;
    private final List<String> entries = new ArrayList<>();

    public BRUIDevtool(Activity activity) {
        this.activity = activity;
    }

    public void onInvoke(String category, String module, long time, Object... args) {
        invoke(true, category, module, time, args);
    }

    /**
     * live is false for calls that were made before the devtool existed.
     */
    public void invoke(boolean live, String category, String module, long time, Object[] args) {
        entries.add(new SimpleDateFormat("HH:mm:ss.SSS", Locale.US).format(new Date(time))
                + " [" + category + "] " + module + " " + Arrays.deepToString(args));
    }

    public void show() {
        new AlertDialog.Builder(activity)
                .setTitle("Devtool")
                .setItems(entries.toArray(new String[0]), null)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
