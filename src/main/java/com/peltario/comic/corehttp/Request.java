/*
 * A mutable request assembled by Builder, whose build hands back the very instance it filled
 * rather than a copy. Query parameters and headers live in insertion-ordered maps, and
 * getQueryParams and getHeaders return these maps themselves, so edits made through them reach
 * url(). url() is rebuilt on every call and never cached.
 */
package com.peltario.comic.corehttp;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An HTTP request: base url + path, query parameters, headers and method. Built with
 * Request.Builder; interceptors may still add query parameters before it is sent.
 */
public class Request {

    public static final String GET = "GET";
    public static final String POST = "POST";

    private String baseUrl;
    private String path;
    /**
     * Stays GET until post is called.
     */
    private String method = GET;
    /**
     * Only stored and exposed through isCheckToken; nothing in this class acts on it.
     */
    private boolean checkToken;
    private final Map<String, String> queryParams = new LinkedHashMap<>();
    private final Map<String, String> headers = new LinkedHashMap<>();
    private byte[] body;
    private String contentType;

    private Request() {
    }

    /**
     * Adds (or replaces) a query parameter; a null value is skipped.
     */
    public Request addQueryParam(String key, String value) {
        if (key != null && value != null) {
            // Putting an existing key replaces its value but keeps its original position in the
            // order.
            queryParams.put(key, value);
        }
        return this;
    }

    public Map<String, String> getQueryParams() {
        return queryParams;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public String getMethod() {
        return method;
    }

    public byte[] getBody() {
        return body;
    }

    public String getContentType() {
        return contentType;
    }

    public boolean isCheckToken() {
        return checkToken;
    }

    /**
     * Full url: base url, path, then the query parameters url-encoded as UTF-8.
     */
    public String url() {
        StringBuilder sb = new StringBuilder();
        if (baseUrl != null) {
            sb.append(baseUrl);
        }
        if (path != null) {
            if (sb.length() > 0 && sb.charAt(sb.length() - 1) == '/' && path.startsWith("/")) {
                sb.append(path.substring(1));
            } else {
                sb.append(path);
            }
        }
        if (!queryParams.isEmpty()) {
            // A path that already holds a query string gets '&' instead of a second '?'.
            sb.append(sb.indexOf("?") >= 0 ? '&' : '?');
            boolean first = true;
            for (Map.Entry<String, String> e : queryParams.entrySet()) {
                if (!first) {
                    sb.append('&');
                }
                first = false;
                // Example: key "q" with value "a b&c" becomes q=a+b%26c, since URLEncoder writes
                // spaces as '+'.
                sb.append(encode(e.getKey())).append('=').append(encode(e.getValue()));
            }
        }
        return sb.toString();
    }

    private static String encode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return s;
        }
    }

    @Override
    public String toString() {
        return method + " " + url();
    }

    public static class Builder {
        private final Request request = new Request();

        public static Builder newBuilder() {
            return new Builder();
        }

        public Builder baseUrl(String baseUrl) {
            request.baseUrl = baseUrl;
            return this;
        }

        /**
         * Sets the path that url() joins after the base url.
         */
        public Builder Path(String path) {
            request.path = path;
            return this;
        }

        /**
         * Any value is turned into text with String.valueOf, so 2 becomes "2"; a null value or a
         * null key is dropped.
         */
        public Builder addQueryParam(String key, Object value) {
            if (value != null) {
                request.addQueryParam(key, String.valueOf(value));
            }
            return this;
        }

        public Builder addHeader(String key, String value) {
            if (key != null && value != null) {
                request.headers.put(key, value);
            }
            return this;
        }

        public Builder checkToken(boolean checkToken) {
            request.checkToken = checkToken;
            return this;
        }

        public Builder get() {
            request.method = GET;
            // A content type set by an earlier post call stays set; only the body is cleared.
            request.body = null;
            return this;
        }

        public Builder post(String contentType, byte[] body) {
            request.method = POST;
            request.contentType = contentType;
            request.body = body;
            return this;
        }

        public Request build() {
            // Returns the builder's own instance, so a second build call gives the same object and
            // later builder calls still change it.
            return request;
        }
    }
}
