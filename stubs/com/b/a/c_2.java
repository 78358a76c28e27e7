// Stand-in for the download library's minified HttpUtils (com.b.a.c_2): e(n) sets how many downloads run at
// once; a(url, target, autoResume, autoRename, callback) downloads url into the target file on a pool
// thread with HttpURLConnection (continuing a partial file when autoResume), reporting to the callback on
// the main thread, and gives back the handler that can cancel it. autoRename is not supported.
package com.b.a;

import android.os.Handler;
import android.os.Looper;

import com.b.a.e.b_2;
import com.b.a.e.b_2.b_3;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class c_2 {

    private static ExecutorService pool = Executors.newFixedThreadPool(3);
    private static int poolSize = 3;
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public c_2 e(int threadCount) {
        synchronized (c_2.class) {
            if (threadCount > 0 && threadCount != poolSize) {
                pool = Executors.newFixedThreadPool(threadCount);
                poolSize = threadCount;
            }
        }
        return this;
    }

    public b_2<File> a(final String url, final String target, final boolean autoResume, boolean autoRename,
                       final com.b.a.e.a.d_2<File> callback) {
        final b_2<File> handler = new b_2<File>();
        pool.execute(new Runnable() {
            @Override
            public void run() {
                download(url, new File(target), autoResume, handler, callback);
            }
        });
        return handler;
    }

    private void download(String url, final File file, boolean autoResume, final b_2<File> handler,
                          final com.b.a.e.a.d_2<File> callback) {
        if (handler.m()) {
            finish(handler, b_3.CANCELLED, callback, null, null);
            return;
        }
        handler.setState(b_3.STARTED);
        post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.c();
                }
            }
        });
        HttpURLConnection connection = null;
        try {
            File parent = file.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            long done = autoResume && file.exists() ? file.length() : 0;
            // One attempt only; the library's HttpUtils retries a failed request, three times by
            // default.
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            if (done > 0) {
                connection.setRequestProperty("Range", "bytes=" + done + "-");
            }
            int code = connection.getResponseCode();
            if (code == 416) {
                finish(handler, b_3.SUCCESS, callback, new com.b.a.e.d_2<File>(file, code), null);
                return;
            }
            if (code >= 300) {
                finish(handler, b_3.FAILURE, callback, null, new com.b.a.d.c_2(code, connection.getResponseMessage()));
                return;
            }
            if (code != 206) {
                done = 0;
            }
            final long total = connection.getContentLength() < 0 ? -1 : done + connection.getContentLength();
            handler.setState(b_3.LOADING);
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(file, done > 0);
            try {
                byte[] buffer = new byte[8192];
                int read;
                long lastReport = 0;
                while ((read = in.read(buffer)) != -1) {
                    if (handler.m()) {
                        finish(handler, b_3.CANCELLED, callback, null, null);
                        return;
                    }
                    out.write(buffer, 0, read);
                    done += read;
                    long now = System.currentTimeMillis();
                    // Progress goes out at most every 300 ms here; the library's RequestCallBack
                    // defaults to a 1000 ms rate.
                    if (now - lastReport > 300) {
                        lastReport = now;
                        final long current = done;
                        post(new Runnable() {
                            @Override
                            public void run() {
                                if (callback != null) {
                                    callback.a(total, current, false);
                                }
                            }
                        });
                    }
                }
            } finally {
                out.close();
                in.close();
            }
            final long current = done;
            post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.a(total < 0 ? current : total, current, false);
                    }
                }
            });
            finish(handler, b_3.SUCCESS, callback, new com.b.a.e.d_2<File>(file, code), null);
        } catch (Exception e) {
            finish(handler, handler.m() ? b_3.CANCELLED : b_3.FAILURE, callback, null, new com.b.a.d.c_2(e));
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private void finish(final b_2<File> handler, final b_3 state, final com.b.a.e.a.d_2<File> callback,
                        final com.b.a.e.d_2<File> info, final com.b.a.d.c_2 error) {
        handler.setState(state);
        post(new Runnable() {
            @Override
            public void run() {
                if (callback == null) {
                    return;
                }
                if (state == b_3.SUCCESS) {
                    callback.a(info);
                } else if (state == b_3.CANCELLED) {
                    callback.d();
                } else {
                    callback.a(error, error == null ? null : error.getMessage());
                }
            }
        });
    }

    private static void post(Runnable runnable) {
        MAIN.post(runnable);
    }
}
