package com.mivaria.operate.im.port.control.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.mivaria.operate.im.port.model.provider.ImProvider;

/**
 * The push daemon's heartbeat message schedules the worker's heartbeat.
 */
public class DaemonBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any other action is ignored; putting the constant first also covers an intent without
        // the extra.
        if ("heartbeat".equals(intent.getStringExtra("action"))) {
            ImProvider.getWorker().scheduleHeartbeat();
        }
    }
}
