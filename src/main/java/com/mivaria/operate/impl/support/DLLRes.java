package com.mivaria.operate.impl.support;

import com.mivaria.operate.support.Res;

public class DLLRes {

    /**
     * Passes the id straight to the shared Res lookup.
     */
    public static String getString(int id) {
        return Res.getString(id);
    }
}
