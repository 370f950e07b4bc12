/*
 * Fetches the tool config by posting the device body, the token and report parameters to the
 * tool-conf endpoint. The response is parsed into a GameToolConf, and the last successful result
 * is cached for getConf.
 */
package com.mivaria.operate.impl;

import com.mivaria.operate.dll.DLLImplApk;
import com.mivaria.operate.impl.report.DLLReport;
import com.mivaria.operate.support.AlListener;
import com.mivaria.operate.support.AlResult;
import com.mivaria.operate.support.network.Request;

import java.util.HashMap;

public class GameToolProvider {

    public interface Callback {
        void onConfResult(GameToolConf conf);
    }

    /**
     * Computed once when the class loads, from the provider's API base plus the "tool-conf" path.
     */
    public static final String toolConfApi = DLLImplApk.singleton().getProvider().apiStk() + "tool-conf";

    public GameToolConf conf;

    public void fetchConf(final Callback callback) {
        HashMap<String, String> body = DLLImplApk.singleton().getProvider().devBody();
        body.put("token", DLLImplApk.singleton().getProvider().getToken());
        DLLReport.appendParams(body);
        Request.post()
                .api(toolConfApi)
                .body(body)
                .execute(GameToolConf.class, new AlListener<GameToolConf>() {
                    @Override
                    public void onFinished(AlResult<GameToolConf> result) {
                        // A failed fetch keeps the previous conf, so the callback receives that
                        // older value, or null if no fetch has ever succeeded.
                        if (result.success()) {
                            conf = result.data();
                        }
                        callback.onConfResult(conf);
                    }
                });
    }

    public GameToolConf getConf() {
        return conf;
    }
}
