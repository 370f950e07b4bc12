package com.mivaria.operate.impl.clicker;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.mivaria.operate.api.IOperate;
import com.mivaria.operate.dll.DLLImplApk;
import com.mivaria.operate.impl.GameTool;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The auto clicker. A scheme is a list of taps with delays: a click scheme taps its points at a
 * fixed interval and repeats, a record scheme replays the recorded delays once. Schemes are kept
 * in SharedPreferences, recorded on an overlay over the game and replayed on the game activity
 * as touch events after a short countdown.
 */
public class ClickerController {
    static final String CLICK = "click";
    static final String RECORD = "record";
    static final long CLICK_INTERVAL = 500L;
    static final long COUNTDOWN = 3000L;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Token on every countdown, tap and repeat posted to the handler, so exit() removes them all
     * at once.
     */
    private final Object playing = new Object();
    private FrameLayout overlay;
    private String editType;
    private JSONArray points = new JSONArray();
    private long lastTap;
    private boolean modified;
    private boolean beforeExecuting;
    private boolean executing;

    /**
     * The game activity, so the overlay and the replayed taps go to the game's own window.
     */
    Activity activity() {
        return DLLImplApk.singleton().getProvider().gameActivity();
    }

    SharedPreferences prefs() {
        return activity().getSharedPreferences("thee_clicker", Context.MODE_PRIVATE);
    }

    public JSONArray getSchemes() {
        try {
            // A missing or unreadable stored value reads as an empty list.
            return new JSONArray(prefs().getString("schemes", "[]"));
        } catch (JSONException e) {
            return new JSONArray();
        }
    }

    /**
     * Reads the stored list on every call; returns null when no scheme has the id.
     */
    JSONObject find(int id) {
        JSONArray schemes = getSchemes();
        for (int i = 0; i < schemes.length(); i++) {
            if (schemes.optJSONObject(i).optInt("id") == id) {
                return schemes.optJSONObject(i);
            }
        }
        return null;
    }

    public void loadConfig(JSONObject args, JSONObject callbacks, IOperate.Callback callback) {
        JSONObject body = new JSONObject();
        try {
            body.put("config", GameTool.getInstance().getProvider().getConf().clicker.json);
            body.put("schemes", getSchemes());
        } catch (JSONException ignored) {
        }
        GameTool.answer(callbacks, "success", callback, body);
    }

    public void enterClickEdit(boolean fresh) {
        edit(CLICK, fresh);
    }

    public void enterRecordEdit(boolean fresh) {
        edit(RECORD, fresh);
    }

    void edit(String type, boolean fresh) {
        // Leaves any overlay, countdown or replay first, so only one overlay is shown at a time.
        exit(true);
        editType = type;
        // A non-fresh edit keeps the current points and appends to them.
        if (fresh) {
            points = new JSONArray();
            modified = false;
        }
        // The first tap of a record edit gets delay 0.
        lastTap = 0;
        showOverlay(true);
    }

    public void enterPreview(JSONObject args) {
        // Without args, or with an unknown schemeId, nothing changes.
        JSONObject scheme = args == null ? null : find(args.optInt("schemeId"));
        if (scheme != null) {
            exit(true);
            points = scheme.optJSONArray("points");
            showOverlay(false);
        }
    }

