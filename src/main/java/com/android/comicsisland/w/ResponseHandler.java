/*
 * Moves a request's result from the worker thread to the main thread. HttpClient2 calls the send
 * methods, which wrap each event in a Message for a Handler bound to the main looper.
 * handleMessage then dispatches on msg.what to onStart, onSuccess, onFailure or onFinish. Messages
 * are handled in the order they were sent, so start comes before the outcome, and the outcome
 * comes before finish.
 */
package com.android.comicsisland.w;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpResponseException;
import org.apache.http.util.EntityUtils;

/**
 * Receives the result of a request sent by {@link HttpClient2}. The request runs on a
 * background thread; every callback (onStart, onSuccess, onFailure, onFinish) is delivered
 * on the main thread.
 */
public class ResponseHandler {
    /**
     * These codes are the msg.what values that handleMessage switches on.
     */
    protected static final int SUCCESS_MESSAGE = 0;
    protected static final int FAILURE_MESSAGE = 1;
    protected static final int START_MESSAGE = 2;
    protected static final int FINISH_MESSAGE = 3;

    private final Handler handler;

    public ResponseHandler() {
        // Bound to the main looper, so the handler can be created on any thread and still delivers
        // its callbacks on the main thread.
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                ResponseHandler.this.handleMessage(msg);
            }
        };
    }

    /** Called when the request is started. */
    public void onStart() {
    }

    /** Called when the request has finished, after onSuccess or onFailure. */
    public void onFinish() {
    }

    /** Called with the response body of a successful request. */
    public void onSuccess(String content) {
    }

    /** Called with the status code and the body of a successful request. */
    public void onSuccess(int statusCode, String content) {
        // By default the status code is dropped, so a subclass can override either overload.
        onSuccess(content);
    }

    /** Called when the request failed; content is the response body if there was one. */
    public void onFailure(Throwable error, String content) {
    }

    // ---- called from the request thread ----

    protected void sendSuccessMessage(int statusCode, String responseBody) {
        sendMessage(obtainMessage(SUCCESS_MESSAGE, new Object[] { statusCode, responseBody }));
    }

    protected void sendFailureMessage(Throwable e, String responseBody) {
        sendMessage(obtainMessage(FAILURE_MESSAGE, new Object[] { e, responseBody }));
    }

    protected void sendStartMessage() {
        sendMessage(obtainMessage(START_MESSAGE, null));
    }

    protected void sendFinishMessage() {
        sendMessage(obtainMessage(FINISH_MESSAGE, null));
    }

    /** Reads the response and reports success (2xx) or failure. */
    void sendResponseMessage(HttpResponse response) {
        StatusLine status = response.getStatusLine();
        String responseBody = null;
        try {
            HttpEntity entity = response.getEntity();
            if (entity != null) {
                // The body is read in full before the status is checked. UTF-8 is used when the
                // response names no charset.
                responseBody = EntityUtils.toString(entity, "UTF-8");
            }
        } catch (Exception e) {
            // A failed read reports failure with no body and skips the status check.
            sendFailureMessage(e, null);
            return;
        }
        // Example: a 404 or a redirect status such as 302 gives onFailure with an
        // HttpResponseException and the body. A 204 without an entity gives onSuccess with a null
        // body.
        if (status.getStatusCode() >= 300) {
            sendFailureMessage(new HttpResponseException(status.getStatusCode(),
                    status.getReasonPhrase()), responseBody);
        } else {
            sendSuccessMessage(status.getStatusCode(), responseBody);
        }
    }

    // ---- main thread ----

    protected void handleSuccessMessage(int statusCode, String responseBody) {
        onSuccess(statusCode, responseBody);
    }

    protected void handleFailureMessage(Throwable e, String responseBody) {
        onFailure(e, responseBody);
    }

    protected void handleMessage(Message msg) {
        Object[] response;
        switch (msg.what) {
            case SUCCESS_MESSAGE:
                response = (Object[]) msg.obj;
                handleSuccessMessage(((Integer) response[0]).intValue(), (String) response[1]);
                break;
            case FAILURE_MESSAGE:
                response = (Object[]) msg.obj;
                handleFailureMessage((Throwable) response[0], (String) response[1]);
                break;
            case START_MESSAGE:
                onStart();
                break;
            case FINISH_MESSAGE:
                onFinish();
                break;
            // Unknown codes are ignored.
            default:
                break;
        }
    }

    protected void sendMessage(Message msg) {
        handler.sendMessage(msg);
    }

    protected Message obtainMessage(int responseMessage, Object response) {
        // Message.obtain reuses a pooled message and sets this handler as its target.
        return Message.obtain(handler, responseMessage, response);
    }
}
