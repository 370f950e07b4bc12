/*
 * Sends a request to another app's activity and passes its result to one static listener. launch
 * opens OperateActivity with a concrete subclass as its fragment, nests the caller's Bundle under
 * cloudActionArgsKey, and stores the listener in resultListener. onCreate checks that the SDK is
 * ready, builds the route intent from that Bundle and starts it for a result under the subclass's
 * request code. onActivityResult gives usable data to handleResult and reports code 3 or 4 itself
 * otherwise. After a report the listener is cleared, and the fragment finishes on every path.
 */
package com.mivaria.operate.cloud;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.mivaria.operate.api.TheeOperate;
import com.mivaria.operate.component.MediatorFragment;
import com.mivaria.operate.component.OperateActivity;
import com.mivaria.operate.provider.OperateProvider;
import com.mivaria.operate.report.OpeExpReport;
import com.mivaria.operate.support.AlChecker;
import com.mivaria.operate.support.AlLog;
import com.mivaria.operate.support.Misc;
import com.mivaria.operate.support.Res;
import com.mivaria.operate.support.app.AbsActivity;
import com.mivaria.operate.support.data.DataListener;

import org.json.JSONObject;

public abstract class CloudActionCaller extends MediatorFragment {
    public static final String cloudActionArgsKey = "CloudActionCaller.CLOUD_ACTION_ARGS";

    /**
     * Static, so only one pending caller is held at a time; a second launch before the first
     * result arrives replaces the earlier listener.
     */
    public static DataListener<JSONObject> resultListener = null;

    public static void launch(
            Activity activity,
            Class<? extends CloudActionCaller> fragment,
            Bundle args,
            DataListener<JSONObject> listener) {

        new AbsActivity.Launcher(activity, OperateActivity.class)
                .fragment(fragment)
                .theme(Res.style("thee.Operate.Theme.Activity.Translucent"))
                .arg(cloudActionArgsKey, args)
                .start();

        // Assigned after start(); the launched fragment reads it only in its later lifecycle and
        // result callbacks.
        resultListener = listener;
    }

    /**
     * The same code starts the route and is matched again in onActivityResult, so a subclass must
     * return a stable value.
     */
    public abstract int getRequestCode();

    /**
     * If there are no fragment arguments, or no nested Bundle under cloudActionArgsKey, the intent
     * is sent with no extras.
     */
    public final Intent buildRouteIntent() {
        Intent intent = new Intent("com.ssbq.vending.action.ROUTE");
        intent.setPackage("com.ssbq.vending");
        Bundle fragmentArgs = getArguments();
        if (fragmentArgs != null) {
            Bundle actionArgs = fragmentArgs.getBundle(cloudActionArgsKey);
            if (actionArgs != null) {
                intent.putExtras(actionArgs);
            }
        }
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If options are missing or the provider is not initialized, code 3 is reported and no
        // intent is built.
        if (TheeOperate.getOptions() == null || !OperateProvider.getInstance().isInitialized()) {
            finishWithError(Res.getString(Res.string("thee_ope_init_not_yet")));
            return;
        }
        Intent intent = buildRouteIntent();
        Activity activity = getActivity();
        AlLog.v("[CLOUD] create client call intent, %s", Misc.toJSONObject(intent));
        if (AlChecker.isActivityValid(activity)) {
            try {
                startActivityForResult(intent, getRequestCode());
                // Zero enter and exit animations keep the translucent host from showing a
                // transition.
                activity.overridePendingTransition(0, 0);
            } catch (Exception ex) {
                AlLog.e(ex, "[CLOUD] create client call intent failed: %s", ex.getMessage());
                new OpeExpReport().event("operate.cloud.call_remote")
                        .intent(intent).exception(ex).source(getClass().getSimpleName()).report();
                finishWithError(ex.getMessage());
            }
        } else {
            finishWithError(Res.getString(Res.string("thee_ope_cloud_result_activity_invalid")));
        }
    }

    /**
     * Code 3 is reported only while a listener is pending. Clearing the listener stops a later
     * onActivityResult from reporting a second time, and finish() still runs.
     */
    public final void finishWithError(String message) {
        if (resultListener != null) {
            resultListener.onFinished(3, message, null);
            resultListener = null;
        }
        finish();
    }

    /**
     * Called only with RESULT_OK and non-null data; the subclass must report through the given
     * listener, and the caller clears the static field afterwards.
     */
    public abstract void handleResult(Intent intent, DataListener<JSONObject> listener);

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results for any other request code are not reported, but the fragment still finishes
        // below.
        if (requestCode == getRequestCode()) {
            AlLog.v("[CLOUD] receive cloud action result, requestCode: %s, resultCode: %s, intent: %s, hasListener: %s",
                    requestCode, resultCode, Misc.toJSONObject(data), resultListener != null);
            if (resultListener != null) {
                // Any code other than RESULT_OK, including RESULT_CANCELED, becomes code 4; OK
                // with null data becomes code 3.
                if (resultCode == Activity.RESULT_OK) {
                    if (data != null) {
                        handleResult(data, resultListener);
                    } else {
                        resultListener.onFinished(
                                3,
                                Res.getString(Res.string("thee_ope_cloud_result_missing_data")),
                                null);
                    }
                } else {
                    resultListener.onFinished(
                            4,
                            Res.getString(Res.string("thee_ope_cloud_result_cancel_or_timeout")),
                            null);
                }
                resultListener = null;
            }
        }
        finish();
    }
}
