/*
 * Downloads an APK into a per-file path under the SDK main directory, opens the system installer
 * for it, and watches for one fixed package to be added or replaced. download does its work after
 * a short delay on the main thread. If a valid APK is already there it does nothing more;
 * otherwise it streams to a .temp file and renames that on success. install reports code 2 once
 * the installer opens, and later reports code 0 from the receiver. downloadTask and
 * installReceiver hold the current download and the current receiver.
 */
package com.mivaria.operate.component.web;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.mivaria.operate.action.ApiVendingDownload;
import com.mivaria.operate.action.DownloadProgress;
import com.mivaria.operate.action.VendingDownloadController;
import com.mivaria.operate.provider.OperateProvider;
import com.mivaria.operate.report.EventReport;
import com.mivaria.operate.support.AlContext;
import com.mivaria.operate.support.AlListener;
import com.mivaria.operate.support.AlProgress;
import com.mivaria.operate.support.AlResult;
import com.mivaria.operate.support.App;
import com.mivaria.operate.support.Res;
import com.mivaria.operate.support.download.TaskDownload;
import com.mivaria.operate.support.download.WebkitDownloader;
import com.mivaria.operate.support.persist.SdkFileIO;

import java.io.File;

class ApkHandler {

    /**
     * Set by each download run and cleared by cancelDownload; a new download overwrites it without
     * cancelling the old task.
     */
    public TaskDownload downloadTask;
    private BroadcastReceiver installReceiver;

    public void download(String apkUrl, DownloadProgress progress) {
        VendingDownloadController.prepare(apkUrl);
        // The delay is 400 ms when ApiVendingDownload.isAvailable() is true, otherwise 700 ms. The
        // URL is checked only inside the delayed block, after prepare has already run.
        new Handler(Looper.getMainLooper()).postDelayed(()->{
            if (TextUtils.isEmpty(apkUrl)) {
                progress.onResult(3, Res.getString(Res.string("thee_download_error_head")));
                return;
            }
            final String apkPath = getApkPath(apkUrl);
            // Example: mainDir/vending/app.apk gives mainDir/vending/app.temp. Every ".apk" in the
            // path is replaced, not only the extension.
            final String tempPath = apkPath.replace(".apk", ".temp");
            // A file already present that parses as a package is reported with code -1 and is not
            // downloaded again.
            if (isApkReady(apkUrl)) {
                progress.onResult(-1, Res.getString(Res.string("thee_download_success_already")));
                return;
            }
            downloadTask = new TaskDownload(new AlProgress<Void>() {
                @Override
                public void onFinished(AlResult<Void> data) {
                    // Codes 0 and -1 count as complete and move the temp file onto apkPath, so a
                    // partial file never sits under the final name. Every code, including
                    // failures, is forwarded.
                    if (data.code() == 0 || data.code() == -1) {
                        new File(tempPath).renameTo(new File(apkPath));
                        EventReport.onApkDownloaded();
                    }
                    progress.onResult(data.code(), data.message());
                }
                @Override
                public void onProgress(long... args) {
                    progress.onProgress(args);
                }
            });
            // If the temp file cannot be created, code 3 is reported and no task starts.
            if (SdkFileIO.touchIfNeed(tempPath)) {
                SdkFileIO.chmod(tempPath);
                // Runs on the shared thread pool so it does not wait behind other serial
                // AsyncTasks; the arguments are the source URL, then the temp path.
                downloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, apkUrl, tempPath);
            } else {
                progress.onResult(3, Res.getString(Res.string("thee_download_error_io")));
            }
        },ApiVendingDownload.isAvailable()?400:700);
    }

    public boolean isApkReady(String apkUrl) {
        final String apkPath = getApkPath(apkUrl);
        final File file = new File(apkPath);
        // All three checks must hold, so an empty or truncated file that does not parse as a
        // package is not treated as ready.
        return file.exists() && file.length() > 0 && App.archivedPackageInfo(apkPath) != null;
    }

    public void install(String apkUrl, AlListener<Void> callback) {
        if (TextUtils.isEmpty(apkUrl)) {
            callback.onFinished(new AlResult<>(3, false,
                    Res.getString(Res.string("thee_ope_upd_error_no_file"))));
            return;
        }
        // The receiver is registered before code 2 is reported, so a fast install still reaches
        // the callback.
        if (App.install(getApkPath(apkUrl))) {
            registerInstallReceiver(apkUrl, callback);
            callback.onFinished(new AlResult<>(2, true,Res.getString(Res.string("thee_ope_web_apk_download_install_processing"))));
        } else {
            callback.onFinished(new AlResult<>(3, false,
                    Res.getString(Res.string("thee_ope_upd_error_launch_apk_installer"))));
        }
    }

    public final void registerInstallReceiver(String apkUrl, AlListener<Void> callback){
        // Unregisters any earlier receiver so repeated installs leave only one registered.
        if (installReceiver != null) {
            OperateProvider.getInstance().getContext().unregisterReceiver(installReceiver);
        }
        installReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (Intent.ACTION_PACKAGE_ADDED.equals(action) || Intent.ACTION_PACKAGE_REPLACED.equals(action)) {
                    Uri data = intent.getData();
                    // For a package: URI, getSchemeSpecificPart is the package name; only the
                    // fixed target package produces code 0.
                    if (data != null && "com.ssbq.vending".equals(data.getSchemeSpecificPart())) {
                        callback.onFinished(new AlResult<>(0, true, Res.getString(Res.string("thee_ope_vending_app_install_complete"))));
                        WebkitDownloader.getProjection(apkUrl).setStatus(DownloadManager.STATUS_SUCCESSFUL);
                    }
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        // Package broadcasts carry a package: data URI, and a filter with actions but no data
        // scheme would not match them.
        filter.addDataScheme("package");
        OperateProvider.getInstance().getContext().registerReceiver(installReceiver, filter);
    }

    public void cancelDownload() {
        if (downloadTask != null) {
            // cancel(true) allows the running task to be interrupted; clearing the field makes a
            // second call do nothing.
            downloadTask.cancel(true);
            downloadTask = null;
        }
    }

    /*
    * Builds the local APK path from the file name at the end of the URL, without its query.
    * */
    public final String getApkPath(String url) {
        // Example: "dir/sub/app.apk?v=2" takes the text from after the last '/' up to the last
        // '?', giving "app.apk", so the path is mainDir/vending/app.apk.
        String file_name = url.lastIndexOf("?") != -1 ?
                url.substring(url.lastIndexOf('/') + 1, url.lastIndexOf("?")) :
                url.substring(url.lastIndexOf('/') + 1);
        return AlContext.options().mainDir() + File.separator + "vending" + File.separator + file_name;
    }
}
