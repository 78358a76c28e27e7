/*
 * Runs HTTP GET requests and turns each response into an ApiResult that records success, error or
 * cancellation. The asynchronous methods store the caller's listeners in instance fields, run
 * doRequest on a new thread over HttpURLConnection, and post the result to a Handler on the main
 * looper, where handleResult dispatches it. A delayed runnable on the same looper fires the
 * progress listener's timeout unless the finished flag was set first. The synchronous fetchSync
 * and fetchJson paths use Apache HttpClient instead, read the body as bytes or JSON text, and shut
 * their client down before returning. Because listener, progressListener and finished belong to
 * the instance, each new asynchronous call replaces the listeners that any still-pending result
 * will be handed to.
 */
package com.peltario.txtreaderlib.net;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.peltario.txtreaderlib.R;
import com.peltario.txtreaderlib.util.ByteArrayUtils;
import com.peltario.txtreaderlib.util.StringUtils;
import com.peltario.txtreaderlib.viewer.gesture.DeviceUtil;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONObject;

public class HttpApiClient {
    private static final String TAG = "NBSApiExecuter";
    /**
     * Cleared at the start of executeAsync and set by handleResult; the timeout runnable and the
     * posted result both run on the main looper, so whichever runs first decides whether onTimeout
     * fires.
     */
    private boolean finished = false;

    private Context context;
    private Handler handler;
    private ResponseListener listener;
    private ProgressListener progressListener;

    public HttpApiClient(Context context) {
        this(context, false);
    }

