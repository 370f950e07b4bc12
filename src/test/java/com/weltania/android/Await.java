package com.weltania.android;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.mivaria.operate.api.TheeOperate;
import com.mivaria.operate.api.TheeOptions;

import org.robolectric.Robolectric;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubs.PlatformStub;

/** Runs the main looper until a condition holds; starts the platform stand-in and a game for a test. */
public class Await {

    public static void until(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("timed out");
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    public static void platform(File folder) {
        try {
            PlatformStub.start(PlatformStub.PORT, folder);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** A resumed game activity with the stand-in serving folder and the operate SDK initialized. */
    public static <T extends Activity> T game(Class<T> type, File folder) {
        platform(folder);
        T game = Robolectric.buildActivity(type).setup().get();
        // BR3387ChannelTest expects game id "1001" back from getOptions(). This callback ignores
        // the init result.
        TheeOperate.init(game, new TheeOptions.Builder(game).setGameId("1001").build(), (s, c, m) -> { });
        return game;
    }
}
