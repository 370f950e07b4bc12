/*
 * Contract for the game tool. Each call bundles a method name, the calling activity and a Callback
 * in an Args. invoke returns an object directly, and Callback.onResult hands back a result.
 */
package com.mivaria.operate.api;

import android.app.Activity;

/**
 * The game tool's entry, as the DLL host calls it.
 */
public interface IOperate {
    Object invoke(Args args);

    interface Callback {
        void onResult(Object result);
    }

    /**
     * Immutable bundle of one call. toString gives only the method name.
     */
    final class Args {
        private final String method;
        private final Activity activity;
        private final Callback callback;

        public Args(String method, Activity activity, Callback callback) {
            this.method = method;
            this.activity = activity;
            this.callback = callback;
        }

        public String method() {
            return method;
        }

        public Activity activity() {
            return activity;
        }

        public Callback callback() {
            return callback;
        }

        @Override
        public String toString() {
            return method;
        }
    }
}
