/*
 * Compares a server-supplied version with the installed version name and, when the server's is
 * higher, offers an update dialog. Its confirm button downloads the APK on a background thread
 * into external storage, checks that the file carries this app's package name and signatures, and
 * then hands it to AppUtils.installApk. Control runs from checkForUpdate to showUpdateDialog to
 * startDownload, which calls downloadApk and then hasSameSignature. The ProgressDialog made in
 * startDownload is passed into downloadApk, which moves it by bytes read.
 */
package com.android.comicsisland.utils;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.widget.Toast;

import com.android.comicsisland.bean.VersionInfoBean;
import com.comics.hotoon.oversea.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

/**
 * 应用更新工具类
 */
public class AppUpdateUtil {

    /**
     * Public, but it throws UnsupportedOperationException, so any new AppUpdateUtil(...) fails at
     * run time; only the static methods are usable.
     */
    public AppUpdateUtil(Context context)
    {
        /* cannot be instantiated */
        throw new UnsupportedOperationException("cannot be instantiated");
    }
      
    /* 更新 */
    public static boolean checkForUpdate(final Context context, final VersionInfoBean versionInfoBean, int updateCheckType) {
        // Becomes true only when the update dialog was shown; a parse failure leaves it false.
        boolean update = false;
        try {

            String currentVersion = AppUtils.getVersionName(context);
            String versionInfo = versionInfoBean.version;
            String[] current = currentVersion.split("\\.");
            String[] latest = versionInfo.split("\\.");
            // Missing parts count as 0, so "1.2" and "1.2.0" compare equal. Example: current "1.2"
            // against latest "1.10" gives 1 = 1, then 2 < 10, so an update is offered, because
            // parts are compared as numbers, not text.
            int size = Math.max(current.length, latest.length);
            for (int i=0; i<size; i++) {
                int first = i < current.length ? Integer.parseInt(current[i]) : 0;
                int second = i < latest.length ? Integer.parseInt(latest[i]) : 0;
                if (first > second) {
                    // Type 2 tells the user no update is needed, both here, where the installed
                    // version is newer, and at the last equal part; other types stay silent.
                    if (updateCheckType == 2) {
                        Toast.makeText(context, R.string.updata, Toast.LENGTH_SHORT).show();
                    }
                    break;
                } else if (first < second) {
                    update = true;
                    showUpdateDialog(context, versionInfoBean);
                    break;
                } else if (first == second && i == size-1 && updateCheckType == 2) {
                    Toast.makeText(context, R.string.updata, Toast.LENGTH_SHORT).show();
                }
            }
        } catch (Exception e) {
            // A non-numeric part such as "1.2-beta" makes parseInt throw; it is logged here and
            // false is returned.
            e.printStackTrace();
        }
        return update;
    }

    public static void showUpdateDialog(final Context context, final VersionInfoBean response) {
        StringBuilder stringBuilder = new StringBuilder();
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(context.getString(R.string.findnewversion));
        // The message has two lines: the new version, then the release notes.
        stringBuilder.append(context.getString(R.string.updatanewversion) + response.version + "\r\n");
        stringBuilder.append(context.getString(R.string.version_not) + response.releasenotes);
        builder.setMessage(stringBuilder);
        builder.setPositiveButton(context.getString(R.string.updata_new),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // startDownload returns at once because its work runs on its own thread,
                        // so this dialog closes while the download goes on.
                        startDownload(context, response);
                        dialog.dismiss();
                    }
                });
        builder.setNegativeButton(context.getString(R.string.cancle),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.create().show();
    }

    public static void startDownload(final Context context,final VersionInfoBean response) {
        final ProgressDialog progressDialog=new ProgressDialog(context);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setMessage(context.getString(R.string.downloading_apk));
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
        // Download and install run off the main thread; downloadApk updates the ProgressDialog
        // from this thread.
        new Thread() {
            @Override
            public void run() {
                try {
                    File apkFile = downloadApk(response.packageurl, progressDialog);
                    sleep(3000L);  //休眠3秒后安装目标软件
                    // The installer gets the file only if its package name and signatures match
                    // this app's; otherwise the file stays on disk and the dialog is just
                    // dismissed.
                    if (hasSameSignature(context, apkFile)) {
                        AppUtils.installApk(apkFile, context);
                    }
                    progressDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    private static boolean hasSameSignature(Context context, File apkFile) {
        if (apkFile == null) {
            return false;
        }
        try {
            PackageManager pm = context.getPackageManager();
            // getPackageArchiveInfo reads the downloaded file and returns null when it is not a
            // parsable APK, which the check below turns into false.
            PackageInfo archive = pm.getPackageArchiveInfo(apkFile.getAbsolutePath(), PackageManager.GET_SIGNATURES);
            PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            if (archive == null || archive.signatures == null || archive.signatures.length == 0
                    || installed.signatures == null) {
                return false;
            }
            // Arrays.equals compares the signature arrays element by element and in order, so both
            // the count and each signature must match.
            return context.getPackageName().equals(archive.packageName)
                    && Arrays.equals(archive.signatures, installed.signatures);
        } catch (Exception e) {
            return false;
        }
    }

    public static File downloadApk(String strUrl, ProgressDialog progressDialog) {
        File file;
        try {
            // Without mounted external storage nothing is fetched and null is returned.
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                URL url = new URL(strUrl);
                HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
                // getContentLength gives -1 when the server sends no length, leaving the bar
                // without a usable maximum.
                progressDialog.setMax(httpURLConnection.getContentLength());
                InputStream inputStream = httpURLConnection.getInputStream();
                // A fixed file name in the storage root, so each download overwrites the previous
                // one.
                file = new File(Environment.getExternalStorageDirectory(), "ComicsIsland.apk");
                FileOutputStream fileOutputStream = new FileOutputStream(file);
                BufferedInputStream bufferedInputStream = new BufferedInputStream(
                        inputStream);
                byte[] buffer = new byte[2048];
                int len = 0;
                long total = 0;
                while ((len = bufferedInputStream.read(buffer)) != -1) {
                    fileOutputStream.write(buffer, 0, len);
                    total += len;
                    // Progress is the running byte count, cast to int to match the maximum set
                    // from the content length.
                    progressDialog.setProgress((int) total);
                }
                fileOutputStream.close();
                bufferedInputStream.close();
                inputStream.close();
                httpURLConnection.disconnect();
            } else {
                file = null;
            }
        } catch (Exception e) {
            // Any network or file error ends in null, which hasSameSignature turns into no
            // install.
            file = null;
        }
        return file;
    }
}
