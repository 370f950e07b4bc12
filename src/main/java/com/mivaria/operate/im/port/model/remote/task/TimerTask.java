package com.mivaria.operate.im.port.model.remote.task;

import com.mivaria.operate.im.port.model.provider.ImProvider;

/**
 * The heartbeat: brings a dropped session back.
 */
public class TimerTask implements Runnable {

    @Override
    public void run() {
        // Called on each heartbeat to bring the worker's session back.
        ImProvider.getWorker().resume();
    }
}