    private void showOverlay(boolean recording) {
        overlay = new FrameLayout(activity());
        // Translucent black, so the game stays visible under the markers.
        overlay.setBackgroundColor(Color.argb(0x40, 0, 0, 0));
        if (recording) {
            // Only lifting a finger records a point. Returning true keeps every touch from
            // reaching the game while recording.
            overlay.setOnTouchListener((view, event) -> {
                if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                    record(event.getX(), event.getY());
                }
                return true;
            });
        }
        for (int i = 0; i < points.length(); i++) {
            mark(points.optJSONObject(i), i + 1);
        }
        ((ViewGroup) activity().getWindow().getDecorView()).addView(overlay,
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private void record(float x, float y) {
        long now = SystemClock.uptimeMillis();
        // A record scheme keeps the real gap since the last tap: taps at 1000 and 1750 ms give 0
        // then 750. A click scheme always gets CLICK_INTERVAL.
        long delay = RECORD.equals(editType) ? (lastTap == 0 ? 0 : now - lastTap) : CLICK_INTERVAL;
        lastTap = now;
        try {
            JSONObject point = new JSONObject().put("x", x).put("y", y).put("delay", delay);
            points.put(point);
            modified = true;
            mark(point, points.length());
        } catch (JSONException ignored) {
        }
    }

    private void mark(JSONObject point, int number) {
        TextView marker = new TextView(overlay.getContext());
        marker.setText(String.valueOf(number));
        marker.setBackgroundColor(Color.rgb(0xFF, 0xCA, 0x28));
        marker.setGravity(Gravity.CENTER);
        // The 48-pixel marker is centred on the point by offsetting it by half its size, so a
        // point at (100, 200) gets margins 76 and 176.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(48, 48);
        params.leftMargin = (int) point.optDouble("x") - 24;
        params.topMargin = (int) point.optDouble("y") - 24;
        overlay.addView(marker, params);
    }

    public void saveScheme(JSONObject args, JSONObject callbacks, IOperate.Callback callback) {
        // Nothing is saved outside an edit or with no points.
        if (editType == null || points.length() == 0) {
            GameTool.answer(callbacks, "fail", callback);
            return;
        }
        try {
            JSONArray schemes = getSchemes();
            // Id 0, or no args, saves a new scheme; any other id replaces the scheme with that id.
            int id = args == null ? 0 : args.optInt("schemeId");
            JSONArray kept = new JSONArray();
            int max = 0;
            for (int i = 0; i < schemes.length(); i++) {
                max = Math.max(max, schemes.optJSONObject(i).optInt("id"));
                if (schemes.optJSONObject(i).optInt("id") != id) {
                    kept.put(schemes.optJSONObject(i));
                }
            }
            // A new scheme gets one more than the largest id: with ids 2 and 5 it gets 6, and the
            // first scheme gets 1.
            id = id == 0 ? max + 1 : id;
            // The new or replaced scheme always goes to the end of the list.
            kept.put(new JSONObject().put("id", id).put("type", editType).put("points", points)
                    .put("name", args == null ? "" : args.optString("name")));
            prefs().edit().putString("schemes", kept.toString()).apply();
            modified = false;
            GameTool.answer(callbacks, "success", callback, id);
        } catch (JSONException e) {
            GameTool.answer(callbacks, "fail", callback);
        }
    }

    public void deleteScheme(int id, JSONObject callbacks, IOperate.Callback callback) {
        JSONArray schemes = getSchemes();
        JSONArray kept = new JSONArray();
        for (int i = 0; i < schemes.length(); i++) {
            if (schemes.optJSONObject(i).optInt("id") != id) {
                kept.put(schemes.optJSONObject(i));
            }
        }
        prefs().edit().putString("schemes", kept.toString()).apply();
        // Answers fail when no scheme had the id; the list is written either way.
        GameTool.answer(callbacks, kept.length() < schemes.length() ? "success" : "fail", callback, id);
    }

    public void enterClickExecute(int schemeId, boolean once) {
        execute(schemeId, once);
    }

    public void enterRecordExecute(int schemeId) {
        // A record scheme always plays once.
        execute(schemeId, true);
    }

    void execute(int schemeId, boolean once) {
        JSONObject scheme = find(schemeId);
        if (scheme == null) {
            return;
        }
        exit(true);
        // Play starts after COUNTDOWN; until then isBeforeExecuting is true.
        beforeExecuting = true;
        handler.postAtTime(() -> {
            beforeExecuting = false;
            executing = true;
            // Only a click scheme not run once repeats.
            play(scheme.optJSONArray("points"), CLICK.equals(scheme.optString("type")) && !once);
        }, playing, SystemClock.uptimeMillis() + COUNTDOWN);
    }

    private void play(JSONArray taps, boolean repeat) {
        long at = SystemClock.uptimeMillis();
        for (int i = 0; i < taps.length(); i++) {
            JSONObject point = taps.optJSONObject(i);
            // Delays add up from the start of the pass: delays 0, 500 and 500 tap at +0, +500 and
            // +1000 ms.
            at += point.optLong("delay");
            handler.postAtTime(() -> tap((float) point.optDouble("x"), (float) point.optDouble("y")), playing, at);
        }
        // After the last tap, a repeating scheme waits CLICK_INTERVAL more and plays again;
        // otherwise execution ends here.
        handler.postAtTime(() -> {
            if (repeat) {
                play(taps, true);
            } else {
                executing = false;
            }
        }, playing, at + (repeat ? CLICK_INTERVAL : 0));
    }

    private void tap(float x, float y) {
        long now = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // Down and up share one time and position, so they make a single tap sent straight to
            // the activity.
            MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
            activity().dispatchTouchEvent(event);
            event.recycle();
        }
    }

    /**
     * Stops a countdown or a replay; with exitEdit, also leaves the edit or preview overlay.
     */
    public void exit(boolean exitEdit) {
        // Removes the pending countdown, taps and repeat together, since all are tagged with
        // playing.
        handler.removeCallbacksAndMessages(playing);
        beforeExecuting = false;
        executing = false;
        if (exitEdit) {
            // points and modified are kept, so a later non-fresh edit can carry on.
            if (overlay != null && overlay.getParent() != null) {
                ((ViewGroup) overlay.getParent()).removeView(overlay);
            }
            overlay = null;
            editType = null;
        }
    }

    public boolean isModified() {
        return modified;
    }

    public boolean isBeforeExecuting() {
        return beforeExecuting;
    }

    public boolean isExecuting() {
        return executing;
    }
}
