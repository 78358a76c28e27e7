package com.peltario.comic.httpclient.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Shared resources of the http client: the worker threads that run requests, the main-thread
 * handler that delivers results, and the time-outs.
 */
public class HttpClientManager {

    private static final int POOL_SIZE = 4;

    private static HttpClientManager instance;

    private Context context;
    private ExecutorService executor;
    private Handler mainHandler;
    private int connectTimeout = 15000;
    private int readTimeout = 20000;

    public static synchronized HttpClientManager getInstance() {
        if (instance == null) {
            instance = new HttpClientManager();
        }
        return instance;
    }

    public synchronized void init(Context context) {
        if (context != null) {
            this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }
        if (executor == null) {
            final AtomicInteger count = new AtomicInteger();
            executor = Executors.newFixedThreadPool(POOL_SIZE, new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    Thread t = new Thread(r, "http-client-" + count.incrementAndGet());
                    t.setDaemon(true);
                    return t;
                }
            });
        }
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
    }

    public Context getContext() {
        return context;
    }

    public ExecutorService getExecutor() {
        if (executor == null) {
            init(context);
        }
        return executor;
    }

    public Handler getMainHandler() {
        if (mainHandler == null) {
            init(context);
        }
        return mainHandler;
    }

    public int getConnectTimeout() {
        return connectTimeout;
    }

    public void setConnectTimeout(int connectTimeout) {
        this.connectTimeout = connectTimeout;
    }

    public int getReadTimeout() {
        return readTimeout;
    }

    public void setReadTimeout(int readTimeout) {
        this.readTimeout = readTimeout;
    }
}
