package com.weltania.android.bean;

/**
 * The init and login state that the channel base keeps.
 */
public class WeltaNiaState {
    /**
     * Set by WeltaNiaChannel's result methods: uid is set on a successful login and cleared on
     * logout.
     */
    public boolean initialized;
    public boolean loggedIn;
    public String uid;
}
