/*
 * A listener that also gets progress counts; TaskDownload sends (done, total) byte counts through
 * it.
 */
package com.mivaria.operate.support;

public interface AlProgress<T> extends AlListener<T> {
    void onProgress(long... args);
}
