package com.mivaria.operate.im.port.model.im;

import com.mivaria.operate.im.port.api.State;
import com.mivaria.operate.im.port.bean.NotifyModel;
import com.mivaria.operate.im.port.model.provider.ImProvider;
import com.mivaria.operate.provider.OperateProvider;
import com.mivaria.operate.support.AlLog;

import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * A TCP session with the IM server named in the manifest (THEE_IM, host:port): sends the session
 * as a JSON line, then reads one notification per line until the connection ends.
 */
public class IMClient {

    public interface Callback {
        void onNotifyModels(ArrayList<NotifyModel> models);

        void onStateChanged(State state);
    }

    private final JSONObject session = new JSONObject();
    private final Callback callback;
    private volatile State state = State.IDLE;
    private volatile Socket socket;
    private volatile boolean closed;

    /**
     * A null clientId, uid or token leaves its key out of the session, since JSONObject.put
     * removes a key on null.
     */
    public IMClient(String clientId, String uid, String token, Callback callback) {
        this.callback = callback;
        try {
            session.put("clientId", clientId).put("uid", uid).put("token", token);
        } catch (Exception ignored) {
        }
    }

    public State getState() {
        return state;
    }

    public void connect() {
        setState(State.CONNECTING);
        // Connecting runs on its own thread, so connect() returns at once in the CONNECTING state.
        new Thread(this::run, "im-client").start();
    }

    public void close() {
        closed = true;
        try {
            if (socket != null) {
                socket.close();
            }
        } catch (Exception ignored) {
        }
    }

    private void run() {
        String address = OperateProvider.metaData(ImProvider.getContext(), "THEE_IM");
        // The host is everything before the last colon and the port everything after it. A missing
        // colon or a non-numeric port throws and ends the session as DISCONNECTED.
        try (Socket socket = new Socket(address.substring(0, address.lastIndexOf(':')),
                Integer.parseInt(address.substring(address.lastIndexOf(':') + 1)))) {
            this.socket = socket;
            // The session goes out as one JSON line before the state becomes CONNECTED.
            socket.getOutputStream().write((session + "\n").getBytes(StandardCharsets.UTF_8));
            setState(State.CONNECTED);
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
            // closed is checked before each read, so close() ends the loop; closing the socket
            // also makes a blocked readLine throw.
            for (String line; !closed && (line = in.readLine()) != null; ) {
                ArrayList<NotifyModel> models = new ArrayList<>();
                // Each line is one JSON notification, passed on as a list of one; a line that is
                // not JSON ends the session.
                models.add(new NotifyModel(new JSONObject(line)));
                callback.onNotifyModels(models);
            }
        } catch (Exception e) {
            AlLog.e("[IM] session with %s ended: %s", address, e.getMessage());
        }
        // Reached on every ending. After close() the state is still recorded, but the callback is
        // not told.
        setState(State.DISCONNECTED);
    }

    private void setState(State state) {
        this.state = state;
        if (!closed) {
            callback.onStateChanged(state);
        }
    }
}
