package com.mivaria.operate.dll;

public interface MyWebViewClientInterface {
    void changespped(double speed);
}
