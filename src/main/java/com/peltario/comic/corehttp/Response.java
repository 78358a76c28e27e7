package com.peltario.comic.corehttp;

import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Map;

/**
 * A received HTTP response: status code, headers and the raw body.
 */
public class Response {

    private final Request request;
    private final int code;
    private final Map<String, List<String>> headers;
    private final byte[] body;
    private final String charset;

    public Response(Request request, int code, Map<String, List<String>> headers, byte[] body, String charset) {
        this.request = request;
        this.code = code;
        this.headers = headers;
        this.body = body;
        this.charset = charset == null ? "UTF-8" : charset;
    }

    public Request request() {
        return request;
    }

    public int code() {
        return code;
    }

    public boolean isSuccessful() {
        return code >= 200 && code < 300;
    }

    public Map<String, List<String>> headers() {
        return headers;
    }

    public byte[] body() {
        return body;
    }

    /**
     * The body decoded with the charset the server named (UTF-8 when it named none).
     */
    public String stringBody() {
        if (body == null) {
            return null;
        }
        try {
            return new String(body, charset);
        } catch (UnsupportedEncodingException e) {
            return new String(body);
        }
    }
}
