package com.mivaria.operate.impl.report;

import com.mivaria.operate.dll.DLLImplApk;
import com.mivaria.operate.provider.OperateProvider;
import com.mivaria.operate.report.EventReport;

import java.util.HashMap;

/**
 * The game tool's reports to the platform API.
 */
public class DLLReport {

    public static void reportInit() {
        HashMap<String, String> body = new HashMap<>();
        body.put("event", "gametool.init");
        appendParams(body);
        EventReport.send(body);
    }

    /**
     * Adds the dll and SDK versions to every report body, and the trigger only once one is set.
     */
    public static void appendParams(HashMap<String, String> body) {
        body.put("dll_version", DLLImplApk.singleton().getVersionSymbol());
        body.put("sdk_version", OperateProvider.getSdkVersion());
        if (ImplEventId.EventAttribute.trigger != null) {
            body.put("trigger", ImplEventId.EventAttribute.trigger);
        }
    }
}
