/*
 * Builds requests and unwraps their answers. encodeParams turns a map into a URL-encoded query
 * string, and sendRequest appends it to the URL, applies timeouts and headers, and, when a body is
 * given, writes it and makes the request a POST. openDecodedStream then gives the caller the body,
 * un-gzipped when Content-Encoding says gzip. The connection is returned unread, so status,
 * headers and body are left to the caller.
 */
package com.peltario.txtreaderlib.net;

import org.apache.http.Header;
import org.apache.http.HttpEntity;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Map;
import java.util.zip.GZIPInputStream;

/**
 * Opens HTTP connections for HttpApiClient: GET with the parameters in the query, or POST when a
 * body is given; answers are un-gzipped when the server gzipped them.
 */
public class HttpUtils {

    /**
     * Connect and read timeouts, in milliseconds.
     */
    private static final int TIMEOUT = 20000;

    public static String encodeParams(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        if (params != null) {
            for (Map.Entry<String, String> e : params.entrySet()) {
                // A pair with a null key or value is left out entirely rather than sent empty.
                if (e.getKey() == null || e.getValue() == null) {
                    continue;
                }
                if (sb.length() > 0) {
                    sb.append('&');
                }
                try {
                    // URLEncoder writes a space as '+', so {q="a b"} gives "q=a+b"; pair order
                    // follows the map's iteration order.
                    sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                            .append(URLEncoder.encode(e.getValue(), "UTF-8"));
                } catch (UnsupportedEncodingException ex) {
                    sb.append(e.getKey()).append('=').append(e.getValue());
                }
            }
        }
        return sb.toString();
    }

    public static URLConnection sendRequest(String url, Map<String, String> headers, Map<String, String> params,
                                            String body) throws IOException {
        String query = encodeParams(params);
        String target = url;
        if (query.length() > 0) {
            // Joins with '&' when the URL already has a query, so "/list?page=2" plus "n=5"
            // becomes "/list?page=2&n=5".
            target = url + (url.indexOf('?') >= 0 ? "&" : "?") + query;
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(target).openConnection();
        conn.setConnectTimeout(TIMEOUT);
        conn.setReadTimeout(TIMEOUT);
        // Redirects are not followed, so a 3xx answer reaches the caller as it is.
        conn.setInstanceFollowRedirects(false);
        // Asking for gzip here is what makes the unzip step in openDecodedStream necessary.
        conn.setRequestProperty("Accept-Encoding", "gzip");
        if (headers != null) {
            for (Map.Entry<String, String> e : headers.entrySet()) {
                if (e.getKey() != null && e.getValue() != null) {
                    conn.setRequestProperty(e.getKey(), e.getValue());
                }
            }
        }
        if (body != null) {
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            // Getting the output stream opens the connection, so all headers must be set before
            // this point.
            OutputStream out = conn.getOutputStream();
            try {
                out.write(body.getBytes("UTF-8"));
            } finally {
                out.close();
            }
        } else {
            conn.setRequestMethod("GET");
        }
        return conn;
    }

    public static InputStream openDecodedStream(HttpURLConnection conn) throws IOException {
        InputStream in = conn.getInputStream();
        String encoding = conn.getContentEncoding();
        if (encoding != null && encoding.toLowerCase().contains("gzip")) {
            return new GZIPInputStream(in);
        }
        return in;
    }

    public static InputStream openDecodedStream(HttpEntity entity) throws IOException {
        InputStream in = entity.getContent();
        Header encoding = entity.getContentEncoding();
        if (encoding != null && encoding.getValue() != null && encoding.getValue().toLowerCase().contains("gzip")) {
            return new GZIPInputStream(in);
        }
        return in;
    }
}
