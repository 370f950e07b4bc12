/*
 * Runs a game session under Robolectric: it starts the platform and IM stubs, builds GameActivity,
 * takes the configured channel from ContextHolder and calls init, login, role upload, payment and
 * exit in turn. After each call, step pumps the main looper until the channel listener reports
 * that event name into heard, so the calls stay strictly ordered. The stubs are stopped in the
 * finally block even when a step fails.
 */
package com.weltania.android.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.weltania.android.bean.WeltaNiaPay;
import com.weltania.android.bean.WeltaNiaRole;
import com.weltania.android.core.ActivityHolder;
import com.weltania.android.core.ContextHolder;
import com.weltania.android.platform.WeltaNiaChannel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.concurrent.atomic.AtomicReference;

import stubs.PlatformStub;

/**
 * A game as the host: under Robolectric and BRApplication, with the platform and IM stand-ins
 * started in-process, it drives the configured channel through init, login, role, payment and exit and
 * prints each result it hears. Run: mvn -q test -Dtest=ExampleGame -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleGame {

    /**
     * Forwards activity results and permission results to ActivityHolder, so flows the channel
     * starts from this activity get their answers back.
     */
    public static class GameActivity extends Activity {

        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            ActivityHolder.onActivityResult(requestCode, resultCode, data);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            ActivityHolder.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Last event name the channel listener reported. The listener writes it and step polls it, so
     * it is held atomically.
     */
    final AtomicReference<String> heard = new AtomicReference<>();

    @Test
    public void play() throws Exception {
        PlatformStub.start(PlatformStub.PORT, new File("."));
        PlatformStub.startIm(PlatformStub.IM_PORT);
        try {
            // setup() drives the activity through its creation lifecycle before the channel is
            // fetched from ContextHolder.
            Robolectric.buildActivity(GameActivity.class).setup();
            WeltaNiaChannel channel = ContextHolder.getChannel();
            channel.setListener((event, success, data) -> {
                System.out.println("game heard: " + event + (success ? " succeeded " : " failed ") + (data == null ? "" : data));
                heard.set(event);
            });
            channel.onInit(channel.getState());
            step("init");
            channel.onLogin(false);
            step("login");
            WeltaNiaRole role = new WeltaNiaRole();
            role.serverId = "1";
            role.roleName = "Hero";
            channel.onUpRole(channel.getState(), role);
            step("role");
            WeltaNiaPay pay = new WeltaNiaPay();
            pay.productPrice = "600";
            pay.orderNum = "ORDER-" + System.currentTimeMillis();
            pay.productName = "60 gems";
            channel.onPayment(channel.getState(), pay);
            step("payment");
            channel.onExit();
            System.out.println("player confirms the quit dialog");
            // Exit opens a dialog and waits for an answer. Clicking the positive button of the
            // latest AlertDialog gives that answer before step waits for the exit result.
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            step("exit");
        } finally {
            PlatformStub.stop();
        }
    }

    /**
     * Polls up to 1500 times, idling the main looper and sleeping 10 ms each round, so an event
     * has about 15 seconds of sleep before IllegalStateException. Tasks posted to the main looper
     * run when it is idled here. heard is never reset, so a repeated event name would pass at
     * once.
     */
    void step(String event) throws InterruptedException {
        for (int i = 0; i < 1500 && !event.equals(heard.get()); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        if (!event.equals(heard.get())) {
            throw new IllegalStateException("no " + event + " result");
        }
    }
}
