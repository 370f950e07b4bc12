/*
 * A process-wide registry that holds one mutable status holder per URL, made on first lookup and
 * kept for the rest of the process.
 */
package com.mivaria.operate.support.download;

import java.util.HashMap;
import java.util.Map;

/**
 * The state of each download by its URL, with DownloadManager's status values.
 */
public class WebkitDownloader {
    private static final Map<String, Projection> projections = new HashMap<>();

    public static synchronized Projection getProjection(String url) {
        // A null URL is keyed by the text null, so all null lookups share one entry.
        return projections.computeIfAbsent(String.valueOf(url), key -> new Projection());
    }

    public static class Projection {
        private volatile int status;

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }
    }
}
