/*
 * Maps the handler's success and failure callbacks onto onResponseSuc and onResponseFail, keeping
 * their arguments and the main-thread delivery. A subclass overrides only the two new methods and
 * ignores the status code.
 */
package com.android.comicsisland.w;

/**
 * Simplified response handler used by {@link ApiClient}: success gives the response body,
 * anything else (network error, HTTP error status) gives the failure callback.
 * Both are called on the main thread.
 */
public class ResponseCallback extends ResponseHandler {

    /** The request succeeded; response is the body. */
    public void onResponseSuc(String response) {
    }

    /** The request failed; response is the body if there was one. */
    public void onResponseFail(Throwable error, String response) {
    }

    @Override
    public void onSuccess(String content) {
        onResponseSuc(content);
    }

    @Override
    public void onFailure(Throwable error, String content) {
        onResponseFail(error, content);
    }
}
