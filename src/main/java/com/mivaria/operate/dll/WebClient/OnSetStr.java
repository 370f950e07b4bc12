package com.mivaria.operate.dll.WebClient;

/**
 * Rewrites a fetched script's text before it is served.
 */
public interface OnSetStr {
    /**
     * Returns the text to serve in place of str.
     */
    String onSetStr(String str);
}
