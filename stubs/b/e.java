// Stand-in for the minified OkHttp Call (b.e): a(callback) runs the request on a background thread with
// HttpURLConnection and answers the callback there.
package b;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class e {

    private final ab request;

    e(ab request) {
        this.request = request;
    }

    public void a(final f callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                ad response;
                try {
                    response = execute();
                } catch (IOException ex) {
                    callback.onFailure(e.this, ex);
                    return;
                }
                try {
                    callback.onResponse(e.this, response);
                } catch (IOException ex) {
                    callback.onFailure(e.this, ex);
                }
            }
        }).start();
    }

    private ad execute() throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(request.url).openConnection();
        try {
            connection.setRequestMethod(request.method);
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            int code = connection.getResponseCode();
            InputStream in = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            if (in != null) {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
                in.close();
            }
            return new ad(code, new ae(out.toByteArray()));
        } finally {
            connection.disconnect();
        }
    }
}
