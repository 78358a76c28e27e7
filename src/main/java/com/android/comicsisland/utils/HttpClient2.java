/*
 * Sends HTTP requests over HttpURLConnection and returns the body text. The callback methods queue
 * work on a pool of four threads. Each task runs execute, then deliver posts the outcome to the
 * main looper, where onFailure receives any exception and onResult receives the body. The blocking
 * post calls execute directly and turns every exception into null. Every request uses the timeouts
 * from ApiConstants and turns any status outside 200 to 299 into an IOException, so a 404 reaches
 * a callback as onFailure and, through the default chain, as onResponse(null).
 */
package com.android.comicsisland.utils;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A small HTTP client on HttpURLConnection. The calls with a callback run on a background thread
 * and answer on the main thread; the calls without one block and return the body (null on
 * failure), for callers already off the main thread.
 */
public class HttpClient2 {

    /**
     * The answer to a request. A caller overrides onResponse or onResult (onResult passes the body
     * on to onResponse); a failure goes to onFailure, which by default passes null to onResult.
     */
    public interface HttpCallback {
        default void onResponse(String response) {
        }

        default void onResult(String result) {
            onResponse(result);
        }

        default void onFailure(Exception e) {
            onResult(null);
        }
    }

    private static final String FORM = "application/x-www-form-urlencoded; charset=UTF-8";
    private static final String JSON = "application/json; charset=UTF-8";
    /**
     * At most four requests run at once; later ones wait in the pool's queue. Nothing here shuts
     * the pool down, so its threads live as long as the process.
     */
    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(4);
    /**
     * The handler is bound to the main looper, so callbacks always run on the UI thread, whichever
     * pool thread finished the request.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static void get(String url, HttpCallback callback) {
        enqueue("GET", url, null, null, callback);
    }

    /** A POST without a body (the parameters are in the URL). */
    public static void post(String url, HttpCallback callback) {
        // An empty body differs from the null that a GET passes: it still makes execute send a
        // Content-Type header and a zero-length body.
        enqueue("POST", url, "", FORM, callback);
    }

    /** POSTs {@code body} as a form-encoded text. */
    public static void post(String url, String body, HttpCallback callback) {
        enqueue("POST", url, body, FORM, callback);
    }

    public static void postJson(String url, String json, HttpCallback callback) {
        enqueue("POST", url, json, JSON, callback);
    }

    /** Blocking POST of a form-encoded text; the response body, or null on any failure. */
    public static String post(String url, String body) {
        try {
            return execute("POST", url, body, FORM);
        } catch (Exception e) {
            return null;
        }
    }

    private static void enqueue(final String method, final String url, final String body,
                                final String contentType, final HttpCallback callback) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    final String response = execute(method, url, body, contentType);
                    deliver(callback, response, null);
                } catch (Exception e) {
                    deliver(callback, null, e);
                }
            }
        });
    }

    private static void deliver(final HttpCallback callback, final String response, final Exception error) {
        // With a null callback the request still runs, but its result and any error are dropped.
        if (callback == null) {
            return;
        }
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (error != null) {
                    callback.onFailure(error);
                } else {
                    callback.onResult(response);
                }
            }
        });
    }

    /** Runs the request; the body of a 2xx answer, else an IOException. */
    private static String execute(String method, String url, String body, String contentType) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setRequestMethod(method);
            conn.setConnectTimeout(ApiConstants.CONNECT_TIMEOUT_MS);
            conn.setReadTimeout(ApiConstants.READ_TIMEOUT_MS);
            conn.setUseCaches(false);
            // Only a non-null body turns on output. The length is fixed from the UTF-8 bytes, so
            // "é" counts as 2, and the body is sent in one piece rather than chunked.
            if (body != null) {
                byte[] bytes = body.getBytes("UTF-8");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", contentType);
                conn.setFixedLengthStreamingMode(bytes.length);
                OutputStream out = conn.getOutputStream();
                try {
                    out.write(bytes);
                } finally {
                    out.close();
                }
            }
            // getResponseCode sends the request and waits for the status; the body is read only
            // for a 2xx answer.
            int code = conn.getResponseCode();
            if (code < 200 || code >= 300) {
                throw new IOException("HTTP " + code + " for " + url);
            }
            InputStream in = conn.getInputStream();
            try {
                ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                byte[] chunk = new byte[8192];
                int n;
                // Copies the stream in 8 KB chunks until the end of the stream, then decodes the
                // whole buffer at once, so a multi-byte character split across two chunks stays
                // intact.
                while ((n = in.read(chunk)) != -1) {
                    buffer.write(chunk, 0, n);
                }
                return buffer.toString("UTF-8");
            } finally {
                in.close();
            }
        } finally {
            // Runs on every path, including a thrown IOException, so no connection is left open.
            conn.disconnect();
        }
    }
}