    /**
     * When isRealTime is false and the caller is not on the main thread, a looper is prepared for
     * the calling thread; the result handler is bound to the main looper in every case, so async
     * results are always delivered on the main thread.
     */
    public HttpApiClient(Context context, boolean isRealTime) {
        this.context = context;

        if (!isRealTime) {
            // Looper.prepare throws if this thread already has a looper, so any exception or error
            // here is swallowed and construction goes on.
            if (Looper.getMainLooper() != Looper.myLooper()) {
                try {
                    Looper.prepare();
                } catch (Exception e) {
                } catch (Error e) {
                }
            }
        }

        // Routes each message posted by a worker thread into handleResult on the main thread.
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                handleResult(msg);
            }
        };
    }


    /**
     * 传递进来的API
     */
    public boolean getAsync(final String api, final HashMap<String, String> params, ResponseListener listener) {
        boolean result = false;
        if (api != null && listener != null) {
            this.listener = listener;
            result = true;

            try {
                new Thread() {
                    @Override
                    public void run() {
                        // Sends no headers and no body; only the query parameters are passed on.
                        ApiResult apiResult = doRequest(api, null, params, null);
                        // The message code 1 carries the ApiResult as its obj, which handleResult
                        // casts back.
                        handler.sendMessage(handler.obtainMessage(1, apiResult));
                    }
                }.start();
            } catch (Error e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }


    /**
     * 使用某个API来访问远程服务
     */
    public boolean getAsyncWithHeaders(String api, HashMap<String, String> params,
                                       HashMap<String, String> headers, ResponseListener listener) {

        return getAsyncWithProgress(api, params, headers, listener, null);
    }

    /**
     * 在基础地址后拼接API并异步请求
     */
    public boolean getAsyncWithProgress(String api, HashMap<String, String> params,
                                        HashMap<String, String> headers, ResponseListener listener, ProgressListener progressListener) {

        if (api == null) {
            return false;
        }
        // A trailing slash is added after the API name, so api "books" becomes BASE_URL +
        // "books/".
        return getAsyncPath(ApiConfig.BASE_URL + api + "/", params, headers, listener, progressListener);
    }

    /**
     * 按完整地址异步请求
     */
    public boolean getAsyncPath(String api, HashMap<String, String> params, HashMap<String, String> headers,
                                ResponseListener listener, ProgressListener progressListener) {
        // No request body is sent on this path.
        return executeAsync(api, params, headers, listener, progressListener, null);
    }

    /**
     * 按完整地址异步请求，可附带请求体
     */
    public boolean executeAsync(final String api, final HashMap<String, String> params,
                                final HashMap<String, String> headers, ResponseListener listener,
                                ProgressListener progressListener, final String bodyString) {
        boolean result = false;
        if (api != null && listener != null) {

            this.listener = listener;
            this.progressListener = progressListener;

            // With no progress listener the delay stays 0 and the timeout runnable does nothing,
            // because it checks the listener again when it runs.
            int delay = 0;
            if (this.progressListener != null) {
                delay = this.progressListener.getDelay();
            }
            // Reset before the timeout is scheduled so a flag left true by a previous request
            // cannot suppress this request's timeout.
            this.finished = false;
            // Fires once after delay milliseconds; it is not removed when the result arrives, so
            // the finished check is what keeps onTimeout from firing late.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!finished && HttpApiClient.this.progressListener != null) {
                        HttpApiClient.this.progressListener.onTimeout();
                    }
                }
            }, delay);

            try {
                new Thread() {
                    @Override
                    public void run() {
                        // Runs on the worker thread; the result goes back through the main-looper
                        // handler.
                        ApiResult apiResult = doRequest(api, headers, params, bodyString);
                        handler.sendMessage(handler.obtainMessage(1, apiResult));
                    }
                }.start();
            } catch (Error e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            result = true;
        }
        return result;
    }

    /**
     * 同步请求基础地址下的接口
     */
    public ApiResult getSync(String api, HashMap<String, String> params, HashMap<String, String> headers) {
        // Returns null when fetchJson gets no response, for example when the device is offline.
        return fetchJson(ApiConfig.BASE_URL + api + "/", params, headers);
    }

    /**
     * Runs the request on the calling thread and calls handleResult directly, so the listener is
     * invoked on that same thread; unlike getSync, no trailing slash is appended to the API name.
     */
    public void getAndNotify(String api, HashMap<String, String> params,
                             HashMap<String, String> headers, ResponseListener listener) {

        if (api != null && listener != null) {
            this.listener = listener;

            Message msg = new Message();
            msg.what = 1;
            msg.obj = doRequest(ApiConfig.BASE_URL + api + "", headers, params, null);
            handleResult(msg);
        }
    }

    /**
     * Performs one HTTP exchange through HttpUtils and always returns a result: -100 when offline,
     * -101 for status codes outside 200–399, -102 for exceptions and -103 for errors, a cancelled
     * result when the progress listener reports cancellation, or success with text or no payload.
     */
    private final ApiResult doRequest(String api, HashMap<String, String> headers,
                                      HashMap<String, String> params, String bodyString) {
        HttpURLConnection urlConnection = null;
        ApiResult result = null;
        BufferedReader reader = null;
        String subFile = "";
        String url = "";

        try {
            // Checked before any connection is made so an offline device gets the -100 error
            // without a network attempt.
            if (!DeviceUtil.isNetworkConnected(context)) {
                result = ApiResult.ofError(new ApiError(-100, R.string.error_100));
                return result;
            }

            urlConnection = (HttpURLConnection) HttpUtils.sendRequest(api, headers, params, bodyString);
            int responseCode = urlConnection.getResponseCode();


            if (urlConnection.getURL() != null) {
                url = urlConnection.getURL().toString();
            }

            // Cancellation is checked here, between lines of the body and again after parsing, so
            // a cancel request takes effect at the next of these points rather than immediately.
            if (progressListener != null && progressListener.isCancelled()) {
                result = ApiResult.cancelled();
                return result;
            }

            // follow a single redirect
            if (responseCode == 302) {
                // The redirect is re-sent with the same headers and parameters but no body, and
                // only once: a second 302 falls inside the 200–399 range below and its body is
                // read as the result.
                String location = getLocation(urlConnection);
                if (!StringUtils.isEmpty(location)) {
                    urlConnection = (HttpURLConnection) HttpUtils.sendRequest(location, headers, params, null);
                    responseCode = urlConnection.getResponseCode();
                }
            }

            // Any 3xx other than a followed 302 also counts as success and its body is read.
            if (responseCode >= 200 && responseCode < 400) {
                String temp;

                InputStream in;
                // Binary responses are not read here; they give a success result with no payload.
                if ((temp = urlConnection.getHeaderField("Content-Type")) != null && temp.equalsIgnoreCase("application/octet-stream")) {
                    result = ApiResult.success();
                } else {
                    in = new BufferedInputStream(HttpUtils.openDecodedStream(urlConnection), 2048);
                    reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
                    StringBuilder sb = new StringBuilder();

                    String line;
                    // readLine drops line terminators and nothing re-adds them, so a multi-line
                    // body is joined into one line.
                    while ((line = reader.readLine()) != null) {
                        if (progressListener != null && progressListener.isCancelled()) {
                            result = ApiResult.cancelled();
                            return result;
                        }

                        sb.append(line);
                    }

                    String payload = null;
                    // A leading byte-order mark is removed so the JSON parser and callers see the
                    // text from its first real character.
                    if (sb.length() > 0 && sb.charAt(0) == '\ufeff') {
                        payload = sb.substring(1);
                    } else {
                        payload = sb.toString();
                    }

                    // responses from the known hosts must be JSON; a parse failure ends in the exception path
                    if (api.contains(ApiConfig.BASE_URL) || api.contains(ApiConfig.SECONDARY_URL) ||
                            api.contains(ApiConfig.TERTIARY_URL)) {
                        new JSONObject(payload).getInt("");
                    }

                    if (progressListener != null && progressListener.isCancelled()) {
                        result = ApiResult.cancelled();
                        return result;
                    }

                    // The text result carries the joined, BOM-stripped body.
                    result = ApiResult.ofText(payload);
                }
            } else {
                result = ApiResult.ofError(new ApiError(-101, R.string.error_101));
                subFile = url + "" + responseCode;
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Returning from inside the catch still runs the finally block, so the reader is
            // closed and the connection disconnected.
            result = ApiResult.ofError(new ApiError(-102, R.string.error_102));
            subFile = url + "" + e.getMessage();
            return result;
        } catch (Error error) {
            error.printStackTrace();
            // Errors get code -103 but reuse the -102 message resource; control falls through the
            // finally to the final return.
            result = ApiResult.ofError(new ApiError(-103, R.string.error_102));
            subFile = url + "\nError=" + error.getMessage();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ignored) {
                }
            }

            if (urlConnection != null) {
                urlConnection.disconnect();
            }

            // Runs after every request path, including the early returns for offline and
            // cancelled.
            this.release();
        }
        return result;
    }

    /**
     * Builds a client whose connection manager is thread-safe and shared across requests, with
     * 30-second connect and read timeouts, plain sockets on port 80 and an SSLSocketFactory built
     * from a newly loaded key store of the default type on port 443.
     */
    public static HttpClient createHttpClient() {
        try {
            KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
            trustStore.load(null, null);
            SSLSocketFactory socketFactory = new SSLSocketFactory(trustStore);
            socketFactory.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
            BasicHttpParams httpParams = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(httpParams, 30000);
            HttpConnectionParams.setSoTimeout(httpParams, 30000);
            SchemeRegistry registry = new SchemeRegistry();
            registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
            registry.register(new Scheme("https", socketFactory, 443));
            ThreadSafeClientConnManager connManager = new ThreadSafeClientConnManager(httpParams, registry);
            return new DefaultHttpClient(connManager, httpParams);
        } catch (Exception e) {
            // Any failure while building the key store or socket factory yields a default client
            // without these settings.
            return new DefaultHttpClient();
        }
    }

    /**
     * Both helpers return a -103 error with an empty message; the text passed in is not kept in
     * the result.
     */
    private ApiResult ioError(String message) {
        return ApiResult.ofError(new ApiError(-103, ""));
    }

    private ApiResult exceptionError(String subFile) {
        return ApiResult.ofError(new ApiError(-103, ""));
    }

    /**
     * Reads the whole entity in 1024-byte chunks; at end of stream a body under ten bytes becomes
     * a -104 "empty response" error and anything longer becomes a success whose payload is the
     * byte array.
     */
    private ApiResult readBytes(String requestUrl, HttpResponse httpResponse, boolean bodyBytes) {
        BufferedInputStream in = null;
        ByteArrayOutputStream out = null;
        ApiResult result = null;

        try {
            in = new BufferedInputStream(
                    httpResponse.getEntity().getContent(), 2048);
            byte[] buffers = new byte[1024];
            out = new ByteArrayOutputStream();

            while (true) {
                int len = in.read(buffers);
                if (len <= -1) {
                    if (isEmptyResponse(out.toByteArray(), requestUrl)) {
                        result = ApiResult.ofError(new ApiError(-104, "接口返回数据为空"));
                    } else {
                        result = ApiResult.success();
                        // markSuccess leaves kind at KIND_DEFAULT, which equals KIND_DATA, so this
                        // result reports isData() as true.
                        result.payload = out.toByteArray();
                    }
                    return result;
                }
                out.write(buffers, 0, len);
            }
        } catch (IOException e) {
            result = ioError(requestUrl + "" + e.getMessage());
            return result;
        } catch (Exception exception) {
            result = exceptionError(requestUrl + "\n读取response例外发生:" + exception.getMessage());
            return result;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * Returns true for a null or empty array and for fewer than ten bytes; for example a 9-byte
     * body counts as empty and a 10-byte body does not.
     */
    private boolean isEmptyResponse(byte[] bytes, String requestTrackId) {
        boolean empty = true;
        if (!ByteArrayUtils.isEmpty(bytes)) {
            if (bytes.length < 10) {
                String detail = requestTrackId + "" + bytes.toString();
            } else {
                empty = false;
            }
        } else {
            String detail = requestTrackId + "\n接口返回数据为空";
        }

        return empty;
    }


    /**
     * Reads the decoded entity as UTF-8 text, strips a leading BOM and parses it as JSON; only
     * when the integer read from the object equals 1 is the text returned, otherwise -103.
     */
    private ApiResult readJson(String requestUrl, HttpResponse httpResponse, boolean flag) {
        ApiResult result = null;
        BufferedReader reader = null;

        String payload = null;

        BufferedInputStream in = null;
        try {
            in = new BufferedInputStream(
                    HttpUtils.openDecodedStream(httpResponse.getEntity()), 2048);
            reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
            StringBuilder sb = new StringBuilder();
            String line = null;

            while ((line = reader.readLine()) != null) {
                if (progressListener != null && progressListener.isCancelled()) {
                    result = ApiResult.cancelled();
                    return result;
                }
                sb.append(line);
            }
            // Same BOM handling as doRequest, so both paths hand identical text to the JSON
            // parser.
            if (sb.length() > 0 && sb.charAt(0) == '\ufeff') {
                payload = sb.substring(1);
            } else {
                payload = sb.toString();
            }

            JSONObject json = new JSONObject(payload);
            // Parse failures and a missing or non-integer value throw and end in the exception
            // branch, which also gives -103.
            if (json.getInt("") == 1) {
                result = ApiResult.ofText(payload);
            } else {
                String detail = requestUrl + "\n" + null;
                result = ApiResult.ofError(new ApiError(-103, ""));
            }
        } catch (IOException e) {
            result = ioError(requestUrl + "" + e.getMessage());
            return result;
        } catch (Exception exception) {
            result = exceptionError(requestUrl + "\n读取response例外发生:" + exception.getMessage());
            return result;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * Each header entry is set as a client parameter under its own key; with null or empty headers
     * the client is returned unchanged.
     */
    private HttpClient applyParams(String requestUrl, HashMap<String, String> headers, HttpClient httpClient) {
        if (null != headers && !headers.isEmpty()) {
            Iterator it = headers.entrySet().iterator();
            while (it.hasNext()) {
                Entry<String, String> entry = (Entry) it.next();
                httpClient.getParams().setParameter(entry.getKey(), entry.getValue());
            }

            return httpClient;
        } else {

            return httpClient;
        }
    }

    /**
     * Builds "?key=value" pairs joined by "&" in HashMap iteration order, with values URL-encoded;
     * for example {a=1, b=x y} can give "?a=1&b=x+y". Entries with a null value are not written.
     */
    private String appendQuery(String requestUrl, HashMap<String, String> params) {
        if (null != params && !params.isEmpty()) {
            int size = params.size();
            StringBuffer buffer = new StringBuffer("?");
            int i = 1;

            for (Iterator it = params.entrySet().iterator(); it.hasNext(); ++i) {
                Entry<String, String> entry = (Entry) it.next();
                if (entry.getValue() != null) {
                    buffer.append(entry.getKey());
                    buffer.append("=");
                    buffer.append(URLEncoder.encode(entry.getValue()));
                    if (i < size) {
                        buffer.append("&");
                    }
                }
            }

            String url = requestUrl + buffer.toString();
            return url;
        } else {

            return requestUrl;
        }
    }

    /**
     * Returns the first Location header value, or null when the header is absent.
     */
    private String getLocation(HttpURLConnection urlConnection) {
        String url = null;
        Map headerFields = urlConnection.getHeaderFields();
        if (headerFields != null && headerFields.get("Location") != null) {
            url = (String) ((List) headerFields.get("Location")).get(0);
        }

        return url;
    }

    /**
     * Encodes the path, sends a GET through a new client and reads the body as bytes via
     * readBytes; when no response comes back (offline or any execution exception) it returns a
     * -105 error.
     */
    public final ApiResult fetchSync(String toUrl, HashMap<String, String> params,
                                     HashMap<String, String> headers) {
        toUrl = this.encodeUrl(toUrl);
        HttpClient httpClient = this.createClient(toUrl, headers);
        String url = this.appendQuery(toUrl, params);
        HttpGet httpGet = new HttpGet(url);
        HttpResponse httpResponse = this.executeGet(url, httpClient, httpGet, false);
        ApiResult result = null;
        // The request is aborted and the connection manager shut down on both branches, so each
        // call's client is disposed before returning.
        if (null == httpResponse) {
            if (httpGet != null) {
                httpGet.abort();
            }

            if (null != httpClient) {
                httpClient.getConnectionManager().shutdown();
            }

            String detail = url + "\nhttpResponse is null";
            result = ApiResult.ofError(new ApiError(-105, "httpResponse is null"));
            return result;
        } else {
            // The body is read fully before abort and shutdown, because shutting down the
            // connection manager closes the connection the entity streams from.
            result = this.parseResponse(httpResponse, url, false, false);
            if (null != httpClient) {
                if (httpGet != null) {
                    httpGet.abort();
                }

                httpClient.getConnectionManager().shutdown();
            }

            return result;
        }
    }


    /**
     * Each call makes a new client with UTF-8 content charset and 30-second connect and read
     * timeouts, then applies the headers as parameters.
     */
    private HttpClient createClient(String requestUrl, HashMap<String, String> headers) {
        DefaultHttpClient httpClient = new DefaultHttpClient();
        httpClient.getParams().setParameter(CoreProtocolPNames.HTTP_CONTENT_CHARSET, "UTF-8");
        httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 30000);
        httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 30000);
        return this.applyParams(requestUrl, headers, httpClient);
    }

    /**
     * Returns null when the device is offline or when execute throws anything; callers treat null
     * as "no response".
     */
    private HttpResponse executeGet(String file, HttpClient httpClient, HttpGet httpGet,
                                    boolean isJson) {
        HttpResponse httpResponse = null;

        if (DeviceUtil.isNetworkConnected(context)) {
            try {
                httpResponse = httpClient.execute(httpGet);
            } catch (SocketTimeoutException e) {
                String subFile = file + "\ngetHttpResponse SocketTimeoutException:" + e.getMessage();
            } catch (ClientProtocolException e) {
                String subFile = file + "\ngetHttpResponse ClientProtocolException:" + e.getMessage();
            } catch (IOException e) {
                String subFile = file + "\ngetHttpResponse IOException:" + e.getMessage();
            } catch (Exception e) {
                String subFile = file + "\ngetHttpResponse Exception:" + e.getMessage();
            }
        }
        return httpResponse;
    }

    /**
     * Status 200–399 with an entity is read as JSON text when flag_fetch is true and as bytes
     * otherwise; status 400 gives -104 and every other status, or a missing entity, gives -103.
     */
    private ApiResult parseResponse(HttpResponse httpResponse, String toUrl, boolean flag_fetch, boolean flag_json) {
        HttpEntity entity = httpResponse.getEntity();
        int statusCode = httpResponse.getStatusLine().getStatusCode();
        ApiResult result = null;
        if (statusCode >= 200 && statusCode < 400 && entity != null) {
            if (flag_fetch) {
                result = this.readJson(toUrl, httpResponse, flag_json);
            } else {
                result = this.readBytes(toUrl, httpResponse, flag_json);
            }
        } else {

            if (statusCode == 400) {
                result = ApiResult.ofError(new ApiError(-104, ""));
                String subFile = toUrl + "" + statusCode;
            } else {
                String subFile = toUrl + "" + statusCode;
                result = ApiResult.ofError(new ApiError(-103, ""));
            }
        }

        return result;
    }

    public String encodeUrl(String url) {
        String newUrl = "";
        if (StringUtils.isEmpty(url)) {
            return newUrl;
        } else {
            String partHead = "file/";
            int pos = url.indexOf(partHead);
            int paramPos = url.indexOf("?");
            if (paramPos == -1) {
                paramPos = url.length();
            }

            String part1 = url.substring(0, partHead.length() + pos);
            String part2 = url.substring(partHead.length() + pos, paramPos);
            String part3 = url.substring(paramPos, url.length());
            try {
                part2 = URLEncoder.encode(part2, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            newUrl = part1 + part2 + part3;
            newUrl = newUrl.replaceAll("\\+", "%20");

            return newUrl;
        }
    }

    /**
     * Unlike fetchSync the URL is not encoded and the body is read as JSON text; a missing
     * response returns null instead of an error result.
     */
    public final ApiResult fetchJson(String toUrl, HashMap<String, String> params, HashMap<String, String> headers) {
        HttpClient httpClient = this.createClient(toUrl, headers);
        String url = this.appendQuery(toUrl, params);
        HttpGet httpGet = new HttpGet(url);
        HttpResponse httpResponse = this.executeGet(url, httpClient, httpGet, true);
        ApiResult result = null;
        if (httpResponse != null) {
            result = this.parseResponse(httpResponse, url, true, true);
        }

        if (null != httpGet) {
            httpGet.abort();
        }

        if (null != httpClient) {
            httpClient.getConnectionManager().shutdown();
        }

        return result;
    }

    // hook run after every request; currently does nothing
    private void release() {
    }

    /**
     * Marks the request finished first, so a timeout runnable still pending sees it and does
     * nothing, then notifies onDone and dispatches by state: errors to onError, cancellations to
     * onCancelled, and successes by kind to onData or onText.
     */
    protected void handleResult(Message msg) {
        this.finished = true;
        if (this.progressListener != null) {
            this.progressListener.onDone();
        }

        if (this.listener != null) {
            ApiResult result = (ApiResult) msg.obj;
            if (result != null) {
                if (result.isError()) {
                    this.listener.onError(result.errorInfo);
                } else if (result.isCancelled()) {
                    this.listener.onCancelled(0);
                } else if (result.isSuccess()) {
                    if (result.isData()) {
                        this.listener.onData(null);
                    } else if (result.isText()) {
                        this.listener.onText(result.getPayload());
                    }
                }
            }
        }
    }


    /**
     * Holds one outcome as a state, a kind, an error and a payload; every mark method and
     * setResult overwrites all four fields, so no error or payload from an earlier state survives
     * a change.
     */
    public static class ApiResult {
        public static final int KIND_TEXT = 1;
        public static final int KIND_DATA = 2;
        /**
         * Equal to KIND_DATA, so results created without an explicit kind report isData() as true.
         */
        public static final int KIND_DEFAULT = 2;
        public static final int STATE_ERROR = 1;
        public static final int STATE_SUCCESS = 2;
        public static final int STATE_CANCELLED = 3;
        /**
         * A freshly constructed result with no mark call reports as an error with null errorInfo.
         */
        public int state = STATE_ERROR;
        public int kind = KIND_DEFAULT;
        public ApiError errorInfo;
        public Object payload;

        public ApiResult() {
        }

        public ApiResult(int kind, Object payload) {
            this.setResult(kind, payload);
        }

        public ApiResult(ApiError error) {
            this.markError(error);
        }

        public ApiResult(String text) {
            this.markText(text);
        }

        public static ApiResult ofError(ApiError error) {
            return new ApiResult(error);
        }

        public static ApiResult cancelled() {
            return (new ApiResult()).markCancelled();
        }

        public static ApiResult success() {
            return (new ApiResult()).markSuccess();
        }

        public static ApiResult ofText(String text) {
            return new ApiResult(text);
        }

        public ApiResult markCancelled() {
            this.state = STATE_CANCELLED;
            this.kind = KIND_DEFAULT;
            this.errorInfo = null;
            this.payload = null;
            return this;
        }

        public ApiResult markError(ApiError error) {
            this.state = STATE_ERROR;
            this.kind = KIND_DEFAULT;
            this.errorInfo = error;
            this.payload = null;
            return this;
        }

        /**
         * Marks success with the given kind and payload and clears any previous error.
         */
        public ApiResult setResult(int kind, Object payload) {
            this.state = STATE_SUCCESS;
            this.kind = kind;
            this.errorInfo = null;
            this.payload = payload;
            return this;
        }

        public ApiResult markText(String text) {
            return this.setResult(KIND_TEXT, text);
        }

        public ApiResult markSuccess() {
            this.state = STATE_SUCCESS;
            this.kind = KIND_DEFAULT;
            this.errorInfo = null;
            this.payload = null;
            return this;
        }

        public int getState() {
            return this.state;
        }

        public int getKind() {
            return this.kind;
        }

        public Object getPayload() {
            return this.payload;
        }

        public boolean isSuccess() {
            return this.state == STATE_SUCCESS;
        }

        public boolean isError() {
            return this.state == STATE_ERROR;
        }

        public boolean isCancelled() {
            return this.state == STATE_CANCELLED;
        }

        public boolean isText() {
            return this.kind == KIND_TEXT;
        }

        public boolean isData() {
            return this.kind == KIND_DATA;
        }
    }
}
