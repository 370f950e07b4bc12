/*
 * Builds a form-encoded POST with chained calls and runs each execute on its own thread. call
 * encodes the body, reads the reply as JSON and asks a fresh instance of the given model whether
 * the reply succeeded; only then is the reply's result object parsed into it. Exceptions become
 * failed results, and the listener gets the result on the main looper.
 */
package com.mivaria.operate.support.network;

import android.os.Handler;
import android.os.Looper;

import com.mivaria.operate.support.AlListener;
import com.mivaria.operate.support.AlLog;
import com.mivaria.operate.support.AlResult;
import com.mivaria.operate.support.network.toolbox.JSONLint;

import org.json.JSONObject;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * A form POST to the platform API, run on a background thread. The reply's "result" object is
 * parsed into the model and the result is delivered on the main thread.
 */
public class Request {
    private String api;
    private HashMap<String, String> body = new HashMap<>();

    /**
     * The model of replies that carry nothing but their code.
     */
    public static class Ack implements ResponseModel {
        @Override
        public boolean isSuccess(int httpCode, JSONObject response) {
            // Success means the reply's code field reads as 0, whether it was sent as a number or
            // a string; the HTTP status is ignored.
            return new JSONLint().same(0, "code").on(response);
        }

        @Override
        public void parse(JSONObject response) {
        }
    }

    public static Request post() {
        return new Request();
    }

    public Request api(String api) {
        this.api = api;
        return this;
    }

    public Request body(HashMap<String, String> body) {
        // Keeps the caller's map itself, so later changes to that map show up in the request.
        this.body = body;
        return this;
    }

    public <T extends ResponseModel> void execute(Class<T> type, AlListener<T> listener) {
        new Thread(() -> {
            AlResult<T> result = call(type);
            new Handler(Looper.getMainLooper()).post(() -> listener.onFinished(result));
        }, "thee-request").start();
    }

    <T extends ResponseModel> AlResult<T> call(Class<T> type) {
        try {
            StringBuilder form = new StringBuilder();
            for (Map.Entry<String, String> field : body.entrySet()) {
                if (form.length() > 0) {
                    form.append('&');
                }
                // Null values are sent as empty. For example, a=x y with b=null becomes a=x+y&b=,
                // in the map's iteration order.
                form.append(URLEncoder.encode(field.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(field.getValue() == null ? "" : field.getValue(), "UTF-8"));
            }
            HttpURLConnection connection = (HttpURLConnection) new URL(api).openConnection();
            connection.setRequestMethod("POST");
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(15000);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.toString().getBytes(StandardCharsets.UTF_8));
            }
            int httpCode = connection.getResponseCode();
            // Statuses of 400 and up are read from the error stream, so an error reply's JSON can
            // still be checked.
            InputStream in = httpCode < 400 ? connection.getInputStream() : connection.getErrorStream();
            String text = in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8).trim();
            // An empty reply parses as an empty object; text that isn't JSON throws and ends as
            // code -1.
            JSONObject reply = text.isEmpty() ? new JSONObject() : new JSONObject(text);
            // The model type needs an accessible no-arg constructor.
            T model = type.getDeclaredConstructor().newInstance();
            String message = reply.optString("message");
            if (!model.isSuccess(httpCode, reply)) {
                // The reply's code takes precedence over the HTTP status. For example, a 200 reply
                // with code 5 fails with code 5.
                return new AlResult<>(reply.optInt("code", httpCode), false, message);
            }
            JSONObject result = reply.optJSONObject("result");
            // A missing result object still calls parse, with an empty object.
            model.parse(result == null ? new JSONObject() : result);
            return new AlResult<>(0, true, message, model);
        } catch (Exception e) {
            AlLog.e(e, "[HTTP] %s failed", api);
            // -1 marks failures inside this method, such as network, JSON or reflection errors.
            return new AlResult<>(-1, false, String.valueOf(e.getMessage()));
        }
    }
}
