/*
 * Downloads an APK and its icon into one directory on primary storage on a background thread, then
 * records the APK's name in preferences. startDownload creates the directory; if a file with the
 * APK name is already there, it only writes the preference entries. Otherwise, when the network is
 * available, a worker thread fetches the icon and streams the APK to disk. When the bytes read
 * reach the length the server reported, or the stream ends and no length was reported, the thread
 * posts a message to the handler, which processes the APK and writes the same two preference
 * entries.
 */
package com.android.comicsisland.apkdownload;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.android.comicsisland.preferences.PrefsUtils;
import com.android.comicsisland.utils.CommonUtils;
import com.android.comicsisland.utils.DownloadPathUtils;
import com.android.comicsisland.utils.FileCopyUtils;
import com.android.comicsisland.utils.ImageUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ApkDownloader {
    /**
     * Computed once when the class loads. The icon is always saved as icon.png in this directory,
     * so every download shares one icon file.
     */
    public static final String apkDir = DownloadPathUtils.getPrimaryStoragePath() + "/dowmloadapk";//APK下载目录

    private Context context;
    private String apkName;
    private String downloadUrl;
    private String iconUrl;

    public ApkDownloader(Context context, String apkName, String downloadUrl, String iconUrl){
        this.context = context;
        this.apkName = apkName;
        this.downloadUrl = downloadUrl;
        this.iconUrl = iconUrl;
    }

    /**
     * The only message id the handler acts on; any other what value falls through to default and
     * does nothing.
     */
    private final int successMessage = 1;

    /**
     * A Handler built without a Looper binds to the Looper of the thread that creates this object.
     * So the object must be built on a thread that has a Looper, and handleMessage runs there, not
     * on the download thread.
     */
    @SuppressLint("HandlerLeak") private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case successMessage:
                    //下载完成将APK保存到Prefs
                    FileCopyUtils.processApk(context, apkDir, apkName, apkDir + "/icon.png");
                    // The APK name itself is the key of a true flag, while apkdownloadname holds
                    // only the latest name, so a later download overwrites it.
                    PrefsUtils.saveValue(context, "com.android.comicsisland", apkName, true);
                    PrefsUtils.saveValue(context, "com.android.comicsisland", "apkdownloadname",apkName);
                    break;
                default:
                    break;
            }
        }
    };

    public void startDownload(){
        //创建APK下载目录
        File downloadDir = new File(apkDir);
        if (!downloadDir.exists()) {
            downloadDir.mkdirs();
        }

        final File apkFile = new File(apkDir, apkName);
        // An existing file counts as done with no size or content check, and no download or
        // processApk call is made.
        if (apkFile.exists()) {  // 检测文件是否存在
            PrefsUtils.saveValue(context, "com.android.comicsisland", apkName,true);
            PrefsUtils.saveValue(context, "com.android.comicsisland", "apkdownloadname",apkName);
        } else {
            // With no network the method returns silently and no message is ever sent.
            if (CommonUtils.isNetworkAvailable(context)) {
                new Thread(){
                    @Override
                    public void run() {
                        FileOutputStream fileout = null;
                        InputStream inputStream = null;

                        //下载icon
                        ImageUtils.downloadFile(iconUrl, apkDir + "/icon.png");

                        try {
                            // Opening the stream creates or empties the file before any network
                            // call, so the catch below has to delete it if the connection then
                            // fails.
                            fileout = new FileOutputStream(apkFile);

                            //创建网络连接
                            HttpURLConnection con = (HttpURLConnection) new URL(downloadUrl)
                                    .openConnection();
                            con.connect();
                            // Returns -1 when the server sends no length; that case is handled
                            // after the loop.
                            int contentLength = con.getContentLength();
                            inputStream = con.getInputStream();
                            byte buffer[] = new byte[1024];
                            int count = 0;
                            int length = -1;
                            while ((length = inputStream.read(buffer)) != -1) {
                                count += length;
                                fileout.write(buffer, 0, length);
                                // For example, with contentLength 2048, two full 1024-byte reads
                                // make count 2048, so success is sent once and the loop exits. If
                                // the stream ends before the count matches, no message is sent.
                                if (count == contentLength) {
                                    // 更新完毕
                                    handler.sendEmptyMessage(successMessage);
                                    break;
                                }
                            }
                            // With an unknown length of -1, count can never equal it, so success
                            // is sent only after the stream is used up.
                            if (contentLength < 0) {
                                // 更新完毕
                                handler.sendEmptyMessage(successMessage);
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                            // Removes the written bytes so that the exists check in startDownload
                            // does not treat them as a finished APK next time.
                            apkFile.delete();
                        } finally {
                            if (fileout != null) {
                                try {
                                    fileout.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                                // Nesting under the fileout check works because fileout is set
                                // before inputStream, so a non-null inputStream means fileout is
                                // non-null too.
                                if (inputStream != null) {
                                    try {
                                        inputStream.close();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    }
                }.start();
            }
        }
    }


}
