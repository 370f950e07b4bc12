/*
 * Dispatches host calls by method name to the GameTool singleton. Only newImplNative and
 * getSpeedupState return an object: the native bridge and the speedup info JSON. Every other
 * method, including unknown ones, returns the string "{}".
 */
package com.mivaria.operate.impl;

import com.mivaria.operate.api.IOperate;
import com.mivaria.operate.dll.DLLImplApk;
import com.mivaria.operate.support.AlLog;

public class OperateImpl implements IOperate {

    @Override
    public Object invoke(Args args) {
        DLLImplApk dll = DLLImplApk.singleton();
        AlLog.v("[DLLImpl %s] invoke method: %s, game activity: %s", dll.getVersionSymbol(), args, dll.getProvider().gameActivity());

        String method = args.method();
        switch (method) {
            case "initImpl":
                GameTool.getInstance().initialize(args.activity(), args.callback());
                break;
            case "destroyImpl":
                GameTool.getInstance().destroy(args.activity());
                break;
            case "destroyClicker":
                GameTool.getInstance().destroyClicker();
                break;
            case "newImplNative":
                return GameTool.getInstance().createNativeApi(args);
            case "getSpeedupState":
                return GameTool.getInstance().getSpeedupInfo();
            case "forceShowHideFloatWindow":
                if (GameTool.getInstance().getFloater() != null) {
                    GameTool.getInstance().getFloater().toggle(args.activity());
                }
                break;
            default:
                AlLog.v("[DLLImpl] method '%s' not support", method);
                break;
        }
        return "{}";
    }
}
