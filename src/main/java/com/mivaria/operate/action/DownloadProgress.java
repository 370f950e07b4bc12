/*
 * Download callback: a final code and message, plus progress as a variable list of numbers.
 */
package com.mivaria.operate.action;

public interface DownloadProgress {
    void onResult(int code, String message);

    void onProgress(long... args);
}
