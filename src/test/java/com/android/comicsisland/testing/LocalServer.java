package com.android.comicsisland.testing;

import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test support: an HTTP server on 127.0.0.1 (ephemeral port) that answers each path with queued
 * (status, body) replies and records every request, plus a wait that runs the main looper.
 */
public class LocalServer {

    /** One request as the server saw it. */
    public static class Hit {
        public final String path;
        public final String query;
        public final String body;

        Hit(String path, String query, String body) {
            this.path = path;
            this.query = query == null ? "" : query;
            this.body = body;
        }
    }

    private final HttpServer server;
    private final Map<String, LinkedList<Object[]>> replies = new HashMap<String, LinkedList<Object[]>>();
    private final List<String[]> headers = Collections.synchronizedList(new ArrayList<String[]>());
    public final List<Hit> hits = Collections.synchronizedList(new ArrayList<Hit>());

    public LocalServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                String path = ex.getRequestURI().getPath();
                hits.add(new Hit(path, ex.getRequestURI().getRawQuery(), read(ex.getRequestBody())));
                Object[] reply;
                synchronized (replies) {
                    LinkedList<Object[]> queue = replies.get(path);
                    reply = queue == null || queue.isEmpty() ? new Object[] {404, new byte[0]}
                            : queue.size() > 1 ? queue.removeFirst() : queue.getFirst();
                }
                byte[] out = (byte[]) reply[1];
                ex.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
                synchronized (headers) {
                    for (String[] header : headers) {
                        ex.getResponseHeaders().add(header[0], header[1]);
                    }
                }
                ex.sendResponseHeaders((Integer) reply[0], out.length == 0 ? -1 : out.length);
                OutputStream os = ex.getResponseBody();
                os.write(out);
                os.close();
            }
        });
        server.start();
    }

    /** Queues a reply for path; the last queued reply repeats. */
    public LocalServer reply(String path, int status, String body) {
        try {
            return reply(path, status, body.getBytes("UTF-8"));
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Queues a reply with a binary body (images, files). */
    public LocalServer reply(String path, int status, byte[] body) {
        synchronized (replies) {
            if (!replies.containsKey(path)) {
                replies.put(path, new LinkedList<Object[]>());
            }
            replies.get(path).add(new Object[] {status, body});
        }
        return this;
    }

    /** Adds a header to every reply from now on (e.g. Set-Cookie; one call per header line). */
    public LocalServer header(String name, String value) {
        headers.add(new String[] {name, value});
        return this;
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public List<Hit> hits(String path) {
        List<Hit> result = new ArrayList<Hit>();
        synchronized (hits) {
            for (Hit h : hits) {
                if (h.path.equals(path)) {
                    result.add(h);
                }
            }
        }
        return result;
    }

    /** Forgets every queued reply, added header and recorded request (a server shared by the tests of one class). */
    public void reset() {
        synchronized (replies) {
            replies.clear();
        }
        headers.clear();
        hits.clear();
    }

    public void stop() {
        server.stop(0);
    }

    /** A 127.0.0.1 port with nothing listening on it. */
    public static int closedPort() throws IOException {
        ServerSocket s = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"));
        int port = s.getLocalPort();
        s.close();
        return port;
    }

    /** Runs the main looper until done() is true; false after timeoutMs. */
    public static boolean await(Callable<Boolean> done, long timeoutMs) throws Exception {
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.call()) {
                return true;
            }
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return done.call();
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
        return out.toString("UTF-8");
    }
}
