package com.mivaria.operate.dll.WebClient;

public interface MyWebViewClientInterface {
    void changespped(double speed);
}
