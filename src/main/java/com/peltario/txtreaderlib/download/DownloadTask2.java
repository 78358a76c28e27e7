/*
 * Runs one download as a worker thread named after the task's URL, fetching that URL with Apache
 * HttpClient into a local file. run calls download up to three times, pausing half a second to a
 * second after each unsuccessful attempt, and then posts the task to the handler. buildRequest
 * must run before the response is handled, because it opens the file and sets startOffset;
 * download then seeks there, copies the body in 16 KiB chunks and updates the task's
 * downloadedSize. A finished file replaces whatever is at the task's basePath.
 */
package com.peltario.txtreaderlib.download;

import android.os.Handler;
import android.os.Message;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.Iterator;
import java.util.Map;

import javax.net.ssl.SSLHandshakeException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.NoHttpResponseException;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.protocol.HttpContext;

public class DownloadTask2 extends Thread {
    public static final String USER_AGENT = "Mozilla/5.0 " +
            "(Windows; U; Windows NT 5.1; zh-CN; rv:1.9.0.19) " +
            "Gecko/2010031422 (FoxPlus) Firefox/3.0.19 (.NET CLR 3.5.30729)";
    /**
     * File writes happen only in full 16384-byte chunks, plus one final write for any remainder.
     */
    public static final int BUFFER_SIZE = 1024 * 16;

    private DownloadTask info;
    private Handler handler;
    private BasicHttpParams params;

    private File localFile;
    private RandomAccessFile randomAccessFile;
    private long startOffset = 0;
    private long contentLength = 0;
    private boolean supportsRange = false;
    private InputStream inputStream;

    /**
     * No request is retried once it has been executed three times. A missing response is retried
     * and an SSL handshake failure is not; any other IOException is retried only for requests
     * without a body, which includes this GET.
     */
    private HttpRequestRetryHandler retryHandler = new HttpRequestRetryHandler() {
        @Override
        public boolean retryRequest(IOException exception, int executionCount,
                                    HttpContext context) {

            if (executionCount >= 3) {
                return false;
            } else if (exception instanceof NoHttpResponseException) {
                return true;
            } else if (exception instanceof SSLHandshakeException) {
                return false;
            }

            // "http.request" is the context attribute that holds the request being executed.
            HttpRequest request =
                    (HttpRequest) context.getAttribute("http.request");
            boolean idempotent = !(request instanceof HttpEntityEnclosingRequest);

            return idempotent ? true : false;
        }
    };

    public DownloadTask2(DownloadTask info, Handler handler, ThreadGroup group) {
        // DownloadManager2.isRunning finds a live worker by matching this thread name against the
        // task's URL.
        super(group, info.url);
        this.info = info;
        this.handler = handler;

        params = new BasicHttpParams();
        // 60 s to connect and 120 s of silence on a read before the socket times out.
        HttpConnectionParams.setConnectionTimeout(params, 60000);
        HttpConnectionParams.setSoTimeout(params, 2 * 60000);
    }

