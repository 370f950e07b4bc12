/*
 * Called by TheeOperate.logout after the session is cleared.
 */
package com.mivaria.operate.api;

public interface TheeUserListener {
    void onLogout();
}
