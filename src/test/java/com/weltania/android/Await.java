package com.weltania.android;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubs.PlatformStub;

/** Runs the main looper until a condition holds; starts the platform stand-in for a test. */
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
}
