package com.mivaria.operate.im.port.model.remote;

import com.mivaria.operate.im.port.api.State;
import com.mivaria.operate.im.port.model.im.IMClient;
import com.mivaria.operate.im.port.model.provider.ImProvider;

/**
 * Keeps one IM session going with the provider's clientId, uid and token.
 */
public class SessionMaker {
    private IMClient client;
    private IMClient.Callback callback;

    public synchronized State getState() {
        return client == null ? State.IDLE : client.getState();
    }

    public synchronized boolean isRunning() {
        return client != null && client.getState() != State.DISCONNECTED;
    }

    /**
     * Starts a client with the provider's identity as it is now; the callback is kept for
     * restore().
     */
    public synchronized void start(IMClient.Callback callback) {
        this.callback = callback;
        client = new IMClient(ImProvider.getClientId(), ImProvider.getUid(), ImProvider.getToken(), callback);
        client.connect();
    }

    public synchronized void stop() {
        if (client != null) {
            client.close();
            client = null;
        }
    }

    /**
     * Does nothing before the first start, or while a session is connecting or connected. After
     * stop() the client is null, so a session starts again.
     */
    public synchronized void restore() {
        if (callback != null && !isRunning()) {
            start(callback);
        }
    }
}
