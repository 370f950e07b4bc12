/*
 * Robolectric tests for CloudActionCaller.launch. The caller passes the args, a Caller class and a
 * listener to an OperateActivity host, and the host starts a route intent for a result, turns that
 * result into a listener code and finishes. Caller reports code 0 "handled" for any result it is
 * handed. The listener stores its last call in heard as "code:message".
 */
package com.mivaria.operate.cloud;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.mivaria.operate.component.OperateActivity;
import com.mivaria.operate.provider.OperateProvider;
import com.mivaria.operate.support.AlContext;
import com.mivaria.operate.support.data.DataListener;
import com.weltania.android.Await;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class CloudActionCallerTest {

    public static class Caller extends CloudActionCaller {
        @Override
        public int getRequestCode() {
            // This is the request code that Caller reports to the host.
            return 77;
        }

        @Override
        public void handleResult(Intent intent, DataListener<JSONObject> listener) {
            listener.onFinished(0, "handled", new JSONObject());
        }
    }

    Activity game;
    String heard;

    @Before
    public void setUp() {
        game = Await.game(Activity.class, new File("."));
    }

    Activity launch() {
        Bundle args = new Bundle();
        args.putString("route", "shop");
        // The listener overwrites heard on every call, so each assertion sees only the latest
        // outcome.
        CloudActionCaller.launch(game, Caller.class, args, (code, message, data) -> heard = code + ":" + message);
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(OperateActivity.class.getName(), intent.getComponent().getClassName());
        // Building the host through setup runs its lifecycle, which starts the route intent.
        return Robolectric.buildActivity(OperateActivity.class, intent).setup().get();
    }

    @Test
    public void launchSendsTheRouteIntentWithTheArgs() {
        Activity host = launch();
        ShadowActivity.IntentForResult sent = shadowOf(host).getNextStartedActivityForResult();
        assertEquals("com.ssbq.vending.action.ROUTE@com.ssbq.vending", sent.intent.getAction() + "@" + sent.intent.getPackage());
        assertEquals("shop", sent.intent.getStringExtra("route"));
    }

    @Test
    public void resultsReachTheListenerAndFinishTheScreen() {
        // Each case is a result code, the returned data and the expected listener text. OK with
        // data reaches handleResult (0), OK with no data gives 3, and CANCELED gives 4.
        Object[][] cases = {{Activity.RESULT_OK, new Intent(), "0:handled"},
                {Activity.RESULT_OK, null, "3:The cloud action gave no result"},
                {Activity.RESULT_CANCELED, null, "4:The cloud action was cancelled or timed out"}};
        for (Object[] c : cases) {
            // A fresh host is launched for each case, because every host finishes after its
            // result.
            Activity host = launch();
            ShadowActivity.IntentForResult sent = shadowOf(host).getNextStartedActivityForResult();
            shadowOf(host).receiveResult(sent.intent, (Integer) c[0], (Intent) c[1]);
            assertEquals(c[2], heard);
            assertTrue(host.isFinishing());
        }
    }

    @Test
    public void launchWithoutTheAppOrBeforeInitAnswers3AndFinishes() throws Exception {
        // With activity checking on, Robolectric throws when no activity resolves the started
        // intent, so the route target counts as not installed and the answer is 3.
        shadowOf(game.getApplication()).checkActivities(true);
        assertTrue(launch().isFinishing() && heard.startsWith("3:"));
        Field context = OperateProvider.class.getDeclaredField("context");
        context.setAccessible(true);
        // Clearing the provider's context through reflection makes the SDK look uninitialized for
        // the next launch.
        context.set(OperateProvider.getInstance(), null);
        Activity host = launch();
        assertEquals("3:The SDK is not initialized yet", heard);
        assertTrue(host.isFinishing());
    }

    @Test
    public void hostedMediatorSetsUpTheSdkContext() {
        launch();
        // The options are only checked after a launch, because hosting the caller is what sets up
        // the SDK context.
        AlContext.Options options = AlContext.options();
        assertEquals("1001", options.appId);
        assertEquals("Thee Operate", options.sdkDisplayName);
        assertEquals(android.R.style.Theme_Black_NoTitleBar_Fullscreen, options.theme);
    }
}
