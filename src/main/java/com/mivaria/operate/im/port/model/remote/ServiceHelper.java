package com.mivaria.operate.im.port.model.remote;

import android.content.Context;
import android.content.Intent;

import com.mivaria.operate.im.port.api.State;
import com.mivaria.operate.im.port.bean.NotifyModel;

import java.util.ArrayList;

/**
 * Tells the app of the session's state and of the notifications, by broadcasts to its package.
 */
public class ServiceHelper {
    public static final String ACTION_NOTIFY = "com.mivaria.im.push.action.NOTIFY";
    public static final String ACTION_STATE = "com.mivaria.im.push.action.STATE";

    public static void sendNotifyModels(Context context, ArrayList<NotifyModel> models) {
        ArrayList<String> json = new ArrayList<>();
        for (NotifyModel model : models) {
            json.add(model.json);
        }
        // setPackage limits delivery to this app's own receivers. Each model goes as its JSON
        // string in the models list.
        context.sendBroadcast(new Intent(ACTION_NOTIFY).setPackage(context.getPackageName()).putStringArrayListExtra("models", json));
    }

    public static void sendState(Context context, State state) {
        // The state is sent by its enum name.
        context.sendBroadcast(new Intent(ACTION_STATE).setPackage(context.getPackageName()).putExtra("state", state.name()));
    }
}
