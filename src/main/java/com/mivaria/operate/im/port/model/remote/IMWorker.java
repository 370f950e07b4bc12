/*
 * Keeps an IM session running through a SessionMaker and reacts to daemon broadcasts that change
 * its credentials. registerReceivers hooks two receivers to the daemon-message action once a
 * context exists. The action receiver stores a new client id, uid and token in ImProvider and
 * preferences and then restarts the session, or asks the session to restore itself. This object is
 * passed to sessionMaker.start, and its IMClient callbacks relay notifications and state changes
 * through ServiceHelper. unregisterReceivers tears everything down and clears the shared context.
 */
package com.mivaria.operate.im.port.model.remote;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.mivaria.operate.im.port.api.State;
import com.mivaria.operate.im.port.bean.NotifyModel;
import com.mivaria.operate.im.port.component.ImTimer;
import com.mivaria.operate.im.port.component.PrefPersist;
import com.mivaria.operate.im.port.component.ServiceLauncher;
import com.mivaria.operate.im.port.control.broadcast.DaemonBroadcastReceiver;
import com.mivaria.operate.im.port.model.im.IMClient;
import com.mivaria.operate.im.port.model.provider.ImProvider;
import com.mivaria.operate.im.port.model.remote.task.TimerTask;
import com.mivaria.operate.im.port.model.report.Report;
import com.mivaria.operate.im.port.model.report.ReportInstance;
import com.mivaria.operate.support.AlLog;

import java.util.ArrayList;

public class IMWorker implements IMClient.Callback {

    public final DaemonBroadcastReceiver daemonReceiver = new DaemonBroadcastReceiver();

    /**
     * Only the daemon-message action is handled, and the sub-action is read from the "action"
     * extra.
     */
    public final BroadcastReceiver actionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.mivaria.im.push.action.DAEMON_MESSAGE".equals(action)) {
                String msgAction = intent.getStringExtra("action");
                // A missing extra becomes "" because a switch on a null String throws
                // NullPointerException; "" matches no case and is ignored.
                if (TextUtils.isEmpty(msgAction)) {
                    msgAction = "";
                }

                switch (msgAction) {
                    case "uid_changed": {
                        // A uid change keeps the current client id and replaces only uid and
                        // token.
                        String clientId = ImProvider.getClientId();
                        String uid = intent.getStringExtra("uid");
                        String token = intent.getStringExtra("token");
                        saveSession(clientId, uid, token);
                        break;
                    }
                    case "client_id_changed": {
                        String clientId = intent.getStringExtra("clientId");
                        // An empty client id is ignored, so no restart happens; otherwise the
                        // current uid and token are kept.
                        if (!TextUtils.isEmpty(clientId)) {
                            AlLog.d("action:%s,type:%s", action, msgAction);
                            saveSession(clientId, ImProvider.getUid(), ImProvider.getToken());
                        }
                        break;
                    }

                    case "restore":
                        resume();
                        break;
                }
            }
        }
    };

    public final SessionMaker sessionMaker = new SessionMaker();
    public final ImTimer timer = new ImTimer();
    /**
     * Set only when receivers were actually registered, so a second register call does nothing and
     * unregister skips receivers that were never registered.
     */
    public boolean started = false;

    public State getState() {
        return sessionMaker.getState();
    }

    public boolean isStarted() {
        return started;
    }

    /**
     * Unlike saveSession, this does nothing if a session is already running, so repeated calls do
     * not restart it.
     */
    public void startSession() {
        if (sessionMaker.isRunning()) {
            return;
        }
        sessionMaker.start(this);
    }

    public void registerReceivers() {
        // Without a context nothing is registered and started stays false, so a later call can
        // still register.
        if (!started && ImProvider.getContext() != null) {
            started = true;
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.mivaria.im.push.action.DAEMON_MESSAGE");
            // Both receivers share one filter, so every daemon message reaches both.
            ServiceLauncher.registerReceiver(ImProvider.getContext(), actionReceiver, filter);
            ServiceLauncher.registerReceiver(ImProvider.getContext(), daemonReceiver, filter);
        }
    }

    public void unregisterReceivers() {
        timer.cancel();
        sessionMaker.stop();
        if (Report.enabled) {
            ReportInstance.getInstance().stop();
        }
        if (started) {
            // This must run before setContext(null) below, because unregistering needs the same
            // context the receivers were registered with.
            ServiceLauncher.unregisterReceiver(ImProvider.getContext(), daemonReceiver);
            ServiceLauncher.unregisterReceiver(ImProvider.getContext(), actionReceiver);
        }
        ImProvider.setContext(null);
        started = false;
    }

    public void scheduleHeartbeat() {
        // Cancel is called before each schedule, and 10000L is passed as the delay argument to
        // ImTimer.schedule.
        timer.cancel();
        timer.schedule(new TimerTask(), 10000L);
    }

    @Override
    public void onNotifyModels(ArrayList<NotifyModel> models) {
        ServiceHelper.sendNotifyModels(ImProvider.getContext(), models);
    }

    @Override
    public void onStateChanged(State state) {
        ServiceHelper.sendState(ImProvider.getContext(), state);
    }

    /**
     * Values go into ImProvider and then into preferences. Stop followed by start makes the
     * session rebuild with these values even when it is already running.
     */
    public final void saveSession(String clientId, String uid, String token) {
        ImProvider.setClientId(clientId);
        ImProvider.setUidAndToken(uid, token);
        PrefPersist.putString("clientId", clientId);
        PrefPersist.putString("uid", uid);
        PrefPersist.putString("token", token);
        sessionMaker.stop();
        sessionMaker.start(this);
    }

    public final void resume() {
        sessionMaker.restore();
    }
}
