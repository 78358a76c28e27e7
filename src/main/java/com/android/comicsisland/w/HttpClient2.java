/*
 * Runs HTTP requests on a shared background thread pool and reports each result through a
 * ResponseHandler. The public get and post variants build an Apache request; text parameters go
 * into the URL for GET and into the body for POST. Each request then goes to sendRequest, which
 * copies in the client-wide headers, submits execute to the pool, and files the returned Future
 * under the caller's Context so cancelRequests can stop it later. execute sends the request with
 * one extra attempt for some I/O errors and always ends with the handler's finish message. All
 * requests share one DefaultHttpClient, whose thread-safe connection manager lets pool threads use
 * it at the same time.
 */
package com.android.comicsisland.w;

import android.content.Context;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.CookieStore;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;

/**
 * Asynchronous HTTP client built on the Apache DefaultHttpClient: each request runs on a
 * background thread and its {@link ResponseHandler} is called back on the main thread.
 * A failed request (no connection, time-out, error status) always ends in onFailure.
 */
public class HttpClient2 {
    /**
     * Used both as the per-route and the total connection limit, so at most 10 requests are on the
     * wire at once, whatever the host.
     */
    private static final int DEFAULT_MAX_CONNECTIONS = 10;
    /**
     * Ten seconds, applied to three waits: for a free pooled connection, for connecting, and for
     * each socket read.
     */
    private static final int DEFAULT_SOCKET_TIMEOUT = 10 * 1000;
    private static final int DEFAULT_SOCKET_BUFFER_SIZE = 8192;
    /** A request that failed on a dropped connection is sent once more. */
    private static final int MAX_RETRIES = 1;

