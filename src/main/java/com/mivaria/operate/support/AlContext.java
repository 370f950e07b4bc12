/*
 * Holds one process-wide Options object with the SDK's app id, names, version, content authority,
 * theme, animations and crash-upload flag. Hosts build Options with chained setters and pass it to
 * init. options() returns whatever was set last, or null before the first init. The context given
 * to Options is also where mainDir finds the files folder.
 */
package com.mivaria.operate.support;

import android.content.Context;

/**
 * The SDK's identity and look, set up by the screens that host its fragments.
 */
public class AlContext {
    /**
     * Replaced whole on each init, so readers see the newest one.
     */
    private static Options options;

    public static void init(Options options) {
        AlContext.options = options;
    }

    public static Options options() {
        return options;
    }

    public static class Options {
        /**
         * The only value the constructor takes; every other field keeps its Java default (null, 0
         * or false) until its setter runs.
         */
        public final Context context;
        public String appId;
        public String sdkProgramName;
        public String sdkDisplayName;
        public String sdkVersion;
        public String sdkBuildType;
        public String authority;
        /**
         * Resource ids from the host; they stay 0 when no setter is called.
         */
        public int theme;
        public int startInAnim;
        public int startOutAnim;
        public int finishInAnim;
        public int finishOutAnim;
        public int dialogAnim;
        public boolean uploadCrash;

        public Options(Context context) {
            this.context = context;
        }

        /**
         * Each setter returns this, so calls can be chained after the constructor.
         */
        public Options appId(String appId) {
            this.appId = appId;
            return this;
        }

        public Options sdkProgramName(String sdkProgramName) {
            this.sdkProgramName = sdkProgramName;
            return this;
        }

        public Options sdkDisplayName(String sdkDisplayName) {
            this.sdkDisplayName = sdkDisplayName;
            return this;
        }

        public Options sdkVersion(String sdkVersion) {
            this.sdkVersion = sdkVersion;
            return this;
        }

        public Options sdkBuildType(String sdkBuildType) {
            this.sdkBuildType = sdkBuildType;
            return this;
        }

        public Options authority(String authority) {
            this.authority = authority;
            return this;
        }

        public Options theme(int theme) {
            this.theme = theme;
            return this;
        }

        public Options startInAnim(int startInAnim) {
            this.startInAnim = startInAnim;
            return this;
        }

        public Options startOutAnim(int startOutAnim) {
            this.startOutAnim = startOutAnim;
            return this;
        }

        public Options finishInAnim(int finishInAnim) {
            this.finishInAnim = finishInAnim;
            return this;
        }

        public Options finishOutAnim(int finishOutAnim) {
            this.finishOutAnim = finishOutAnim;
            return this;
        }

        public Options dialogAnim(int dialogAnim) {
            this.dialogAnim = dialogAnim;
            return this;
        }

        public Options uploadCrash(boolean uploadCrash) {
            this.uploadCrash = uploadCrash;
            return this;
        }

        /**
         * Where the SDK keeps its files: the app's files dir.
         */
        public String mainDir() {
            // Throws a NullPointerException if the context given to the constructor was null.
            return context.getFilesDir().getAbsolutePath();
        }
    }
}
