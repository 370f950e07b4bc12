/*
 * Streams an HTTP download to a file on a background thread and posts byte progress and the final
 * result to an AlProgress on the main thread.
 */
package com.mivaria.operate.support.download;

import android.os.AsyncTask;

import com.mivaria.operate.support.AlLog;
import com.mivaria.operate.support.AlProgress;
import com.mivaria.operate.support.AlResult;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads params[0] into the file params[1], reporting (done, total) as it goes; code 0 on success.
 */
public class TaskDownload extends AsyncTask<String, Long, AlResult<Void>> {
    private final AlProgress<Void> listener;

    public TaskDownload(AlProgress<Void> listener) {
        this.listener = listener;
    }

    @Override
    protected AlResult<Void> doInBackground(String... params) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(params[0]).openConnection();
            // Any status other than 200 fails with code 3, before the output file is opened.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return new AlResult<>(3, false, "HTTP " + connection.getResponseCode());
            }
            // The value is -1 when the server sends no length, so listeners must handle an unknown
            // total.
            long total = connection.getContentLengthLong();
            long done = 0;
            byte[] buffer = new byte[16384];
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(params[1])) {
                // A cancel stops the loop at the next chunk. AsyncTask then calls onCancelled
                // instead of onPostExecute, so the listener gets no result.
                for (int n; !isCancelled() && (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                    done += n;
                    // Sent once per chunk of up to 16384 bytes. For example, a 40000-byte body
                    // read in full buffers gives 16384, 32768 and then 40000 as done.
                    publishProgress(done, total);
                }
            }
            return new AlResult<>(0, true, "ok");
        } catch (Exception e) {
            AlLog.e(e, "[DOWNLOAD] %s failed", params[0]);
            return new AlResult<>(3, false, String.valueOf(e.getMessage()));
        }
    }

    @Override
    protected void onProgressUpdate(Long... values) {
        listener.onProgress(values[0], values[1]);
    }

    @Override
    protected void onPostExecute(AlResult<Void> result) {
        listener.onFinished(result);
    }
}