    /**
     * Static, so every HttpClient2 instance shares the same pool. A cached pool makes a new thread
     * whenever none is idle, so queued requests wait only for the connection limit, not for a
     * thread.
     */
    private static final ExecutorService threadPool = Executors.newCachedThreadPool(new ThreadFactory() {
        // Guarded by the synchronized newThread, so two threads created at the same time never get
        // the same number.
        private int count;

        @Override
        public synchronized Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "HttpClient2-" + (++count));
            // Daemon threads do not keep the process alive while requests are still running.
            thread.setDaemon(true);
            return thread;
        }
    });

    /**
     * Shared by all pool threads; the ThreadSafeClientConnManager built in the constructor is what
     * allows this.
     */
    private final DefaultHttpClient httpClient;
    /**
     * Insertion order is kept, so headers are added to each request in the order addHeader was
     * called. Adding the same name again replaces its value.
     */
    private final Map<String, String> clientHeaderMap = Collections.synchronizedMap(new LinkedHashMap<String, String>());
    /**
     * Weak keys let an entry vanish once its Context is garbage-collected. Futures are held weakly
     * too, so this map alone never keeps a finished request alive.
     */
    private final Map<Context, List<WeakReference<Future<?>>>> requestMap =
            Collections.synchronizedMap(new WeakHashMap<Context, List<WeakReference<Future<?>>>>());

    public HttpClient2() {
        BasicHttpParams httpParams = new BasicHttpParams();
        ConnManagerParams.setTimeout(httpParams, DEFAULT_SOCKET_TIMEOUT);
        ConnManagerParams.setMaxConnectionsPerRoute(httpParams, new ConnPerRouteBean(DEFAULT_MAX_CONNECTIONS));
        ConnManagerParams.setMaxTotalConnections(httpParams, DEFAULT_MAX_CONNECTIONS);
        HttpConnectionParams.setSoTimeout(httpParams, DEFAULT_SOCKET_TIMEOUT);
        HttpConnectionParams.setConnectionTimeout(httpParams, DEFAULT_SOCKET_TIMEOUT);
        HttpConnectionParams.setTcpNoDelay(httpParams, true);
        HttpConnectionParams.setSocketBufferSize(httpParams, DEFAULT_SOCKET_BUFFER_SIZE);
        HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1);
        HttpProtocolParams.setContentCharset(httpParams, "UTF-8");

        // Only http on port 80 and https on port 443 are registered, so a URL with any other
        // scheme fails when the request is executed.
        SchemeRegistry schemeRegistry = new SchemeRegistry();
        schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
        ThreadSafeClientConnManager cm = new ThreadSafeClientConnManager(httpParams, schemeRegistry);

        httpClient = new DefaultHttpClient(cm, httpParams);
    }

    /** The underlying Apache client (cookie specs, parameters). */
    public DefaultHttpClient getHttpClient() {
        return httpClient;
    }

    /** Same as {@link #getHttpClient()}. */
    public DefaultHttpClient getClient() {
        return httpClient;
    }

    public void setCookieStore(CookieStore cookieStore) {
        httpClient.setCookieStore(cookieStore);
    }

    /** Connection and socket time-out in milliseconds. */
    public void setTimeout(int timeout) {
        // Changes the live client's parameters, so the new time-out applies to requests executed
        // from now on, including ones already queued.
        HttpParams params = httpClient.getParams();
        ConnManagerParams.setTimeout(params, timeout);
        HttpConnectionParams.setSoTimeout(params, timeout);
        HttpConnectionParams.setConnectionTimeout(params, timeout);
    }

    /** A header sent with every request of this client. */
    public void addHeader(String header, String value) {
        clientHeaderMap.put(header, value);
    }

    /** Cancels the requests started with this context that have not finished. */
    public void cancelRequests(Context context, boolean mayInterruptIfRunning) {
        // remove rather than get drops the whole list, so requests started later with the same
        // context begin a fresh list. With mayInterruptIfRunning true, a running execute sees the
        // interrupt at its isInterrupted checks.
        List<WeakReference<Future<?>>> requestList = requestMap.remove(context);
        if (requestList != null) {
            for (WeakReference<Future<?>> requestRef : requestList) {
                // A null here means the Future was already collected, and there is nothing left to
                // cancel.
                Future<?> request = requestRef.get();
                if (request != null) {
                    request.cancel(mayInterruptIfRunning);
                }
            }
        }
    }

    /** Same as {@link #cancelRequests(Context, boolean)}. */
    public void cancel(Context context, boolean mayInterruptIfRunning) {
        cancelRequests(context, mayInterruptIfRunning);
    }

    // ---- GET ----

    public void get(String url, RequestParams params, ResponseHandler responseHandler) {
        get(null, url, params, responseHandler);
    }

    /**
     * A null context means the request is not recorded in requestMap and cannot be cancelled
     * through cancelRequests.
     */
    public void get(Context context, String url, RequestParams params, ResponseHandler responseHandler) {
        HttpGet request;
        try {
            request = new HttpGet(getUrlWithQueryString(url, params));
        } catch (RuntimeException e) {
            // an address that cannot be parsed fails like a request that failed
            fail(responseHandler, e);
            // fail has already delivered start, failure and finish, so nothing is sent.
            return;
        }
        sendRequest(request, null, responseHandler, context);
    }

    public void getWithContext(Context context, String url, RequestParams params, ResponseHandler responseHandler) {
        get(context, url, params, responseHandler);
    }

    /** GET with the parameters in the query string. */
    public void request(String url, RequestParams params, ResponseHandler responseHandler) {
        get(null, url, params, responseHandler);
    }

    // ---- POST ----

    public void post(String url, RequestParams params, ResponseHandler responseHandler) {
        post(null, url, params, responseHandler);
    }

    /**
     * Null params send a POST with no body. Building the entity sits inside the try because
     * getEntity can throw IllegalStateException.
     */
    public void post(Context context, String url, RequestParams params, ResponseHandler responseHandler) {
        HttpPost request;
        try {
            request = new HttpPost(url);
            addEntity(request, params == null ? null : params.getEntity());
        } catch (RuntimeException e) {
            fail(responseHandler, e);
            return;
        }
        sendRequest(request, null, responseHandler, context);
    }

    public void postParams(Context context, String url, RequestParams params, ResponseHandler responseHandler) {
        post(context, url, params, responseHandler);
    }

    public void postWithContext(Context context, String url, RequestParams params, ResponseHandler responseHandler) {
        post(context, url, params, responseHandler);
    }

    /** POST of a form with the given parameters. */
    public void sendRequest(Context context, String url, RequestParams params, ResponseHandler responseHandler) {
        post(context, url, params, responseHandler);
    }

    /** POST of a ready body; contentType may be null (the entity's own type is sent). */
    public void postEntity(Context context, String url, HttpEntity entity, String contentType,
                           ResponseHandler responseHandler) {
        HttpPost request;
        try {
            request = new HttpPost(url);
        } catch (RuntimeException e) {
            fail(responseHandler, e);
            return;
        }
        // A non-null contentType becomes an explicit Content-Type header in sendRequest.
        sendRequest(addEntity(request, entity), contentType, responseHandler, context);
    }

    public void postWithEntity(Context context, String url, HttpEntity entity, String contentType,
                               ResponseHandler responseHandler) {
        postEntity(context, url, entity, contentType, responseHandler);
    }

    // ---- URLs ----

    /** url with the text parameters appended as a query string. */
    public static String getUrlWithQueryString(String url, RequestParams params) {
        if (params != null) {
            String paramString = params.getParamString();
            if (paramString.length() > 0) {
                url += (url.indexOf('?') == -1 ? "?" : "&") + paramString;
            }
        }
        return url;
    }

    /** Same as {@link #getUrlWithQueryString(String, RequestParams)}. */
    public static String buildUrl(String url, RequestParams params) {
        return getUrlWithQueryString(url, params);
    }

    // ---- sending ----

    private HttpEntityEnclosingRequestBase addEntity(HttpEntityEnclosingRequestBase request, HttpEntity entity) {
        if (entity != null) {
            request.setEntity(entity);
        }
        return request;
    }

    /**
     * Delivers the same start, failure, finish sequence that execute produces, so callers handle a
     * bad URL like any failed request. A null exception message arrives as the text "null".
     */
    private void fail(ResponseHandler responseHandler, Throwable error) {
        if (responseHandler != null) {
            responseHandler.sendStartMessage();
            responseHandler.sendFailureMessage(error, String.valueOf(error.getMessage()));
            responseHandler.sendFinishMessage();
        }
    }

    /**
     * Headers are copied at submit time, so later addHeader calls do not reach requests that are
     * already queued.
     */
    protected void sendRequest(final HttpUriRequest request, String contentType,
                               final ResponseHandler responseHandler, Context context) {
        if (contentType != null) {
            request.addHeader("Content-Type", contentType);
        }
        // Iterating a synchronizedMap is not atomic by itself, so the map's own lock is held to
        // block a concurrent addHeader during the copy.
        synchronized (clientHeaderMap) {
            for (Map.Entry<String, String> header : clientHeaderMap.entrySet()) {
                request.addHeader(header.getKey(), header.getValue());
            }
        }
        Future<?> future = threadPool.submit(new Runnable() {
            @Override
            public void run() {
                execute(request, responseHandler);
            }
        });
        if (context != null) {
            // Get and put happen under one lock, so two threads registering the same context
            // cannot each create a separate list and lose one.
            synchronized (requestMap) {
                List<WeakReference<Future<?>>> requestList = requestMap.get(context);
                if (requestList == null) {
                    requestList = new LinkedList<WeakReference<Future<?>>>();
                    requestMap.put(context, requestList);
                }
                requestList.add(new WeakReference<Future<?>>(future));
            }
        }
    }

    /**
     * Callbacks arrive in the order start, then success or failure, then finish. The one exception
     * is an interrupted run: it returns early and sends only start and finish.
     */
    private void execute(HttpUriRequest request, ResponseHandler responseHandler) {
        if (responseHandler != null) {
            responseHandler.sendStartMessage();
        }
        try {
            IOException lastError = null;
            // With MAX_RETRIES = 1 the loop makes attempts 0 and 1, which is at most two sends.
            for (int attempt = 0; attempt <= MAX_RETRIES; attempt++) {
                if (Thread.currentThread().isInterrupted()) {
                    return;
                }
                try {
                    HttpResponse response = httpClient.execute(request);
                    if (Thread.currentThread().isInterrupted()) {
                        // Aborting releases the connection without reading a body that nobody will
                        // receive.
                        request.abort();
                        return;
                    }
                    if (responseHandler != null) {
                        responseHandler.sendResponseMessage(response);
                    } else if (response.getEntity() != null) {
                        // Reading the body to the end lets the connection manager reuse the
                        // connection, even when no handler wants the result.
                        response.getEntity().consumeContent();
                    }
                    return;
                } catch (IOException e) {
                    lastError = e;
                    // only a GET, or a POST whose body can be sent again, is retried
                    boolean repeatable = !(request instanceof HttpEntityEnclosingRequestBase)
                            || ((HttpEntityEnclosingRequestBase) request).getEntity() == null
                            || ((HttpEntityEnclosingRequestBase) request).getEntity().isRepeatable();
                    // Retrying stops at once when the body cannot be resent, or when the host is
                    // unknown, the time-out was hit, or the connection was refused. Other
                    // IOExceptions, such as a dropped connection, get the second attempt. Example:
                    // the first try dies without a response, the loop runs attempt 1, and if that
                    // also fails the loop ends normally.
                    if (!repeatable || e instanceof java.net.UnknownHostException
                            || e instanceof java.net.SocketTimeoutException
                            || e instanceof org.apache.http.conn.ConnectTimeoutException
                            || e instanceof java.net.ConnectException) {
                        break;
                    }
                }
            }
            // Reached after a break or after both attempts failed. In both cases lastError holds
            // the IOException that was caught last.
            if (responseHandler != null) {
                responseHandler.sendFailureMessage(lastError, lastError == null ? "" : String.valueOf(lastError.getMessage()));
            }
        } catch (Throwable t) {
            if (responseHandler != null) {
                responseHandler.sendFailureMessage(t, t.getMessage());
            }
        } finally {
            // Runs on every path, including the early returns on interruption, so onFinish is
            // always delivered after onStart.
            if (responseHandler != null) {
                responseHandler.sendFinishMessage();
            }
        }
    }
}
