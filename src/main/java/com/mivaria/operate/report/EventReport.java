/*
 * Posts SDK events to the platform API's report endpoint. Callers pass event fields to send, which
 * lays them over the provider's device fields and logs whether the reply succeeded.
 */
package com.mivaria.operate.report;

import com.mivaria.operate.provider.OperateProvider;
import com.mivaria.operate.support.AlLog;
import com.mivaria.operate.support.network.Request;

import java.util.HashMap;

/**
 * Reports SDK events to the platform API.
 */
public class EventReport {

    public static void onApkDownloaded() {
        HashMap<String, String> body = new HashMap<>();
        body.put("event", "operate.apk.downloaded");
        send(body);
    }

    public static void send(HashMap<String, String> fields) {
        OperateProvider provider = OperateProvider.getInstance();
        if (!provider.isInitialized()) {
            return;
        }
        // Caller fields are put last, so they override device fields that have the same key.
        HashMap<String, String> body = provider.devBody();
        body.putAll(fields);
        Request.post().api(provider.apiStk() + "report").body(body)
                .execute(Request.Ack.class, result -> AlLog.v("[REPORT] %s: %s", fields.get("event"), result.success()));
    }
}
