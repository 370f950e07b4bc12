/*
 * Receives a new speed value as a double.
 */
package com.mivaria.operate.dll.WebClient;

public interface MyWebViewClientInterface {
    void changeSpeed(double speed);
}
