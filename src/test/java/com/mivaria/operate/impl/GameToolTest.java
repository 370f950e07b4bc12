/*
 * Tests GameTool's speed-up, floating window and tap-replay features through DLLImplApk and an
 * OperateImplNative page. setUp starts the Game activity, reloads the provider configuration,
 * creates the page with its async answers stored in a list, and hooks the engine so the latest
 * speed lands in engineSpeed. call sends a named command with "ok" and "no" callback names and
 * returns the direct JSON reply. Later answers arrive as {"methodName":...,"args":[...]}. floater
 * is the last view added to the game's decor view.
 */
package com.mivaria.operate.impl;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mivaria.operate.dll.DLLImplApk;
import com.mivaria.operate.dll.WebClient.WebEngineConf;
import com.mivaria.operate.dll.WebEnginePreHook;
import com.weltania.android.Await;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubs.PlatformStub;

@RunWith(RobolectricTestRunner.class)
public class GameToolTest {
    final List<Object> answers = new ArrayList<>();
    final List<String> taps = new ArrayList<>();
    OperateImplNative page;
    Activity game;
    double engineSpeed;

    public static class Game extends Activity {
        List<String> taps;

        @Override
        public boolean dispatchTouchEvent(MotionEvent event) {
            // Each touch the game receives is stored as masked action@x, for example "0@100" for a
            // down event at x 100, but only once taps is set.
            if (taps != null) taps.add(event.getActionMasked() + "@" + (int) event.getX());
            return super.dispatchTouchEvent(event);
        }
    }

    @Before
    public void setUp() {
        game = Await.game(Game.class, new File("."));
        // Clearing conf and then waiting makes the provider fetch its configuration again.
        GameTool.getInstance().getProvider().conf = null;
        Await.until(() -> GameTool.getInstance().getProvider().getConf() != null);
        page = (OperateImplNative) DLLImplApk.singleton().invoke("newImplNative", game, answers::add);
        WebEnginePreHook.setMyWebViewClientInterface(speed -> engineSpeed = speed);
    }

    @After
    public void tearDown() {
        DLLImplApk.singleton().invoke("destroyImpl", game, null);
    }

    JSONObject call(String name, String args) throws Exception {
        return new JSONObject(page.invoke("{\"name\":\"" + name + "\",\"args\":" + args
                + ",\"callbacks\":{\"success\":\"ok\",\"fail\":\"no\"}}"));
    }

    boolean is(String name) throws Exception {
        return call(name, "{}").getBoolean("result");
    }

    String answer() {
        return answers.get(answers.size() - 1).toString();
    }

    View floater() {
        ViewGroup decor = (ViewGroup) game.getWindow().getDecorView();
        return decor.getChildAt(decor.getChildCount() - 1);
    }

    @Test
    public void initImplAppliesTheConfigurationOrAnswers3() {
        List<Object> results = new ArrayList<>();
        DLLImplApk.singleton().invoke("initImpl", game, results::add);
        Await.until(() -> !results.isEmpty());
        assertEquals(0, results.get(0));
        // A successful init shows the speed-up toast, starts the floater and applies speed 2.0.
        assertEquals("Speed-up is ready", ShadowToast.getTextOfLatestToast());
        assertTrue(GameTool.getInstance().getFloater().isRunning());
        assertEquals(2.0, WebEngineConf.getInstance().getCurrentSpeed(), 0);

        // With the stub stopped and the configuration cleared, init has nothing to load and
        // answers 3.
        PlatformStub.stop();
        GameTool.getInstance().getProvider().conf = null;
        DLLImplApk.singleton().invoke("initImpl", game, results::add);
        Await.until(() -> results.size() == 2);
        assertEquals(3, results.get(1));
    }

    @Test
    public void queriesAnswerFromTheConfiguration() throws Exception {
        boolean notX86 = GameTool.getInstance().isNotX86();
        // The speed-up and float switches follow isNotX86, and the clicker switch is always true.
        assertEquals("{\"SpeedupSwitch\":" + notX86 + ",\"ClickerSwitch\":true,\"FloatSwitch\":" + notX86 + "}",
                call("getGameToolSwitch", "{}").toString());
        assertEquals("cocos", call("getGameEngine", "{}").getString("result"));
        assertEquals(5.0, call("getSpeedupRate", "{}").getDouble("MaxSpeedup"), 0);
        assertTrue(call("isSpeedupRunning", "{}").getBoolean("isSpeedupRunning") && call("isSpeedupMinimalMode", "{}").getBoolean("isSpeedupMinimalMode"));
        assertTrue(((JSONObject) DLLImplApk.singleton().invoke("getSpeedupState", game, null)).getBoolean("speedup_enabled"));
        GameTool.instance.provider.conf = null;
        // With no configuration, getSpeedupRate answers an empty object.
        assertEquals("{}", call("getSpeedupRate", "{}").toString());
    }

    @Test
    public void speedupChangesReachTheEngineAndThePage() throws Exception {
        call("setSpeedupRate", "{\"rate\":9}");
        // A rate of 9 is capped at the maximum of 5, both in the answer and in the engine.
        assertTrue(answer(), answer().contains("\"methodName\":\"ok\",\"args\":[{\"SpeedupRate\":5"));
        assertEquals(5.0, engineSpeed, 0);
        call("stopSpeedup", "{}");
        assertEquals(1.0, engineSpeed, 0);
        assertFalse(call("isSpeedupRunning", "{}").getBoolean("isSpeedupRunning"));
        call("startSpeedup", "{\"rate\":3}");
        assertEquals(3.0, engineSpeed, 0);
        call("startSpeedup", "{\"rate\":-2}");
        // A negative rate fails through the "no" callback and leaves the engine at 3.
        assertTrue(answer().contains("\"no\"") && engineSpeed == 3.0);
        call("exitSpeedupMinimalMode", "{}");
        // Leaving minimal mode answers false through the "ok" callback.
        assertEquals("{\"methodName\":\"ok\",\"args\":[false]}", answer());
        call("enterSpeedupMinimalMode", "{}");
        assertTrue(call("isSpeedupMinimalMode", "{}").getBoolean("isSpeedupMinimalMode"));
    }

