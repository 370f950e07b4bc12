/*
 * Process-wide singleton that wraps each call in IOperate.Args, hands it to one OperateImpl and
 * returns its result. getVersionSymbol prefixes the SDK version with "apk-".
 */
package com.mivaria.operate.dll;

import android.app.Activity;

import com.mivaria.operate.api.IOperate;
import com.mivaria.operate.impl.OperateImpl;
import com.mivaria.operate.provider.OperateProvider;

/**
 * The game tool as it is built into the SDK's APK: hands each method to OperateImpl.
 */
public class DLLImplApk {
    private static final DLLImplApk instance = new DLLImplApk();
    private final IOperate impl = new OperateImpl();

    public static DLLImplApk singleton() {
        return instance;
    }

    public String getVersionSymbol() {
        return "apk-" + OperateProvider.getSdkVersion();
    }

    public OperateProvider getProvider() {
        return OperateProvider.getInstance();
    }

    /**
     * TheeOperate.init calls this as invoke("initImpl", activity, callback).
     */
    public Object invoke(String method, Activity activity, IOperate.Callback callback) {
        return impl.invoke(new IOperate.Args(method, activity, callback));
    }
}