    @Override
    public void run() {
        // download also returns true when a pause stops the transfer, so a pause ends this loop
        // without further attempts.
        for (int i = 0; i < 3; i++) {
            boolean complete = this.download();
            if (complete) {
                break;
            }
            try {
                sleep((int) (500 + Math.random() * 500));
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        // Sent after every outcome, with what 0 and the task as obj; receivers must check the
        // task's state themselves.
        Message msg = this.handler.obtainMessage(0, this.info);
        this.handler.sendMessage(msg);
    }

    private final DefaultHttpClient createHttpClient() {
        DefaultHttpClient client = new DefaultHttpClient(params);
        client.setHttpRequestRetryHandler(retryHandler);
        return client;
    }

    private final HttpUriRequest buildRequest() throws FileNotFoundException {
        HttpGet get = new HttpGet(this.info.url);

        localFile = new File(this.info.getFilePath());
        // Opening with "rw" creates a missing file, so the exists check below holds whenever this
        // open succeeded.
        randomAccessFile = new RandomAccessFile(localFile, "rw");

        if (localFile.exists()) {
            // Resumes from the smaller of the recorded size and the real file length, e.g.
            // downloadedSize 50000 with a 32768-byte file gives "bytes=32768-".
            if (this.info.downloadedSize > localFile.length()) {
                startOffset = localFile.length();
            } else {
                startOffset = this.info.downloadedSize;
            }
            if (startOffset > 0) {
                get.addHeader("Range", "bytes=" + startOffset + "-");
            } else {
                startOffset = 0L;
            }
            // remark carries the ETag saved from an earlier response, so the server can answer
            // with the whole file if that entity has changed.
            if (this.info.remark != null && this.info.remark.length() > 0) {
                get.addHeader("If-Range", this.info.remark);
            }
        }

        if (this.info.extras != null && !this.info.extras.isEmpty()) {
            Iterator<Map.Entry<String, String>> iterator =
                    this.info.extras.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, String> entry = iterator.next();
                // addHeader appends, so an extra with the same name as Range or If-Range adds a
                // second header rather than replacing the first.
                get.addHeader(entry.getKey(), entry.getValue());
            }
        }

        return get;
    }

    private final boolean download() {
        DefaultHttpClient httpClient = null;
        boolean success = false;
        // Cleared on each attempt, so a retry starts without the previous attempt's code.
        this.info.errorCode = 0;
        try {
            httpClient = this.createHttpClient();
            HttpResponse response = httpClient.execute(this.buildRequest());
            if (response == null) {
                return success;
            }
            StatusLine status = response.getStatusLine();
            if (status == null) {
                return success;
            }
            int statusCode = status.getStatusCode();
            // Codes below 200 or from 400 up are recorded as the error code; 3xx responses pass
            // this check.
            if (statusCode >= 400 || statusCode < 200) {
                this.info.markError(statusCode);
                return success;
            }
            if (response.getFirstHeader("Accept-Ranges") != null) {
                supportsRange = response.getFirstHeader("Accept-Ranges")
                        .getValue().equalsIgnoreCase("bytes") ? true : false;
            }
            // Without a 206 the body is the full file, so writing
            // restarts at 0; stale bytes past the new end are not truncated.
            if (status.getStatusCode() != 206) {
                startOffset = 0L;
            }
            if (response.getFirstHeader("ETag") != null) {
                // Stored so that the next resume can send it as If-Range.
                this.info.remark = response.getFirstHeader("ETag").getValue();
            }

            randomAccessFile.seek(startOffset);
            // Realigns the counter with where writing starts, which is 0 unless the server
            // answered 206.
            this.info.downloadedSize = startOffset;


            HttpEntity entity = response.getEntity();
            if (entity == null) {
                return success;
            }
            this.contentLength = entity.getContentLength();
            // An unknown length stays -1; otherwise it becomes the full file size, e.g. 10000
            // remaining bytes from offset 32768 gives 42768.
            if (this.contentLength >= 0) {
                this.contentLength += startOffset;
            }
            this.info.markStarted(this.contentLength);

            inputStream = new BufferedInputStream(entity.getContent());

            byte[] buffer = new byte[BUFFER_SIZE];
            int read, offset = 0;
            while (true) {
                // Each read fills the buffer from offset onward, so partial reads add up to a full
                // chunk before anything is written.
                read = inputStream.read(buffer, offset, buffer.length - offset);
                if (read == -1) {
                    break;
                }
                // The pause is checked after each read, and that read's bytes are never written.
                // Bytes still held in the buffer are dropped without being counted, so
                // downloadedSize keeps matching what is on disk.
                if (this.info.isPaused()) {
                    // paused before completion: stop without finishing
                    if (this.info.downloadedSize < this.info.totalSize
                            || this.info.totalSize == -1) {
                        return true;
                    }
                    // Paused when everything counted already reaches totalSize: the loop falls
                    // through to markFinished with the buffered bytes dropped.
                    offset = 0;
                    break;
                } else {
                    if (read > 0) {
                        offset += read;
                        if (offset >= buffer.length) {
                            randomAccessFile.write(buffer);
                            this.info.downloadedSize += buffer.length;
                            offset = 0;
                        }
                    }
                }
            }
            // Writes the last partial chunk, e.g. a 40000-byte body leaves 7232 bytes here after
            // two full chunks.
            if (offset > 0) {
                randomAccessFile.write(buffer, 0, offset);
                this.info.downloadedSize += offset;
            }
            this.info.markFinished();
            success = true;
        } catch (Exception e) {
            // Any Exception or Error during an attempt is recorded as code 2 and returns false, so
            // run tries again.
            this.info.markError(2);
            e.printStackTrace();
        } catch (Error e) {
            this.info.markError(2);
            e.printStackTrace();
        } finally {
            try {
                if (this.randomAccessFile != null) {
                    // Closed after each attempt; the next attempt's buildRequest reopens the file.
                    this.randomAccessFile.close();
                }
                if (httpClient != null) {
                    httpClient.getConnectionManager().shutdown();
                }
                if (inputStream != null) {
                    this.inputStream.close();
                    this.inputStream = null;
                }
                // A finished download replaces any existing file at basePath by renaming the
                // downloaded file onto that path.
                if (this.info.isFinished()) {
                    File file = new File(this.info.basePath);
                    if (file.exists()) {
                        file.delete();
                    }
                    if (localFile != null) {
                        localFile.renameTo(file);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } catch (Error e) {
                e.printStackTrace();
            }
        }
        return success;
    }

}
