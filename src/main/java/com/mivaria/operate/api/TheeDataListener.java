/*
 * Result callback with a success flag, a code, a message and a typed payload.
 */
package com.mivaria.operate.api;

public interface TheeDataListener<T> {
    void onResult(boolean success, int code, String message, T data);
}
