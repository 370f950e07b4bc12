/*
 * Immutable outcome of an SDK call: a numeric code, a success flag, a message and optional data.
 */
package com.mivaria.operate.support;

public class AlResult<T> {
    private final int code;
    private final boolean success;
    private final String message;
    private final T data;

    public AlResult(int code, boolean success, String message) {
        // Leaves data null, as for failures where there is nothing to return.
        this(code, success, message, null);
    }

    public AlResult(int code, boolean success, String message, T data) {
        this.code = code;
        this.success = success;
        this.message = message;
        this.data = data;
    }

    public int code() {
        return code;
    }

    public boolean success() {
        return success;
    }

    public String message() {
        return message;
    }

    public T data() {
        return data;
    }
}
