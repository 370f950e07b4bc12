package com.mivaria.operate.action;

import android.app.DownloadManager;

import com.mivaria.operate.support.download.WebkitDownloader;

public class VendingDownloadController {

    /**
     * Marks the vending app's download as pending before it starts.
     */
    public static void prepare(String url) {
        // Only the projection's status changes here; no download is started.
        WebkitDownloader.getProjection(url).setStatus(DownloadManager.STATUS_PENDING);
    }
}
