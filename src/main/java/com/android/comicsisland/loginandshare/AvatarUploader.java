/*
 * Fetches an image from a URL, saves it as a JPEG at AVATAR_PATH, uploads that file for the
 * current user, and on a success reply records and reports the returned small-picture URL. The
 * steps run in the chain downloadAvatar, saveAvatarFile, uploadAvatarFile, submitUpload and
 * notifyAvatarChanged, and each step after the download starts from inside the previous step or
 * its callback. ApiConstants.CURRENT_USER is shared state: its uid is read to build the request,
 * and its profileimageurl is overwritten on success.
 */
package com.android.comicsisland.loginandshare;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.OkHttpClient;

import com.android.comicsisland.w.HttpClient2;
import com.android.comicsisland.w.RequestParams;
import com.android.comicsisland.w.ResponseCallback;
import com.android.comicsisland.w.ResponseHandler;
import com.android.comicsisland.utils.ApiConstants;
import com.android.comicsisland.utils.CommonUtils;
import com.android.comicsisland.utils.DownloadPathUtils;
import com.android.comicsisland.utils.JsonUtils2;
import com.android.comicsisland.utils.RequestApi;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class AvatarUploader {

    public static final String TYPE_FIRST = "8";
    public static final String TYPE_SECOND = "9";
    /**
     * The path is computed once, when the class is initialised, from the primary storage path.
     */
    public static final String AVATAR_PATH = DownloadPathUtils.getPrimaryStoragePath() + "/manhuadao/head_img.jpg";

    private Activity activity;
    private String tag;
    private ShareCallback listener;

    public void downloadAvatar(String url) {
        OkHttpClient mHttpUtils = new OkHttpClient();
        try {
            Request request = new Request.Builder()
                    .get()
                    .url(url)
                    .build();
            // enqueue returns at once, and the callbacks run on OkHttp's background thread, so
            // saving and uploading happen off the main thread.
            mHttpUtils.newCall(request).enqueue(new okhttp3.Callback() {
                @Override
                public void onFailure(okhttp3.Call call, IOException e) {
                    e.printStackTrace();
                }

                @Override
                public void onResponse(okhttp3.Call call, Response response) throws IOException {
                    try {
                        // The body is decoded whatever the HTTP status. If decoding yields null,
                        // saveAvatarFile throws, the exception is printed here, and nothing is
                        // uploaded.
                        byte[] inputstream = response.body().bytes();
                        Bitmap bitmap = BitmapFactory.decodeByteArray(inputstream, 0, inputstream.length);
                        saveAvatarFile(bitmap);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void saveAvatarFile(Bitmap bitmap) {
        File file = new File(AVATAR_PATH);
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            // The image is re-encoded as a JPEG at quality 100, overwriting any earlier file at
            // AVATAR_PATH.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
            // The upload starts only after the stream is flushed and closed, so the file on disk
            // is complete. A write error skips the upload.
            uploadAvatarFile(AVATAR_PATH);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void uploadAvatarFile(String path) {
        // The request key is a hash of the salt followed by the user id, so CURRENT_USER must be
        // set before this runs.
        String key = CommonUtils.hashBytes((ApiConstants.SALT_VALUE + ApiConstants.CURRENT_USER.uid).getBytes());
        RequestParams mParams = new RequestParams();
        try {
            File file = new File(path);
            // files over 1 MB are re-saved next to the original before upload
            if (file.length() > 1024 * 1024) {
                Bitmap bitmap = CommonUtils.loadBitmap(path);
                int lastIndex = path.lastIndexOf(".");
                String newPath = CommonUtils.insertString(path, "_", lastIndex);
                CommonUtils.saveBitmap(bitmap, newPath);
                file = new File(newPath);
            }
            mParams.put("key", key);
            mParams.put("userid", ApiConstants.CURRENT_USER.uid);
            mParams.put("avatar", file);
        } catch (Exception e) {
            e.printStackTrace();
        }
        submitUpload(ApiConstants.ADD_PIC_URL, mParams, path);
    }

    public void submitUpload(String url, RequestParams params, final String path) {
        HttpClient2 httpUtils2 = new HttpClient2();
        // The timeout is set to 30000.
        httpUtils2.setTimeout(30000);
        httpUtils2.post(activity, url, params, new ResponseHandler() {
            @Override
            public void onSuccess(int statusCode, String response) {
                try {
                    // Success needs both HTTP status 200 and a JSON "code" of the string "200".
                    // "info" is itself read as JSON to get "smallpicture".
                    if (statusCode == 200) {
                        String code = JsonUtils2.getString(response, "code");
                        if ("200".equals(code)) {
                            String info = JsonUtils2.getString(response, "info");
                            String smallpicture = JsonUtils2.getString(info, "smallpicture");
                            // The shared user record is updated before the server is told, whether
                            // or not that later call succeeds.
                            ApiConstants.CURRENT_USER.profileimageurl = smallpicture;
                            notifyAvatarChanged(smallpicture);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {

            }
        });
    }

    private void notifyAvatarChanged(String picpath) {
        // With no network, the update call is skipped, but the local profileimageurl has already
        // changed.
        if (CommonUtils.isNetworkAvailable(activity)) {
            RequestApi.updateAvatar(activity, tag, ApiConstants.CURRENT_USER.uid, picpath, new ResponseCallback() {
                @Override
                public void onResponseSuc(String result) {
                    Log.e("", "");
                }

                @Override
                public void onResponseFail(Throwable error, String responseDetail) {
                    Log.e("", "");
                }
            });
        }
    }
}
