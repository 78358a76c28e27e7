// Stand-in for the private statistics client com.a.a.ApiClient: sendStat posts the app id, user id, task id,
// signature and timestamp as a form to the given URL and returns the reply body ("" when it fails).
package com.a.a;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class ApiClient {

    public String sendStat(Integer appId, Integer userId, Integer taskId, String signature, String timestamp, String url) {
        HttpURLConnection connection = null;
        try {
            String form = "appid=" + appId + "&uid=" + userId + "&taskid=" + taskId
                    + "&sign=" + URLEncoder.encode(signature, "UTF-8")
                    + "&timestamp=" + URLEncoder.encode(timestamp, "UTF-8");
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = connection.getOutputStream();
            out.write(form.getBytes("UTF-8"));
            out.close();
            InputStream in = connection.getResponseCode() >= 400 ? connection.getErrorStream() : connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            if (in != null) {
                byte[] buffer = new byte[4096];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    body.write(buffer, 0, read);
                }
                in.close();
            }
            return body.toString("UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
