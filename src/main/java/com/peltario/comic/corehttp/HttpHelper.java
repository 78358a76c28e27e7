/*
 * A helper is created through create with an engine, and interceptors added afterwards apply to
 * every later execute. Service is an inner class, so its execute reads the helper's current
 * interceptor list and engine.
 */
package com.peltario.comic.corehttp;

import com.peltario.comic.http.HttpClientEngine;

import java.util.ArrayList;
import java.util.List;

/**
 * Front of the http layer: runs the registered interceptors on each request and hands it to the
 * engine, which sends it and answers through the callback.
 */
public class HttpHelper {

    private final HttpClientEngine engine;
    private final List<RequestIntercept> intercepts = new ArrayList<>();
    private final Service service = new Service();

    private HttpHelper(HttpClientEngine engine) {
        this.engine = engine;
    }

    public static HttpHelper create(HttpClientEngine engine) {
        return new HttpHelper(engine);
    }

    /**
     * A null interceptor is ignored; the method returns this so calls can be chained.
     */
    public HttpHelper addRequestIntercept(RequestIntercept intercept) {
        if (intercept != null) {
            intercepts.add(intercept);
        }
        return this;
    }

    public HttpClientEngine getEngine() {
        return engine;
    }

    public Service service() {
        return service;
    }

    public class Service {

        public void execute(Request request, RemoteCallBack callBack) {
            Request target = request;
            for (RequestIntercept intercept : intercepts) {
                // Interceptors run in registration order, each seeing the request left by the one
                // before. A result that is not a Request, such as null, keeps the current request.
                Object result = intercept.intercept(target);
                if (result instanceof Request) {
                    target = (Request) result;
                }
            }
            engine.execute(target, callBack);
        }
    }
}
