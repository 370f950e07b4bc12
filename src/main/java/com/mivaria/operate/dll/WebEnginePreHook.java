package com.mivaria.operate.dll;

import com.mivaria.operate.dll.WebClient.MyWebViewClientInterface;

/**
 * Keeps the web view client that speed changes go to.
 */
public class WebEnginePreHook {
    /**
     * Holds one client at a time; setting a new one replaces the old. The getter returns null
     * until a client is set.
     */
    private static MyWebViewClientInterface client;

    public static void setMyWebViewClientInterface(MyWebViewClientInterface client) {
        WebEnginePreHook.client = client;
    }

    public static MyWebViewClientInterface getMyWebViewClientInterface() {
        return client;
    }
}
