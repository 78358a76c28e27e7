/*
 * Downloads and stores comic and novel data for offline reading. Book and chapter metadata come
 * from ComicApi and are written as text files under the download path kept in preferences. Page
 * images are fetched over HTTP and written by saveStream, and chapter content is requested through
 * an encrypted POST. fetchChapterContent builds a URL and a JSON body and sends them through
 * requestWithFallback, which calls postText and, on failure, retries on failover domains from
 * DomainManager; the reply is then decrypted with CryptoUtil. Page downloads rewrite the host
 * through DomainManager and treat a file as saved only if BitmapFactory can decode it. All methods
 * are static and the class holds no fields of its own.
 */
package com.android.comicsisland.download;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.WindowManager;

import com.android.comicsisland.bean.SourceBean;
import com.android.comicsisland.common.CrashHandler;
import com.android.comicsisland.crypto.CryptoUtil;
import com.android.comicsisland.utils.AppUtils;
import com.android.comicsisland.utils.ChannelUtils;
import com.android.comicsisland.utils.DomainManager;
import com.android.comicsisland.utils.DownloadPathUtils;
import com.android.comicsisland.utils.JsonUtils2;
import com.android.comicsisland.utils.LogUtils2;
import com.android.comicsisland.utils.NetUtils;
import com.android.comicsisland.utils.UserStateUtil;
import com.android.comicsisland.utils.ApiUrls;
import com.android.comicsisland.preferences.DiskUtils;
import com.android.comicsisland.preferences.PrefsUtils;
import com.client.auth.ClientInfo;
import com.google.gson.reflect.TypeToken;
import com.peltario.advert.R;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class DownloadHelper {

    /**
     * Saves three text files: the big book's chapter list as <bigbook_id>s and its detail as
     * <bigbook_id>p under <path>/<bigbook_id>big, and the book detail as <book_id> under
     * <path>/<book_id>. The chapter list is skipped when bigbook_id is empty, but both detail
     * requests still run. Any exception is printed and ends the method, so files after the failing
     * step are not written.
     */
    public static void saveBookFiles(Context ctx,String bigbook_id, String book_id) {
        try {
            // With a saved path "/sd/comics" and bigbook_id "12", the folder is
            // "/sd/comics/12big".
            String bigbook_path = PrefsUtils.getString(ctx, "DownloadPath", "path", "") + "/" + bigbook_id + "big";
            String book_path = PrefsUtils.getString(ctx, "DownloadPath", "path", "") + "/" + book_id + "";
            String chapters_res = "";
            String bigbookdetial_res = "";
            String bookdetial_res = "";
            if (!NetUtils.isEmpty(bigbook_id)) {
                chapters_res = com.android.comicsisland.userfunction.ComicApi.getBigBookChapters(ctx,bigbook_id);
                NetUtils.saveText(bigbook_path, bigbook_id + "s", chapters_res);
            }
            bigbookdetial_res = com.android.comicsisland.userfunction.ComicApi.getBigBookDetail(ctx,bigbook_id);
            NetUtils.saveText(bigbook_path, bigbook_id + "p", bigbookdetial_res);
            bookdetial_res = com.android.comicsisland.userfunction.ComicApi.getBookDetail(ctx,book_id);
            NetUtils.saveText(book_path, book_id, bookdetial_res);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    /**
     * Saves the same big-book files as saveBookFiles, using book_id as the big-book id. It then
     * reads the comicssource list from the saved detail and saves each listed source's book detail
     * under <path>/<source book_id>, named by that id.
     */
    public static void saveBookSources(Context ctx,String book_id) {
        try {
            String bigbook_path = PrefsUtils.getString(ctx, "DownloadPath", "path", "") + "/" + book_id + "big";
            String chapters_res = "";
            String bigbookdetial_res = "";
            String bookdetial_res = "";
            if (!NetUtils.isEmpty(book_id)) {
                chapters_res = com.android.comicsisland.userfunction.ComicApi.getBigBookChapters(ctx,book_id);
                NetUtils.saveText(bigbook_path, book_id + "s", chapters_res);
            }
            bigbookdetial_res = com.android.comicsisland.userfunction.ComicApi.getBigBookDetail(ctx,book_id);
            NetUtils.saveText(bigbook_path, book_id + "p", bigbookdetial_res);
            String list = null;
            // Only a non-empty reply whose code field is "200" is parsed; its info object is then
            // read for the comicssource array.
            if(!NetUtils.isEmpty(bigbookdetial_res)&&"200".equals(NetUtils.getJsonField(bigbookdetial_res, "code"))){
                bigbookdetial_res = NetUtils.getJsonField(bigbookdetial_res, "info");
                list = NetUtils.getJsonField(bigbookdetial_res, "comicssource");
                // A length above 2 skips an empty array, since "[]" has length 2.
                if(list.length()>2){
                    Type listType = new TypeToken<ArrayList<SourceBean>>(){}.getType();
                    List<SourceBean> list1 = JsonUtils2.fromJson(list,listType);
                    if(list1!=null&&list1.size()>0){
                        for(int i =0;i<list1.size();i++){
                            // book_id and list are reused here: book_id becomes each source's id
                            // and list becomes that source's folder path.
                            book_id = list1.get(i).book_id;
                            bookdetial_res = com.android.comicsisland.userfunction.ComicApi.getBookDetail(ctx, book_id);
                            list = PrefsUtils.getString(ctx, "DownloadPath", "path", "") + "/" + book_id;
                            NetUtils.saveText(list, book_id, bookdetial_res);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Requests a chapter's content and returns it decrypted and wrapped by
     * CryptoUtil.buildSuccessJson. The url and body are built once and serve both the first
     * request and the single retry after code 902 or 901.
     */
    public static String fetchChapterContent(Context context, String bigBookId, String bookId,
                                            String partId, String buyCount, String buyType, String orderId, String token) {
        String url = buildApiUrl(context);
        String body = buildRequestBody(bigBookId, bookId, buyType, orderId, token);
        String response = requestWithFallback(context, url, body, bigBookId, bookId);

        // An empty response means every domain failed. It is passed straight to decryption, as are
        // codes other than 200, 901 and 902.
        if (!TextUtils.isEmpty(response)) {
            String code = JsonUtils2.getJsonString(response, "code");
            if ("200".equals(code)) {
                return CryptoUtil.buildSuccessJson(CryptoUtil.decryptResponse(response, context));
            }
            // Refresh the key or the token, then retry once
            if ("902".equals(code)) {
                CryptoUtil.fetchAesKey(context);
                response = requestWithFallback(context, url, body, bigBookId, bookId);
            } else if ("901".equals(code)) {
                CryptoUtil.fetchEncryptedToken(context);
                response = requestWithFallback(context, url, body, bigBookId, bookId);
            }
        }
        // The retry's reply is decrypted whatever its code, with no further retry.
        return CryptoUtil.buildSuccessJson(CryptoUtil.decryptResponse(response, context));
    }

    /**
     * Posts body to url and returns the reply text. On any throwable it asks DomainManager for a
     * failover base for the failing url and recurses with it, so retries go on until no failover
     * is returned. Only then is the failure logged with the last url tried and "" returned. A null
     * from postText, when no usable key exists, is returned as-is without failover.
     */
    private static String requestWithFallback(Context context, String url, String body, String bigBookId, String bookId) {
        try {
            return postText(context,url, body);
        } catch (Throwable e) {
            // Retry on a failover domain if one is available, otherwise log the failure
            String failoverBase = DomainManager.resolveUrlWithDefault(url);
            if (!TextUtils.isEmpty(failoverBase)) {
                return requestWithFallback(context,failoverBase, body, bigBookId, bookId);
            }
            String errorMsg = CrashHandler.buildDownloadErrorMessage(url, body, "", e.getMessage());
            CrashHandler.saveErrorLog(context, errorMsg, "2", url, bigBookId, null, bookId, null);
            return "";
        }
    }

    /**
     * Builds the read endpoint URL with the device token, which is fetched through CryptoUtil when
     * ClientInfo has none. It also adds apptype 6, the channel and the version name. Any throwable
     * leaves the result null.
     */
    public static String buildApiUrl(Context context) {
        String url = null;
        try {
            String token = ClientInfo.getDeviceToken(context);
            if (TextUtils.isEmpty(token)) {
                token = CryptoUtil.fetchEncryptedToken(context);
            }
            url = ApiUrls.API_BASE_URL + ApiUrls.COMICS_READ_PATH + "?token=" + token + "&apptype=6&channel=" + ChannelUtils.getChannel(context)
                    + "&appversion=" + AppUtils.getVersionName(context);
        } catch (Throwable ignored) {}
        return url;
    }

    /**
     * Builds the JSON request body: bookid carries bigBookId and partid carries bookId. The
     * purchase fields are added only when token and orderId are both non-empty; those two only
     * gate the fields and are not put in the body. Any throwable leaves the result null.
     */
    public static String buildRequestBody(String bigBookId, String bookId, String buyType,
                                          String orderId, String token) {
        String body = null;
        try {
            JSONObject params = new JSONObject();
            params.put("bookid", bigBookId);
            params.put("partid", bookId);
            if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(orderId)) {
                params.put("buytype", buyType);
                params.put("systemid", 1);
                // userid is the current uid only when that uid is non-empty and
                // UserStateUtil.isNewUser() is true; otherwise it is empty.
                params.put("userid", TextUtils.isEmpty(ApiUrls.CURRENT_USER.uid) ? "" : (UserStateUtil.isNewUser() ? ApiUrls.CURRENT_USER.uid : ""));
                params.put("readtype", "0");
            }
            body = params.toString();
        } catch (Throwable ignored) {}
        return body;
    }

    /**
     * Sends data encrypted with the key from ClientInfo.getAesKey, or with a freshly fetched one,
     * and returns the reply lines joined together. Returns null when the key is missing or shorter
     * than 16 characters. Errors are held until the writer and reader are closed and then
     * rethrown, which lets requestWithFallback switch domains.
     */
    private static String postText(Context context, String urlStr, String data) throws Throwable {
        String result = "";
        Throwable error = null;
        PrintWriter writer = null;
        BufferedReader reader = null;
        try {
            String cryptoKey = ClientInfo.getAesKey(context);
            if (TextUtils.isEmpty(cryptoKey)) {
                cryptoKey = CryptoUtil.fetchAesKey(context);
            }
            if (cryptoKey == null || cryptoKey.length() < 16) {
                return null;
            }
            URL url = new URL(urlStr);
            String host = url.getHost();
            // Connect through a mapped host while keeping the original Host header
            String resolvedHost = DomainManager.rewriteHost(host);
            HttpURLConnection conn;
            if (resolvedHost != null) {
                // replaceFirst treats host as a regular expression and swaps its first match in
                // the URL string for the mapped host.
                conn = (HttpURLConnection) new URL(urlStr.replaceFirst(host, resolvedHost)).openConnection();
                conn.setRequestProperty("Host", host);
            } else {
                conn = (HttpURLConnection) url.openConnection();
            }
            conn.setRequestProperty("accept", "*/*");
            conn.setRequestProperty("connection", "Keep-Alive");
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            conn.setRequestProperty("charset", "utf-8");
            conn.setUseCaches(false);
            conn.setDoOutput(true);
            conn.setDoInput(true);
            conn.setReadTimeout(20000);
            conn.setConnectTimeout(20000);
            writer = new PrintWriter(conn.getOutputStream());
            // The key string is split in two: the first 16 characters are the first argument and
            // the rest is the second. A 32-character key gives two 16-character parts.
            writer.print(CryptoUtil.encryptAndEncodeUrl(cryptoKey.substring(0, 16), cryptoKey.substring(16), data));
            writer.flush();
            InputStream is = conn.getInputStream();
            reader = new BufferedReader(new InputStreamReader(is));
            String line;
            // readLine drops line breaks, so a multi-line reply comes back as a single line.
            while ((line = reader.readLine()) != null) {
                result += line;
            }
        } catch (Throwable e) {
            error = e;
        } finally {
            try {
                if (writer != null) writer.close();
                if (reader != null) reader.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (error != null) throw error;
        return result;
    }

    /**
     * Returns the external download folder from DownloadPathUtils when the saved download path
     * lies under it, and otherwise the external storage root. Any exception gives "". For example,
     * a saved path "/a/b/c" with external folder "/a/b" returns "/a/b".
     */
    public static String getDownloadDir(Context ctx) {
        String externalPath = "";
        try {
            String currentPath = PrefsUtils.getString(ctx, "DownloadPath","path", "");
            String sdcardPath = Environment.getExternalStorageDirectory().getPath();
            externalPath = DownloadPathUtils.getExternalDownloadDir(ctx);
            if (!NetUtils.isEmpty(externalPath) && currentPath.startsWith(externalPath)) {
                return externalPath;
            }
            externalPath = sdcardPath;
        } catch (Exception e) {
            e.printStackTrace();
            externalPath = "";
        }
        return externalPath;
    }
    /**
     * Fetches urlStr with a GET and returns the body decoded as UTF-8. It returns null for any
     * status other than 200 and on any exception. Only a connect timeout is set.
     */
    public static String fetchText(Context context, String urlStr) {
        String result = null;
        HttpURLConnection conn = null;
        try {
            URL url = new URL(urlStr);
            Log.i("test", "url = "
                    + url);
            conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(10 * 1000);
            conn.connect();
            if (conn.getResponseCode() == 200) {
                InputStream is = conn.getInputStream();
                byte[] data = readBytes(is);
                result = new String(data, "UTF-8");
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return result;
    }



    public static boolean downloadComicPage(final Context context, String bigbook_id, String book_id, String downloadPageno, String imgurl, String refer, String downloaddir) {
        // A single retry with the same arguments. Because saveStream deletes an undecodable file
        // it finds and writes it again, the second pass can replace a bad first write.
        boolean success = tryDownloadComicPage(context, bigbook_id, book_id, downloadPageno, imgurl, refer, downloaddir);
        if (!success) {
            success = tryDownloadComicPage(context, bigbook_id, book_id, downloadPageno, imgurl, refer, downloaddir);
        }
        return success;
    }

    /**
     * Downloads one comic page image into <downloaddir>/<bigbook_id>/<book_id>/ and returns true
     * only when the saved file decodes as an image. The URL is first resolved through
     * DomainManager, and imgurl is used when that gives an empty result. Non-200 replies and
     * exceptions are logged through CrashHandler and return false.
     */
    public static boolean tryDownloadComicPage(final Context context, String bigbook_id, String book_id, String downloadPageno, String imgurl, String refer, String downloaddir) {
        HttpURLConnection conn = null;
        String finalUrl = "";
        try {
            finalUrl = DomainManager.resolveUrlString(imgurl, true);
            if (TextUtils.isEmpty(finalUrl)) finalUrl = imgurl;
            URL url1 = new URL(finalUrl);
            String originalHost = url1.getHost();
            String altHost = DomainManager.rewriteHost(originalHost);
            URL url2;
            if (altHost != null) {
                String altUrl = finalUrl.replace("http://" + originalHost, "http://" + altHost);
                url2 = new URL(altUrl);
                conn = (HttpURLConnection) url2.openConnection();
            } else {
                conn = (HttpURLConnection) url1.openConnection();
            }
            conn.setRequestProperty("Host", originalHost);
            conn.setConnectTimeout(10 * 1000);
            if (!TextUtils.isEmpty(refer)) {
                conn.setRequestProperty("Referer", refer);
            }
            conn.setRequestMethod("GET");
            conn.setDoInput(true);
            conn.connect();
            int respCode = conn.getResponseCode();

            if (respCode == 200) {
                LogUtils2.debug("test","pageTask执行成功,pageno："+downloadPageno);
                InputStream is = conn.getInputStream();
                String tempName = finalUrl.contains("?")?finalUrl.substring(finalUrl.lastIndexOf("/", finalUrl.indexOf("?")), finalUrl.indexOf("?")):finalUrl.substring(finalUrl.lastIndexOf("/"));
                boolean writeSuccess = saveStream(is, tempName, bigbook_id + "/" + book_id + "/", downloaddir);

                // saveStream returns false both for a failed write and for a written file that
                // failed decoding, so a low free-space check is the only thing
                // that separates a full disk from a bad image.
                if (writeSuccess) {
                    LogUtils2.debug("Download","pageTask写入执行成功,pageno："+downloadPageno);
                    return true;
                } else {
                    LogUtils2.debug("Download","pageTask写入执行失败,pageno："+downloadPageno);
                    // Low free space: stop the downloads and warn the user
                    if (DiskUtils.getFreeSpace(getDownloadDir(context)) < 5L) {
                        // Two commands go to DownloadService in this package: type 3 with this
                        // page's MID and CID, then type 12 with no ids.
                        Intent intent_stop2 = new Intent("com.android.comicsisland.download.DownloadService");
                        intent_stop2.setPackage(context.getPackageName());
                        intent_stop2.putExtra("type", 3);
                        intent_stop2.putExtra("MID",bigbook_id);
                        intent_stop2.putExtra("CID",book_id);
                        context.startService(intent_stop2);
                        Intent intent_stop = new Intent("com.android.comicsisland.download.DownloadService");
                        intent_stop.setPackage(context.getPackageName());
                        intent_stop.putExtra("type", 12);
                        context.startService(intent_stop);
                        // Looper.prepare throws if this thread already has a looper, so this
                        // branch can run at most once per worker thread; Looper.loop then blocks
                        // the thread until the dialog is dismissed and quits the looper.
                        Looper.prepare();
                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        builder.setTitle(context.getString(R.string.app_name));
                        builder.setMessage(context.getString(com.comics.hotoon.oversea.R.string.down_nomermoty));
                        builder.setPositiveButton(context.getString(com.comics.hotoon.oversea.R.string.bookrack_sure), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        });
                        AlertDialog ad = builder.create();
                        ad.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            public void onDismiss(DialogInterface dialog) {
                                Looper.myLooper().quit();
                            }
                        });
                        // The system-alert window type gives the dialog a window that does not
                        // depend on an activity.
                        ad.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);

                        ad.show();
                        Looper.loop();

                    }
                }
            } else {
                CrashHandler.saveErrorLog(context,"download image error code=" + respCode, "2", finalUrl, bigbook_id, null, book_id, downloadPageno);
                LogUtils2.debug("test", "pageTask执行失败,pageno：" + downloadPageno);
            }
        } catch (Throwable e) {
            e.printStackTrace();
            CrashHandler.saveErrorLog(context, "download image error" + e.toString(), "2", finalUrl, bigbook_id, null, book_id, downloadPageno);

        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }

        return false;
    }

    /**
     * Downloads one novel page into <downloaddir>/novel/<bigbook_id>/<book_id>/<downloadPageno>/,
     * with one folder per page. Unlike the comic path it makes a single attempt and uses the URL
     * as given, with no host rewrite or Referer. On low space it shows the warning dialog without
     * sending stop commands. Exceptions return false.
     */
    public static boolean downloadNovelPage(Context context, String bigbook_id, String book_id, String downloadPageno, String url, String downloaddir) {
        HttpURLConnection conn = null;
        try {
            URL u = new URL(url);
            conn = (HttpURLConnection) u.openConnection();
            conn.setConnectTimeout(10 * 1000);
            conn.setRequestMethod("GET");
            conn.setDoInput(true);
            conn.connect();
            int respCode = conn.getResponseCode();
            if (respCode == 200) {
                InputStream is = conn.getInputStream();
                // The file name is derived as in the comic path, so it keeps its leading slash,
                // for example "/p1.txt".
                String tempName = url.indexOf("?") != -1 ? url.substring(url.lastIndexOf("/", url.indexOf("?")), url.indexOf("?")) : url.substring(url.lastIndexOf("/"));
                boolean writeSuccess = saveStream(is, tempName, "novel/" + bigbook_id + "/" + book_id + "/" + downloadPageno + "/", downloaddir);
                if (writeSuccess) {
                    LogUtils2.debug("test", "pageTask写入执行成功,pageno：" + downloadPageno);
                    return true;
                } else {
                    LogUtils2.debug("test", "pageTask写入执行失败,pageno：" + downloadPageno);
                    if (DiskUtils.getFreeSpace(getDownloadDir(context)) < 5L) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        builder.setTitle(context.getString(R.string.app_name));
                        builder.setMessage(context.getString(com.comics.hotoon.oversea.R.string.down_nomermoty));
                        builder.setPositiveButton(context.getString(com.comics.hotoon.oversea.R.string.bookrack_sure), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        });
                        AlertDialog ad = builder.create();
                        ad.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
                        ad.show();
                        Looper.loop();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return false;
    }
    /**
     * Writes is to <baseDir>/<subDir>/<fileName>, creating folders as needed, and returns whether
     * the resulting file decodes as an image. A throwable during the write is printed and returns
     * false.
     */
    public static boolean saveStream(InputStream is, String fileName, String subDir, String baseDir) throws Exception {
        boolean saveSuccess = false;
        OutputStream outputStream = null;

        String dirPath = baseDir + "/" + subDir;
        File dir = new File(dirPath);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File targetFile = new File(dir,fileName);
        // An existing file is never overwritten. If it decodes it counts as saved without reading
        // the stream; if not, it is deleted and written fresh from the stream.
        if(targetFile.exists()){
            if (isValidImage(targetFile)) {
                saveSuccess = true;
            }else{
                targetFile.delete();
            }
        }
        // Reached both when no file existed and after an invalid file was deleted above.
        if (!targetFile.exists()) {
            try {
                targetFile.createNewFile();
                outputStream = new FileOutputStream(targetFile);
                // Copies in 1024-byte chunks until read returns -1, and each time writes only the
                // number of bytes read.
                byte[] buffer = new byte[1024];
                int ch = 0;
                while ((ch = is.read(buffer, 0, buffer.length)) != -1) {
                    outputStream.write(buffer, 0, ch);
                }
                outputStream.flush();
                outputStream.close();
                is.close();
                // The written file is checked by decoding. A complete download of non-image data
                // therefore still returns false, and it stays on disk until the next call for the
                // same name deletes it.
                return isValidImage(targetFile);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        return saveSuccess;
    }
    /**
     * Returns true when BitmapFactory decodes the whole file into a bitmap, which is recycled at
     * once. A null file, a failed decode or any throwable, including running out of memory,
     * returns false.
     */
    public static boolean isValidImage(File file) {
        FileInputStream fis = null;
        try {
            if (file != null) {
                fis = new FileInputStream(file);
                BitmapFactory.Options opts = null;
                Bitmap bitmap = BitmapFactory.decodeStream(fis, null, opts);
                if (bitmap != null) {
                    bitmap.recycle();
                    return true;
                }
            }
        } catch (Throwable e) {
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {

                }
            }
        }
        return false;
    }
    /**
     * Reads the stream to its end into memory in 1024-byte chunks and then closes it. The whole
     * body is held at once, so its size is limited only by available memory.
     */
    public static byte[] readBytes(InputStream is) throws Exception {
        byte[] buffer = new byte[1024];
        ByteArrayOutputStream bytestream = new ByteArrayOutputStream();
        int ch;
        while ((ch = is.read(buffer)) != -1) {
            bytestream.write(buffer, 0, ch);
        }
        byte data[] = bytestream.toByteArray();
        is.close();
        bytestream.close();
        return data;
    }

}
