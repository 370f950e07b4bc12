package com.mivaria.operate.api;

/**
 * The game tool's API as the game page calls it, with a JSON request.
 */
public interface IOperateNative {
    String name();

    /**
     * Takes the request as a JSON string and returns a string reply.
     */
    String invoke(String invokeJson);
}
