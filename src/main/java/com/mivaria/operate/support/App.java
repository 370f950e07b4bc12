package com.mivaria.operate.support;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.StrictMode;

import java.io.File;

/**
 * Keeps the application context for the SDK's support classes.
 */
public class App {
    /**
     * Keeps the application context, so holding it statically keeps no screen alive. Null until
     * init().
     */
    private static Context context;

    public static void init(Context context) {
        App.context = context.getApplicationContext();
    }

    public static Context context() {
        return context;
    }

    /**
     * Reads package info from an APK file that is not installed. The PackageManager returns null
     * when the file can't be parsed.
     */
    public static PackageInfo archivedPackageInfo(String path) {
        return context.getPackageManager().getPackageArchiveInfo(path, 0);
    }

    /**
     * Starts the package installer on the APK at path.
     */
    public static boolean install(String path) {
        try {
            // The installer is handed a file URI, which the default VM policy refuses.
            StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
            // NEW_TASK is needed to start an activity from the application context. The read grant
            // lets the installer open the file.
            Intent intent = new Intent(Intent.ACTION_VIEW)
                    .setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive")
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            context.startActivity(intent);
            return true;
        } catch (RuntimeException e) {
            AlLog.e(e, "[APP] can't start the installer for %s", path);
            return false;
        }
    }
}
