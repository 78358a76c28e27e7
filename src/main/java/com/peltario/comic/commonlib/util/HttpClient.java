/*
 * One static method that opens a connection, writes the body, checks the status and reads the
 * reply into a string, closing the streams and disconnecting on every path. Every I/O failure and
 * every non-2xx status becomes a null return, so callers cannot tell a network error from a
 * rejected status.
 */
package com.peltario.comic.commonlib.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Blocking form POST: sends the url-encoded body and returns the answer text (null on failure).
 * Call it off the main thread.
 */
public class HttpClient {

    /**
     * The value is in milliseconds and is applied separately to connecting and to each read.
     */
    private static final int TIMEOUT = 15000;

    public static String post(String url, String body) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream out = conn.getOutputStream();
            try {
                // A null body is sent as an empty one.
                out.write((body == null ? "" : body).getBytes("UTF-8"));
            } finally {
                out.close();
            }
            // Integer division keeps only the status class: 200 and 204 give 2 and pass, while 302
            // gives 3 and 404 gives 4, and both return null without reading the error body.
            if (conn.getResponseCode() / 100 != 2) {
                return null;
            }
            InputStream in = conn.getInputStream();
            try {
                ByteArrayOutputStream buf = new ByteArrayOutputStream();
                byte[] b = new byte[4096];
                int n;
                while ((n = in.read(b)) != -1) {
                    buf.write(b, 0, n);
                }
                return new String(buf.toByteArray(), "UTF-8");
            } finally {
                in.close();
            }
        } catch (IOException e) {
            LogUtils2.error("HttpClient", "post " + url + ": " + e.getMessage());
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
