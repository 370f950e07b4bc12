package com.mivaria.operate.im.port.model.provider;

import android.content.Context;

import com.mivaria.operate.im.port.component.PrefPersist;
import com.mivaria.operate.im.port.model.remote.IMWorker;

/**
 * The IM session's context and identity, restored from the saved preferences.
 */
public class ImProvider {
    private static final IMWorker worker = new IMWorker();
    private static Context context;
    private static String clientId;
    private static String uid;
    private static String token;

    public static IMWorker getWorker() {
        return worker;
    }

    public static Context getContext() {
        return context;
    }

    /**
     * A non-null context reloads clientId, uid and token from the preferences, overwriting values
     * set earlier; a null context keeps them.
     */
    public static void setContext(Context context) {
        ImProvider.context = context;
        if (context != null) {
            clientId = PrefPersist.getString("clientId");
            uid = PrefPersist.getString("uid");
            token = PrefPersist.getString("token");
        }
    }

    public static String getClientId() {
        return clientId;
    }

    public static void setClientId(String clientId) {
        ImProvider.clientId = clientId;
    }

    public static String getUid() {
        return uid;
    }

    public static String getToken() {
        return token;
    }

    /**
     * Only changes the values held here. The next setContext brings back the saved ones.
     */
    public static void setUidAndToken(String uid, String token) {
        ImProvider.uid = uid;
        ImProvider.token = token;
    }
}
