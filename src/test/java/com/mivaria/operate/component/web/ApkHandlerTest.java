/*
 * Robolectric tests for ApkHandler's download and install. setUp copies the build's resources.ap_
 * into a fresh directory as vending.apk, starts the game against that directory and initialises
 * AlContext. The tests then fetch the file over a local HTTP address on port 18088. The listener
 * records each result as "code:message" and keeps the last reported progress.
 */
package com.mivaria.operate.component.web;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import com.mivaria.operate.action.DownloadProgress;
import com.mivaria.operate.support.AlContext;
import com.mivaria.operate.support.download.WebkitDownloader;
import com.weltania.android.Await;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;


@RunWith(RobolectricTestRunner.class)
public class ApkHandlerTest {
    /**
     * The query string is part of the download URL.
     */
    static final String URL = "http://127.0.0.1:18088/files/vending.apk?v=2";
    final ApkHandler handler = new ApkHandler();
    final List<String> heard = new ArrayList<>();
    long progress;
    File served;

    final DownloadProgress listener = new DownloadProgress() {
        public void onResult(int code, String message) {
            heard.add(code + ":" + message);
        }

        public void onProgress(long... args) {
            progress = args[0];
        }
    };

    @Before
    public void setUp() throws Exception {
        served = Files.createTempDirectory("served").toFile();
        Files.copy(new File("target/resources.ap_").toPath(), new File(served, "vending.apk").toPath());
        AlContext.init(new AlContext.Options(Await.game(Activity.class, served)));
    }

    @Test
    public void downloadWritesTheApkThroughATempFile() {
        // A finished download is expected under the SDK's main directory, in vending/vending.apk.
        File apk = new File(AlContext.options().mainDir(), "vending/vending.apk");
        handler.download(URL, listener);
        Await.until(() -> !heard.isEmpty());
        assertEquals("0:ok", heard.get(0));
        assertEquals(new File(served, "vending.apk").length(), apk.length());
        // The last reported progress equals the final file size, so progress is counted in bytes.
        assertEquals(apk.length(), progress);
        // The download first goes to vending.temp, which must be gone once the APK is in place.
        assertFalse(new File(apk.getParent(), "vending.temp").exists());
    }

    @Test
    public void readyApkOrEmptyUrlIsNotDownloaded() {
        handler.download(URL, listener);
        Await.until(() -> heard.size() == 1);
        handler.download(URL, listener);
        Await.until(() -> heard.size() == 2);
        // A second request for an APK that is already complete answers -1 and does not fetch it
        // again.
        assertEquals("-1:Already downloaded", heard.get(1));
        handler.download("", listener);
        Await.until(() -> heard.size() == 3);
        // An empty URL answers 3 and starts nothing.
        assertEquals("3:No download address", heard.get(2));
    }

    @Test
    public void cancelStopsARunningDownload() throws Exception {
        handler.download(URL, listener);
        // Waiting for downloadTask makes sure the cancel hits a download that is actually running.
        Await.until(() -> handler.downloadTask != null);
        handler.cancelDownload();
        // The pause gives the background download time to report, so an empty heard proves that no
        // result was sent.
        Thread.sleep(300);
        Await.until(() -> true);
        assertTrue(heard.isEmpty());
        assertFalse(new File(AlContext.options().mainDir(), "vending/vending.apk").exists());
    }

    @Test
    public void installStartsTheInstallerAndHearsTheVendingApp() {
        List<String> results = new ArrayList<>();
        // Three installs run in a row. The empty URL answers "3", each real URL answers "2", and
        // the package-added broadcast later adds "0".
        for (String url : new String[]{"", URL, URL}) handler.install(url, result -> results.add(result.code() + ""));
        Application app = RuntimeEnvironment.getApplication();
        Intent installer = shadowOf(app).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", installer.getType());
        assertTrue(installer.getData().getPath().endsWith("/vending/vending.apk"));
        // Announcing the vending package as installed is what completes the pending installs.
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.ssbq.vending")));
        Await.until(() -> results.size() >= 4);
        assertEquals(List.of("3", "2", "2", "0"), results);
        assertEquals(8, WebkitDownloader.getProjection(URL).getStatus());
    }
}
