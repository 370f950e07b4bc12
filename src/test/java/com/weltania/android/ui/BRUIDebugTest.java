/*
 * Covers the debug overlay that a resumed activity gets: a fixed 32 dp floating button whose tap
 * opens the devtool list, replay of calls made before any activity existed, and a metadata switch
 * that turns all of it off. tapAndList taps the button and returns the dialog's items without
 * their time stamps. In each list, the first three items are entries the overlay writes itself
 * when it attaches.
 */
package com.weltania.android.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;

import com.weltania.android.core.SdkSettings;
import com.weltania.android.utils.BRUtils;
import com.weltania.android.widget.BRFloating;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BRUIDebugTest {

    static List<String> tapAndList(BRUIDebug debug) {
        View floating = debug.getChildAt(0);
        // A down and an up at the same point, 10 ms apart, count as a tap and not a drag.
        floating.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        floating.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 5, 5, 0));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        ListAdapter items = dialog.getListView().getAdapter();
        List<String> lines = new ArrayList<>();
        // This drops the time stamp before the first space; "12:00:00.000 [code] Early [1]"
        // becomes "[code] Early [1]".
        for (int i = 0; i < items.getCount(); i++) lines.add(items.getItem(i).toString().replaceFirst("^\\S+ ", ""));
        return lines;
    }

    @Test
    public void resumedGameGetsAFixedButtonAndATapShowsTheDevtool() {
        Robolectric.buildActivity(Activity.class).setup();
        BRUIDebug debug = BRUIDebug.getInstance();
        assertNotNull(debug.getParent());
        BRFloating floating = (BRFloating) debug.getChildAt(0);
        assertEquals(BRUtils.dpToPx(32), floating.getLayoutParams().width);
        assertNotNull(floating.getDrawable());
        List<String> lines = tapAndList(debug);
        assertEquals("[code] Extend [, , true]", lines.get(0));
        assertEquals("[code] WELTANIA [, , 9.7.4]", lines.get(1));
        assertEquals("[code] Channel [, , 3387, 3387]", lines.get(2));
    }

    @Test
    public void earlyCallsAreReplayedInOrderWithTheirFirstTimes() throws Exception {
        BRUIDebug debug = BRUIDebug.getInstance();
        debug.logCode("Early", 1);
        debug.logEvent("Later", 2);
        // The sleep gives the early calls an earlier time than "After", and idling the looper runs
        // posted work while no activity exists, so the calls must stay held.
        Thread.sleep(20);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Robolectric.buildActivity(Activity.class).setup();
        debug.logCode("After", 3);
        List<String> lines = tapAndList(debug);
        // Items 3 to 5 follow the overlay's three startup entries.
        assertEquals(List.of("[code] Early [1]", "[event] Later [2]", "[code] After [3]"), lines.subList(3, 6));
        ListAdapter items = ShadowAlertDialog.getLatestAlertDialog().getListView().getAdapter();
        // The raw items start with HH:mm:ss.SSS stamps, so comparing the strings compares the
        // times; Early must keep its first time and not take the time it was replayed.
        assertTrue(items.getItem(3).toString().compareTo(items.getItem(5).toString()) < 0);
    }

    @Test
    public void debugOffAttachesNothingAndDropsLaterCalls() throws Exception {
        // The private metaData Bundle of the shared SdkSettings instance is changed directly, and
        // the finally block restores "true" so tests that run later see debug on.
        Field field = SdkSettings.class.getDeclaredField("metaData");
        field.setAccessible(true);
        Bundle metaData = (Bundle) field.get(SdkSettings.getInstance());
        metaData.putString("WELTANIA_DEBUG", "false");
        try {
            Robolectric.buildActivity(Activity.class).setup();
            BRUIDebug debug = BRUIDebug.getInstance();
            assertNull(debug.getParent());
            debug.logCode("Dropped", 1);
            Field pending = BRUIDebug.class.getDeclaredField("pendingCalls");
            pending.setAccessible(true);
            // A null pendingCalls means the dropped call was not queued for later replay.
            assertNull(pending.get(debug));
        } finally {
            metaData.putString("WELTANIA_DEBUG", "true");
        }
    }
}
