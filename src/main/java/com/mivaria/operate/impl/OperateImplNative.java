/*
 * Script bridge exposed under the name gameToolNativeApi. invoke parses a request holding name,
 * args and callbacks, routes it to the config, speedup, floater or clicker, and synchronously
 * returns a JSON string. Operations that finish later get the callbacks object and mCallback so
 * they can answer afterwards, and invokeCallBack wraps such answers as methodName plus an args
 * array.
 */
package com.mivaria.operate.impl;

import android.app.Activity;
import android.webkit.JavascriptInterface;

import com.mivaria.operate.api.IOperate;
import com.mivaria.operate.api.IOperateNative;
import com.mivaria.operate.dll.DLLImplApk;
import com.mivaria.operate.impl.floater.Floater;
import com.mivaria.operate.impl.floater.FloaterConfig;
import com.mivaria.operate.support.AlLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OperateImplNative implements IOperateNative {
    /**
     * Receives every asynchronous answer sent through invokeCallBack.
     */
    private final IOperate.Callback mCallback;

    public OperateImplNative(IOperate.Callback callback) {
        mCallback = callback;
    }

    @Override
    public String name() {
        return "gameToolNativeApi";
    }

    @Override
    @JavascriptInterface
    public String invoke(String invokeJson) {
        DLLImplApk dll = DLLImplApk.singleton();
        String versionSymbol = dll.getVersionSymbol();
        // Starts empty, so any method without a direct result, or any failure, returns "{}".
        JSONObject response = new JSONObject();
        Activity activity = dll.getProvider().gameActivity();
        Floater floater = GameTool.getInstance().getFloater();
        try {
            // Malformed JSON throws JSONException; it is caught below and the response stays {}.
            JSONObject object = new JSONObject(invokeJson);
            // optJSONObject gives null when args or callbacks is absent. Some cases guard against
            // this, while others pass null straight on.
            JSONObject args = object.optJSONObject("args");
            String method = object.optString("name");
            AlLog.v("[GT-%s] invoke native method: %s", versionSymbol, object);
            JSONObject callbacks = object.optJSONObject("callbacks");
            // Null until a config fetch has succeeded, so each case that reads it checks for null.
            GameToolConf conf = GameTool.getInstance().getProvider().getConf();

            switch (method) {
                case "getGameToolSwitch":
                    // Replaces the response wholesale instead of adding a "result" key.
                    response = GameTool.getInstance().getSwitches();
                    break;
                case "getGameEngine":
                    if (conf != null && conf.floater != null) {
                        response.put("result", conf.floater.getEngine());
                    } else {
                        // Falls back to the unknown engine when no config or floater config
                        // exists.
                        response.put("result", FloaterConfig.EngineType.UNKNOWN);
                    }

                    break;
                case "getSpeedupRate":
                    // Without a config the response stays {}.
                    if (conf != null) response = conf.toSpeedupJson();
                    break;
                case "isSpeedupRunning":
                    // Reports false when no config has been fetched.
                    response.put("isSpeedupRunning", conf != null && conf.speedup.running);
                    break;
                case "isSpeedupMinimalMode":
                    response.put("isSpeedupMinimalMode", conf != null && conf.speedup.minimalMode);
                    break;
                case "hasAlertPermission":
                    response.put("result", Floater.hasAlertPermission(activity));
                    break;
                case "requestAlertPermission":
                    response.put("result", Floater.requestAlertPermission(activity));
                    break;
                case "isFloatWindowEnable":
                    response.put("result", floater.isEnabled());
                    break;
                case "isFloatWindowRunning":
                    response.put("result", floater.isRunning());
                    break;
                case "startSpeedup":
                    // Speedup and clicker actions that take callbacks return {} right away; their
                    // results arrive later through the callbacks and mCallback.
                    GameTool.getInstance().getSpeedup().startSpeedup(activity, callbacks, args, mCallback);
                    break;
                case "stopSpeedup":
                    GameTool.getInstance().getSpeedup().stopSpeedup(activity, callbacks, mCallback);
                    break;
                case "enterSpeedupMinimalMode":
                    GameTool.getInstance().getSpeedup().enterMinimalMode(activity, callbacks, mCallback);
                    break;
                case "exitSpeedupMinimalMode":
                    GameTool.getInstance().getSpeedup().exitMinimalMode(activity, callbacks, mCallback);
                    break;
                case "setSpeedupRate":
                    GameTool.getInstance().getSpeedup().setRate(activity, callbacks, args, mCallback);
                    break;
                case "startFloatWindow":
                    floater.setEnabled(true);
                    break;
                case "stopFloatWindow":
                    floater.setEnabled(false);
                    floater.dismiss();
                    break;
                case "getClickerConfig":
                    GameTool.getInstance().getClicker().loadConfig(args, callbacks, mCallback);
                    break;
                case "getClickerScheme":
                    response.put("result", GameTool.getInstance().getClicker().getSchemes());
                    break;
                case "enterClickEdit":
                    GameTool.getInstance().getClicker().enterClickEdit(true);
                    break;
                case "enterRecordEdit":
                    GameTool.getInstance().getClicker().enterRecordEdit(true);
                    break;
                case "enterClickExecute":
                    // optInt gives 0 when schemeId is missing. A request without args is ignored.
                    if (args != null) GameTool.getInstance().getClicker().enterClickExecute(args.optInt("schemeId"), false);
                    break;
                case "enterRecordExecute":
                    if (args != null) GameTool.getInstance().getClicker().enterRecordExecute(args.optInt("schemeId"));
                    break;
                case "enterPreview":
                    GameTool.getInstance().getClicker().enterPreview(args);
                    break;
                case "saveScheme":
                    GameTool.getInstance().getClicker().saveScheme(args, callbacks, mCallback);
                    break;
                case "deleteScheme":
                    if (args != null) {
                        GameTool.getInstance().getClicker().deleteScheme(args.optInt("schemeId"), callbacks, mCallback);
                    }
                    break;
                case "isBeforeExecuting":
                    response.put("result", GameTool.getInstance().getClicker().isBeforeExecuting());
                    break;
                case "isExecuting":
                    response.put("result", GameTool.getInstance().getClicker().isExecuting());
                    break;
                case "exitClicker":
                    // The exit flag defaults to false when args or the key is absent.
                    if (args != null) {
                        GameTool.getInstance().getClicker().exit(args.optBoolean("exit"));
                    } else {
                        GameTool.getInstance().getClicker().exit(false);
                    }
                    break;
                case "isModifyClicker":
                    response.put("result", GameTool.getInstance().getClicker().isModified());
                    break;
                default:
                    AlLog.v("[GT] method '%s' not support", name());
                    break;
            }
        } catch (JSONException e) {
            AlLog.e(e, "[GT] method '%s' not support", name());
        }
        String result = response.toString();
        AlLog.v("[GT-%s] end invoke method: %s", versionSymbol, result);
        return result;
    }

    /**
     * Sends mCallback an object like {"methodName":"onDone","args":[1,"x"]} for
     * invokeCallBack("onDone", 1, "x"). Null varargs give an empty array, and any exception is
     * swallowed, so nothing is delivered.
     */
    public void invokeCallBack(String name, Object... args) {
        try {
            JSONObject resultBody = new JSONObject();
            resultBody.put("methodName", name);
            JSONArray jsonArray = new JSONArray();
            if (args != null) {
                for (Object obj : args) {
                    jsonArray.put(obj);
                }
            }
            resultBody.put("args", jsonArray);
            mCallback.onResult(resultBody);
        } catch (Exception ignored) {
        }
    }
}
