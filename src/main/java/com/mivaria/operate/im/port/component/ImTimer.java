/*
 * Posts delayed tasks to the main looper. cancel removes every pending task of this timer's
 * handler, not just one.
 */
package com.mivaria.operate.im.port.component;

import android.os.Handler;
import android.os.Looper;

public class ImTimer {
    private final Handler handler = new Handler(Looper.getMainLooper());

    public void schedule(Runnable task, long delayMillis) {
        handler.postDelayed(task, delayMillis);
    }

    public void cancel() {
        handler.removeCallbacksAndMessages(null);
    }
}
