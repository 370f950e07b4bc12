/*
 * Callback that gets a code, a message and data as separate arguments.
 */
package com.mivaria.operate.support.data;

public interface DataListener<T> {
    void onFinished(int code, String message, T data);
}
