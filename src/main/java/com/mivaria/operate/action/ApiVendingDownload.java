/*
 * Reports whether the package in VENDING_PACKAGE is installed, asking the package manager through
 * App's context.
 */
package com.mivaria.operate.action;

import android.content.pm.PackageManager;

import com.mivaria.operate.support.App;

public class ApiVendingDownload {
    public static final String VENDING_PACKAGE = "com.ssbq.vending";

    /**
     * Whether the vending app is installed.
     */
    public static boolean isAvailable() {
        // getPackageInfo throws NameNotFoundException for an absent package, and the catch turns
        // that into false.
        try {
            App.context().getPackageManager().getPackageInfo(VENDING_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
