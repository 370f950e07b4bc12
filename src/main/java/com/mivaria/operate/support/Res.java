/*
 * Resolves resource ids by name and type within the package of the context kept by App, and reads
 * strings by id. App.init must run first.
 */
package com.mivaria.operate.support;

/**
 * Looks up the SDK's resources by name in the application's package.
 */
public class Res {

    public static int string(String name) {
        return id(name, "string");
    }

    public static int style(String name) {
        return id(name, "style");
    }

    public static int anim(String name) {
        return id(name, "anim");
    }

    public static String getString(int id) {
        return App.context().getString(id);
    }

    static int id(String name, String type) {
        // getIdentifier returns 0 when no such resource exists.
        return App.context().getResources().getIdentifier(name, type, App.context().getPackageName());
    }
}
