/*
 * Sends one HTTP request on a shared thread pool and hands the outcome to the listener through a
 * Handler on the main looper, so execute() may be called from any thread. A non-null body is
 * written as UTF-8 JSON. A 2xx status means success; any other status, and any exception, becomes
 * NETWORK_ERROR. The body is read from the input or error stream and passed along in either case.
 */
package com.zalvovan.network;

import android.os.Handler;
import android.os.Looper;

import com.zalvovan.Result;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One HTTP request off the main thread. The listener hears the outcome on the main thread.
 */
public class HttpAsyncTask {
    public interface HttpAsyncTaskListener {
        /**
         * @param result success for a 2xx answer, else NETWORK_ERROR with the reason
         * @param body the answer's body, or null when there is none
         */
        void onReceive(Result result, String body);
    }

    /**
     * Shared by every task. A cached pool reuses idle threads and creates new ones on demand, so
     * requests do not queue behind each other.
     */
    private static final ExecutorService executor = Executors.newCachedThreadPool();

    private final String method;
    private final String url;
    private final String body;

    /**
     * @param body sent as the request body when not null
     */
    public HttpAsyncTask(String method, String url, String body) {
        this.method = method;
        this.url = url;
        this.body = body;
    }

    public void execute(final HttpAsyncTaskListener listener) {
        final Handler handler = new Handler(Looper.getMainLooper());
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Result result;
                String answer = null;
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    // Waits at most 5 s to connect and 10 s between reads; a timeout throws and is
                    // reported as NETWORK_ERROR.
                    conn.setConnectTimeout(5000);
                    conn.setReadTimeout(10000);
                    conn.setRequestMethod(method);
                    if (body != null) {
                        conn.setDoOutput(true);
                        conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                        try (OutputStream os = conn.getOutputStream()) {
                            os.write(body.getBytes(StandardCharsets.UTF_8));
                        }
                    }
                    int code = conn.getResponseCode();
                    // For a status of 400 or above the body comes on the error stream. That stream
                    // can be null, and then the answer stays null.
                    InputStream is = code < 400 ? conn.getInputStream() : conn.getErrorStream();
                    if (is != null) {
                        ByteArrayOutputStream bos = new ByteArrayOutputStream();
                        byte[] buffer = new byte[4096];
                        int len;
                        while ((len = is.read(buffer)) > -1) {
                            bos.write(buffer, 0, len);
                        }
                        is.close();
                        answer = bos.toString("UTF-8");
                    }
                    // Integer division keeps the hundreds digit. For example, 204 / 100 = 2 is
                    // success, while 404 / 100 = 4 gives NETWORK_ERROR "HTTP 404".
                    result = code / 100 == 2 ? new Result(Result.SUCCESS, "OK")
                            : new Result(Result.NETWORK_ERROR, "HTTP " + code);
                } catch (Exception e) {
                    // The answer is assigned only after the whole body has been read, so a failure
                    // during the read leaves it null.
                    result = new Result(Result.NETWORK_ERROR, e.toString());
                }
                // Copied into finals so the posted Runnable can capture them.
                final Result finalResult = result;
                final String finalAnswer = answer;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Runs on the main thread, whatever thread called execute().
                        listener.onReceive(finalResult, finalAnswer);
                    }
                });
            }
        });
    }
}
