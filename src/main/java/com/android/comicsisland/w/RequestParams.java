/*
 * Collects the parameters of one request and turns them into either a query string or a POST body.
 * Text values go into urlParams and files into fileParams, both in insertion order. getParamString
 * url-encodes the text values for GET. getEntity picks a url-encoded form when there are no files,
 * and otherwise a MultipartEntity. That entity copies both maps and writes each text field as a
 * part first, then each file as a part streamed from disk. Because it rebuilds its bytes on every
 * write, the body can be sent again on a retry.
 */
package com.android.comicsisland.w;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.entity.AbstractHttpEntity;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicNameValuePair;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Parameters of a request sent by {@link HttpClient2}: text parameters go into the query
 * string (GET) or a url-encoded form (POST); when files are added the POST body is
 * multipart/form-data.
 */
public class RequestParams {
    private static final String ENCODING = "UTF-8";

    /**
     * Putting a key a second time replaces its value and keeps its original position.
     */
    protected final Map<String, String> urlParams = new LinkedHashMap<String, String>();
    protected final Map<String, File> fileParams = new LinkedHashMap<String, File>();

    public RequestParams() {
    }

    /** Adds a text parameter; a null key or value is ignored. */
    public void put(String key, String value) {
        if (key != null && value != null) {
            urlParams.put(key, value);
        }
    }

    /** Adds a file to upload under the given field name. */
    public void put(String key, File file) throws FileNotFoundException {
        // The file must exist when it is added, but it is read only when the body is written. A
        // null file throws with the message "null".
        if (file == null || !file.exists()) {
            throw new FileNotFoundException(file == null ? "null" : file.getPath());
        }
        // A null key is ignored, but only after the file has passed the existence check.
        if (key != null) {
            fileParams.put(key, file);
        }
    }

    /** Same as {@link #put(String, File)}. */
    public void putFile(String key, File file) throws FileNotFoundException {
        put(key, file);
    }

    public void remove(String key) {
        // One key is removed from both maps, so a name can never stay behind as a file once it is
        // removed as text.
        urlParams.remove(key);
        fileParams.remove(key);
    }

    public boolean hasFiles() {
        return !fileParams.isEmpty();
    }

    protected List<BasicNameValuePair> getParamsList() {
        List<BasicNameValuePair> list = new ArrayList<BasicNameValuePair>();
        for (Map.Entry<String, String> entry : urlParams.entrySet()) {
            list.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
        }
        return list;
    }

    /** The text parameters url-encoded, as in a query string (without the '?'). */
    protected String getParamString() {
        // Example: {page=2, q=a b} gives "page=2&q=a+b". No parameters give "".
        return URLEncodedUtils.format(getParamsList(), ENCODING);
    }

    /** The body of a POST: a url-encoded form, or multipart/form-data when files were added. */
    public HttpEntity getEntity() {
        if (fileParams.isEmpty()) {
            try {
                List<NameValuePair> pairs = new ArrayList<NameValuePair>(getParamsList());
                return new UrlEncodedFormEntity(pairs, ENCODING);
            } catch (UnsupportedEncodingException e) {
                // UTF-8 is a charset every Java runtime supports, so this branch turns a checked
                // exception into an unchecked one.
                throw new IllegalStateException(e);
            }
        }
        // Text parameters are not lost here: they become parts of the multipart body.
        return new MultipartEntity(urlParams, fileParams);
    }

    @Override
    public String toString() {
        // Files are shown by name only. Example: {id=7} plus file "photo" gives "id=7&photo=FILE".
        StringBuilder result = new StringBuilder(getParamString());
        for (Map.Entry<String, File> entry : fileParams.entrySet()) {
            if (result.length() > 0) {
                result.append("&");
            }
            result.append(entry.getKey()).append("=FILE");
        }
        return result.toString();
    }

    /** multipart/form-data body with text fields followed by file parts. */
    static class MultipartEntity extends AbstractHttpEntity {
        /**
         * "----" followed by 30 random characters from the 64-character set below. It is chosen
         * anew for each entity.
         */
        private final String boundary;
        private final Map<String, String> fields;
        private final Map<String, File> files;

        MultipartEntity(Map<String, String> fields, Map<String, File> files) {
            // Copies, so later changes to the RequestParams do not alter a body that has already
            // been built.
            this.fields = new LinkedHashMap<String, String>(fields);
            this.files = new LinkedHashMap<String, File>(files);
            StringBuilder sb = new StringBuilder("----");
            Random random = new Random();
            String chars = "-_1234567890abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
            for (int i = 0; i < 30; i++) {
                sb.append(chars.charAt(random.nextInt(chars.length())));
            }
            boundary = sb.toString();
            setContentType(new BasicHeader("Content-Type", "multipart/form-data; boundary=" + boundary));
        }

        /**
         * Each text part is a delimiter line, its Content-Disposition and Content-Type lines, a
         * blank line, the value and a CRLF.
         */
        private byte[] head() throws IOException {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            for (Map.Entry<String, String> entry : fields.entrySet()) {
                out.write(("--" + boundary + "\r\n").getBytes(ENCODING));
                out.write(("Content-Disposition: form-data; name=\"" + entry.getKey() + "\"\r\n").getBytes(ENCODING));
                out.write("Content-Type: text/plain; charset=UTF-8\r\n\r\n".getBytes(ENCODING));
                out.write(entry.getValue().getBytes(ENCODING));
                out.write("\r\n".getBytes(ENCODING));
            }
            return out.toByteArray();
        }

        /**
         * The filename sent is the file's last path segment, not its full path.
         */
        private byte[] fileHeader(String name, File file) throws IOException {
            return ("--" + boundary + "\r\n"
                    + "Content-Disposition: form-data; name=\"" + name + "\"; filename=\"" + file.getName() + "\"\r\n"
                    + "Content-Type: application/octet-stream\r\n"
                    + "Content-Transfer-Encoding: binary\r\n\r\n").getBytes(ENCODING);
        }

        /**
         * The closing delimiter has two trailing dashes.
         */
        private byte[] tail() throws IOException {
            return ("--" + boundary + "--\r\n").getBytes(ENCODING);
        }

        @Override
        public boolean isRepeatable() {
            return true;
        }

        @Override
        public long getContentLength() {
            // Must add up exactly to what writeTo emits: the head, then per file its header plus
            // its size plus 2 for the CRLF after the data, then the tail. -1 reports an unknown
            // length.
            try {
                long length = head().length + tail().length;
                for (Map.Entry<String, File> entry : files.entrySet()) {
                    length += fileHeader(entry.getKey(), entry.getValue()).length + entry.getValue().length() + 2;
                }
                return length;
            } catch (IOException e) {
                return -1;
            }
        }

        @Override
        public InputStream getContent() throws IOException {
            // Builds the whole body in memory, files included.
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            writeTo(out);
            return new java.io.ByteArrayInputStream(out.toByteArray());
        }

        @Override
        public void writeTo(OutputStream out) throws IOException {
            out.write(head());
            byte[] buffer = new byte[8192];
            for (Map.Entry<String, File> entry : files.entrySet()) {
                out.write(fileHeader(entry.getKey(), entry.getValue()));
                InputStream in = new FileInputStream(entry.getValue());
                try {
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                    }
                } finally {
                    // Closed in finally, so a failed write does not leave the file open.
                    in.close();
                }
                out.write("\r\n".getBytes(ENCODING));
            }
            out.write(tail());
            out.flush();
        }

        @Override
        public boolean isStreaming() {
            return false;
        }
    }
}
