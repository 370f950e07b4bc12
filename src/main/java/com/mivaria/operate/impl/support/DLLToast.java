package com.mivaria.operate.impl.support;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.mivaria.operate.support.App;

public class DLLToast {

    public static void show(String text) {
        // Posted to the main looper, so this may be called from any thread.
        new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(App.context(), text, Toast.LENGTH_SHORT).show());
    }
}
