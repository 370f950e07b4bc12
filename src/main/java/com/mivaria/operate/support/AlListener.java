/*
 * Callback that receives the finished result of an asynchronous SDK operation, whether it
 * succeeded or not.
 */
package com.mivaria.operate.support;

public interface AlListener<T> {
    void onFinished(AlResult<T> result);
}