    @Test
    public void floatWindowCallsAndTapToggleTheSpeedup() throws Exception {
        call("stopFloatWindow", "{}");
        assertFalse(is("isFloatWindowEnable") || is("isFloatWindowRunning"));
        call("startFloatWindow", "{}");
        // Each click toggles the speed, first off to 1.0 and then back on to 2.0.
        floater().performClick();
        assertEquals(1.0, engineSpeed, 0);
        floater().performClick();
        assertEquals(2.0, engineSpeed, 0);
        call("stopSpeedup", "{}");
        // After stopSpeedup, the floater label offers "Speed up" again.
        assertEquals("Speed up", ((TextView) floater()).getText().toString());
        Activity next = Robolectric.buildActivity(Activity.class).setup().get();
        GameTool.getInstance().startFloater(next, GameTool.getInstance().getProvider().getConf().floater);
        // Once the floater starts on another activity, the last child of the game's decor is no
        // longer the floater's TextView.
        assertFalse(floater() instanceof TextView);
        DLLImplApk.singleton().invoke("forceShowHideFloatWindow", next, null);
        assertFalse(is("isFloatWindowRunning") || is("hasAlertPermission"));
        assertFalse(is("requestAlertPermission"));
        // Without overlay permission, requestAlertPermission answers false and opens the overlay
        // settings screen from the game activity.
        assertEquals("android.settings.action.MANAGE_OVERLAY_PERMISSION", shadowOf(game).getNextStartedActivity().getAction());
    }

    @Test
    public void destroyImplStopsSpeedupAndClicker() throws Exception {
        call("enterClickEdit", "{}");
        DLLImplApk.singleton().invoke("destroyImpl", game, null);
        assertFalse(call("isSpeedupRunning", "{}").getBoolean("isSpeedupRunning"));
        assertEquals(1.0, engineSpeed, 0);
        // destroyImpl, called during click editing, also takes down the edit overlay and resets
        // the speed to 1.0.
        assertFalse(floater() instanceof android.widget.FrameLayout);
    }

    void tapOverlay(int x) {
        // A single ACTION_UP at (x, 10) counts as one tap on the overlay.
        floater().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, 10, 0));
    }

    int saveTwoTaps(String mode) throws Exception {
        call(mode, "{}");
        tapOverlay(100);
        // Advancing the main looper 700ms puts a known delay between the two taps.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        tapOverlay(200);
        assertTrue(is("isModifyClicker"));
        call("saveScheme", "{\"name\":\"two\"}");
        assertFalse(is("isModifyClicker"));
        // The id of the saved scheme is the first arg of the "ok" answer.
        return new JSONObject(answer()).getJSONArray("args").getInt(0);
    }

    @Test
    public void editModesRecordTapsWithTheirDelays() throws Exception {
        int id = saveTwoTaps("enterRecordEdit");
        JSONObject scheme = call("getClickerScheme", "{}").getJSONArray("result").getJSONObject(0);
        assertEquals("record" + id, scheme.getString("type") + scheme.getInt("id"));
        // The second point keeps the 700ms delay that was measured when it was recorded.
        assertEquals("{\"x\":200,\"y\":10,\"delay\":700}", scheme.getJSONArray("points").getString(1));
    }

    @Test
    public void schemesAreListedPreviewedAndDeleted() throws Exception {
        int id = saveTwoTaps("enterClickEdit");
        call("exitClicker", "{\"exit\":true}");
        call("getClickerConfig", "{}");
        assertTrue(answer(), answer().contains("\"schemes\":[{\"id\":" + id));
        call("enterPreview", "{\"schemeId\":" + id + "}");
        // The preview shows one child view for each of the two saved points.
        assertEquals(2, ((ViewGroup) floater()).getChildCount());
        call("deleteScheme", "{\"schemeId\":" + id + "}");
        assertEquals("{\"methodName\":\"ok\",\"args\":[" + id + "]}", answer());
        call("deleteScheme", "{\"schemeId\":" + id + "}");
        // Deleting the same id a second time fails.
        assertTrue(answer().contains("\"no\""));
    }

    @Test
    public void executeReplaysTapsOnTheGameAfterACountdown() throws Exception {
        int id = saveTwoTaps("enterClickEdit");
        ((Game) game).taps = taps;
        call("enterClickExecute", "{\"schemeId\":" + id + "}");
        assertTrue(is("isBeforeExecuting"));
        // 5100ms covers the countdown and the start of the replay. The three down/up pairs at 100,
        // 200 and 100 show a click scheme looping back to its first point.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5100));
        assertTrue(is("isExecuting"));
        assertEquals(List.of("0@100", "1@100", "0@200", "1@200", "0@100", "1@100"), taps);
        call("exitClicker", "{}");
        assertFalse(is("isExecuting"));
        // After exitClicker, five more seconds pass without any new tap reaching the game.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(6, taps.size());

        int recorded = saveTwoTaps("enterRecordEdit");
        taps.clear();
        call("enterRecordExecute", "{\"schemeId\":" + recorded + "}");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // A recorded scheme plays each of its two taps once and then stops executing.
        assertEquals(4, taps.size());
        assertFalse(is("isExecuting"));
        DLLImplApk.singleton().invoke("destroyClicker", game, null);
    }
}
