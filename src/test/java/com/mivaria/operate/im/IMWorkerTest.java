/*
 * Robolectric tests for IMWorker against the PlatformStub IM server. setUp resets the worker and
 * the stub and saves a client id, uid and token in the "thee_im" preferences. It also listens for
 * state and notify broadcasts, recording the state name or the notified models as text, then
 * starts the game and waits for the first session. The daemon helper sends a DAEMON_MESSAGE
 * broadcast, and drop cuts the server connection.
 */
package com.mivaria.operate.im;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.mivaria.operate.im.port.api.State;
import com.mivaria.operate.im.port.model.provider.ImProvider;
import com.mivaria.operate.im.port.model.remote.IMWorker;
import com.weltania.android.Await;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import stubs.PlatformStub;

@RunWith(RobolectricTestRunner.class)
public class IMWorkerTest {
    /**
     * A CopyOnWriteArrayList lets the wait conditions read the list while broadcasts are still
     * adding to it.
     */
    final List<String> heard = new CopyOnWriteArrayList<>();
    final IMWorker worker = ImProvider.getWorker();
    final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // Unregistering first clears anything an earlier test left on the shared worker.
        worker.unregisterReceivers();
        PlatformStub.startIm(PlatformStub.IM_PORT);
        PlatformStub.sessions.clear();
        IntentFilter filter = new IntentFilter("com.mivaria.im.push.action.STATE");
        filter.addAction("com.mivaria.im.push.action.NOTIFY");
        app.registerReceiver(new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                heard.add(intent.hasExtra("state") ? intent.getStringExtra("state") : intent.getStringArrayListExtra("models").toString());
            }
        }, filter, Context.RECEIVER_NOT_EXPORTED);
        app.getSharedPreferences("thee_im", 0).edit().putString("clientId", "c1").putString("uid", "u1").putString("token", "t1").commit();
        Await.game(Activity.class, new File("."));
        connected(1);
    }

    @After
    public void tearDown() {
        worker.unregisterReceivers();
        PlatformStub.stop();
    }

    void connected(int sessions) {
        // The n-th session has to exist on the stub and the worker has to report CONNECTED,
        // because a session can appear before the state changes.
        Await.until(() -> PlatformStub.sessions.size() == sessions && worker.getState() == State.CONNECTED);
    }

    void daemon(String action, String key, String value) {
        // Every daemon message also carries the token "t2", which later sessions pick up.
        app.sendBroadcast(new Intent("com.mivaria.im.push.action.DAEMON_MESSAGE").putExtra("action", action).putExtra(key, value).putExtra("token", "t2"));
    }

    void drop() {
        PlatformStub.dropIm();
        Await.until(() -> worker.getState() == State.DISCONNECTED);
    }

    @Test
    public void sessionAndNotificationsReachTheApp() {
        // The first session sends the three saved preference values as JSON.
        assertEquals("{\"clientId\":\"c1\",\"uid\":\"u1\",\"token\":\"t1\"}", PlatformStub.sessions.get(0));
        PlatformStub.push("c1", "{\"id\":\"n1\"}");
        Await.until(() -> heard.contains("[{\"id\":\"n1\"}]"));
        // The state broadcasts arrive before the first notification, in the order CONNECTING then
        // CONNECTED.
        assertEquals(List.of("CONNECTING", "CONNECTED"), heard.subList(0, 2));
    }

    @Test
    public void daemonMessagesSaveAndRestartTheSession() {
        daemon("uid_changed", "uid", "u2");
        connected(2);
        // An empty client id opens no new session, so the third session is the one for c3.
        daemon("client_id_changed", "clientId", "");
        daemon("client_id_changed", "clientId", "c3");
        connected(3);
        // The third session carries the new uid and client id and the token from the daemon
        // messages, and the new uid is also saved.
        assertEquals("{\"clientId\":\"c3\",\"uid\":\"u2\",\"token\":\"t2\"}", PlatformStub.sessions.get(2));
        assertEquals("u2", app.getSharedPreferences("thee_im", 0).getString("uid", null));
        drop();
        // After a dropped connection, a "restore" message opens a fourth session.
        daemon("restore", "", "");
        connected(4);
    }

    @Test
    public void heartbeatRestoresADroppedSession() {
        daemon("heartbeat", "", "");
        drop();
        // A heartbeat that was started earlier notices the drop within 10 seconds on the main
        // looper and reconnects.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        connected(2);
    }

    @Test
    public void unregisterStopsEverything() throws Exception {
        worker.unregisterReceivers();
        assertEquals(State.IDLE, worker.getState());
        // After unregistering, the state is IDLE, and neither restore nor heartbeat opens a
        // session, even after 11 seconds.
        daemon("restore", "", "");
        daemon("heartbeat", "", "");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        Thread.sleep(300);
        assertEquals(1, PlatformStub.sessions.size());
    }
}
