package com.mivaria.operate.im.port.api;

/**
 * The states of the IM session.
 */
public enum State {
    IDLE, CONNECTING, CONNECTED, DISCONNECTED
}
