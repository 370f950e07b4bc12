/*
 * Result callback with a success flag, a code and a message, carrying no data.
 */
package com.mivaria.operate.api;

public interface TheeListener {
    void onResult(boolean success, int code, String message);
}
