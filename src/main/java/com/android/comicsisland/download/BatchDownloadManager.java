/*
 * Queues and runs page downloads for novels stored in the NOVEL_INFO table, each keyed by MID, CID
 * and PID. downloadWithNetworkCheck and startDownloads store rows and pass each key to
 * addDownloadTask, where a registry of in-flight keys drops duplicates and a single-thread
 * executor runs DownloadTask jobs one at a time. Each task fetches the page JSON, saves its
 * images, rewrites image URLs to local paths, writes the text and updates STATES, reporting to the
 * one DownloadListener. The running task's key and the cancelled flag are shared fields that
 * removeDownloads uses to stop it.
 */
package com.android.comicsisland.download;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.WindowManager;

import com.android.comicsisland.bean.NovelContentBean;
import com.android.comicsisland.config.AppConstants;
import com.android.comicsisland.preferences.PrefsUtils;
import com.android.comicsisland.db.DatabaseOperator;
import com.android.comicsisland.listener.DownloadListener;
import com.android.comicsisland.utils.CommonUtils;
import com.android.comicsisland.utils.LogUtils2;
import com.android.comicsisland.utils.NetworkUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.peltario.advert.R;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BatchDownloadManager {
    private static BatchDownloadManager instance = null;
    public Context context;
    public DatabaseOperator database;
    /**
     * Checked before each image in the running task; a task that sees it true resets it to false
     * and returns, so one set stops at most one task.
     */
    private boolean cancelled = false;
    public DownloadListener listener = null;
    /**
     * Key of the task most recently started on the executor; written by the worker thread and read
     * by removeDownloads.
     */
    public String currentMid, currentCid, currentPid;
    private ExecutorService executor;
    /**
     * Holds the concatenated MID+CID+PID of each queued or running task; DownloadTask removes its
     * entry in its finally block.
     */
    private UrlRecordSet urlRegistry;
    public static final String EMPTY_VALUE = "";
    /**
     * Rows whose STATES equals this value are the ones DownloadTask downloads and
     * startAllDownloads requeues.
     */
    public static final String STATE_COMPLETE = "1";
    /**
     * Written to STATES when the fetch, parse or file write fails.
     */
    public static final String STATE_FAILED = "6";

    private BatchDownloadManager(Context context) {
        this.executor = Executors.newSingleThreadExecutor();
        this.urlRegistry = new UrlRecordSet();
        this.context = context;
        database = DatabaseOperator.getInstance(context);
        database.open();
    }

    /**
     * Creates the instance on the first call; later calls return it whatever context they pass.
     */
    public static BatchDownloadManager getInstance(Context context) {
        if (instance == null) {
            synchronized (DownloadManager2.class) {
                instance = new BatchDownloadManager(context);
            }
        }
        return instance;
    }

    /**
     * The argument must be a DownloadListener or the cast throws ClassCastException; setting a new
     * one replaces the old.
     */
    public void setListener(Object callback) {
        listener = (DownloadListener) callback;
    }

    public void removeListener(Object callback) {
        // Clears the listener whatever object is passed.
        listener = null;
    }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }

    /**
     * With a connection, downloads start at once only when AppConstants.networkType is
     * "notavailable" or "wifi". Any other type shows a non-cancelable dialog where continuing
     * starts the downloads and declining only stores the rows through insertNovelInfos without
     * queueing them. With no connection the rows are stored and queued as well.
     */
    public void downloadWithNetworkCheck(final List<ContentValues> list, Context ctx) {
        if (NetworkUtils.isNetworkAvailable(ctx)) {
            if (AppConstants.networkType.equals("notavailable")) {
                startDownloads(list);
            } else if (AppConstants.networkType.equals("wifi")) {
                startDownloads(list);
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
                builder.setTitle(ctx.getString(R.string.app_name));
                builder.setMessage(ctx.getString(com.comics.hotoon.oversea.R.string.down_notinwifi));
                builder.setCancelable(false);
                builder.setPositiveButton(ctx.getString(com.comics.hotoon.oversea.R.string.continue_go), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        startDownloads(list);
                        dialog.cancel();
                    }
                });
                builder.setNegativeButton(ctx.getString(com.comics.hotoon.oversea.R.string.continue_not), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        database.insertNovelInfos(list);
                    }
                });
                AlertDialog alertDialog = builder.create();
                // The system-alert window type lets the dialog show even when ctx is not an
                // activity.
                alertDialog.getWindow().setType(
                        WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
                alertDialog.show();
            }
        } else {
            startDownloads(list);
        }
    }

    public void startDownloads(List<ContentValues> list) {
        database.open();
        // Tasks are queued only when upsertNovelInfos reports success; a failed upsert queues
        // nothing.
        if (database.upsertNovelInfos(list))
            for (int i = 0; i < list.size(); i++) {
                String mId = list.get(i).getAsString("MID");
                String cId = list.get(i).getAsString("CID");
                String pId = list.get(i).getAsString("PID");
                addDownloadTask(mId, cId, pId);
            }
    }

    public void addDownloadTask(String mId,String cId ,String pId) {
        DownloadTask task = new DownloadTask(mId, cId, pId);
        // The same key queued twice runs once; a duplicate's DownloadTask is built and then
        // dropped.
        if (urlRegistry.contains( mId+cId+pId, "url") != true) {
            LogUtils2.debug("SingleUrl", "不存在该任务，添加");
            urlRegistry.add( mId+cId+pId, "url");
            executor.execute(task);
        }else{
            LogUtils2.debug("SingleUrl", "已存在该任务");
        }
    }

    /**
     * Deletes the novel's rows at once and its whole folder under the DownloadPath preference on a
     * background thread.
     */
    public void deleteNovel(String mid) {
        database.delete("NOVEL_INFO",
                "MID = " + mid, null);
        String path = PrefsUtils.getString(context,
                "DownloadPath", "path", "");
        final File dir = new File(path + "/novel/" + mid + "/");
        new Thread(new Runnable() {
            public void run() {
                try {
                    PrefsUtils.deleteFile(dir);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Requeues every row still in STATE_COMPLETE, for example after stopAll; addDownloadTask skips
     * keys already queued.
     */
    public void startAllDownloads() {
        database.open();
        Cursor cursor = database.rawQuery("select * from NOVEL_INFO where STATES = ?", new String[]{STATE_COMPLETE});
        while (cursor.moveToNext()) {
            addDownloadTask(cursor.getString(cursor.getColumnIndex("MID")), cursor.getString(cursor.getColumnIndex("CID")), cursor.getString(cursor.getColumnIndex("PID")));
        }
        cursor.close();
    }

    /**
     * shutdownNow tries to interrupt the running task and drops the queued ones; clearing the
     * registry and creating a new executor lets later addDownloadTask calls run. Row states are
     * untouched, so startAllDownloads can requeue them.
     */
    public void stopAll() {
        try {
            if (!executor.isShutdown()) {
                executor.shutdownNow();
                urlRegistry.clear();
                executor = Executors.newSingleThreadExecutor();
            }
            System.gc();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets one row's STATES and reports status 1 with progress 0; exceptions are printed rather
     * than thrown so the worker thread keeps going.
     */
    private void updateTaskState(String mid, String cid, String pid, String state) {
        try {
            ContentValues cv = new ContentValues();
            cv.put("STATES", state);
            database.update("NOVEL_INFO",
                    cv,
                    "MID = " + mid
                            + " and CID = " + cid + " and PID = " + pid, null);
            if (listener != null) {
                listener.onStateChanged(1, mid, cid,
                        pid, 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes one page row and its folder path/novel/mid/cid/pid on a background thread.
     */
    public void deleteChapter(String mid,String cid,String pid) {
        database.delete("NOVEL_INFO",
                "MID = " + mid + " and CID = " + cid + " and PID = " + pid, null);
        String path = PrefsUtils
                .getString(context, "DownloadPath",
                        "path", "");
        final File dir = new File(path + "/novel/"
                + mid + "/" + cid
                + "/" + pid + "/");
        new Thread(new Runnable() {
            public void run() {
                try {
                    PrefsUtils.deleteFile(dir);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }).start();
    }

    /**
     * If any listed row matches the key of the task last started, sets cancelled so that task
     * stops before its next image; the rows go at once and their folders on a background thread.
     */
    public void removeDownloads(final List<ContentValues> list)  {
     for(int i =0; i<list.size();i++){
         if(!TextUtils.isEmpty(currentMid)&&!TextUtils.isEmpty(currentCid)&&!TextUtils.isEmpty(currentPid)){
             if(currentMid.equals(list.get(i).getAsString("MID"))&&currentCid.equals(list.get(i).getAsString("CID"))&&currentPid.equals(list.get(i).getAsString("PID"))){
              cancelled = true;
             }
         }
     }
        database.deleteNovels(list);
       new Thread(new Runnable() {
            public void run() {
                try {
                    for(int i=0;i<list.size();i++){
                    String path = PrefsUtils.getString(context,
                            "DownloadPath", "path", "");
                    final File dir = new File(path + "/novel/" + list.get(i).getAsString("MID") + "/" + list.get(i).getAsString("CID")+"/"+list.get(i).getAsString("PID"));
                    PrefsUtils.deleteFile(dir);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Downloads one page: reads its row and only when STATES is STATE_COMPLETE fetches the JSON
     * from SOURCEPARTURL, saves each image and writes the rewritten JSON to disk.
     */
    class DownloadTask implements Runnable {
        private String novelId = null;
        private String chapterId = null;
        private String pageId = null;

        DownloadTask(String novelId, String chapterId, String pageId) {
            this.novelId = novelId;
            this.chapterId = chapterId;
            this.pageId = pageId;
        }

        public void run() {
            Cursor cursor = null;
            try {
                // Publishing the key lets removeDownloads recognise and cancel this task.
                currentMid = novelId;
                currentCid = chapterId;
                currentPid = pageId;
                database.open();
                cursor = database.rawQuery(
                        "select * from NOVEL_INFO where MID = " + novelId
                                + " and CID = " + chapterId + " and PID = " + pageId, null);
                cursor.moveToFirst();
                // A row deleted after queueing ends the task quietly; finally still releases its
                // key.
                if (cursor.getCount() <= 0) {
                    return;
                }
                String locationState = cursor.getString(cursor.getColumnIndex("STATES"));
                if(locationState.equals(STATE_COMPLETE)){
                    String sourceparturl = cursor.getString(cursor.getColumnIndex("SOURCEPARTURL"));
                    String str = DownloadHelper.fetchText(context, sourceparturl);
                    // A null or one-character response skips to the else branch, which marks the
                    // row failed.
                    if(str!=null&&str.length()>1){
                        // Listener calls come from the executor thread, not the UI thread;
                        // progress 30 means the text is fetched and 70 that the images are done.
                        if (listener != null) {
                            listener.onStateChanged(2, novelId, chapterId,
                                    pageId, 30);
                        }

                        ArrayList<NovelContentBean> chapters = new ArrayList<NovelContentBean>();
                        Type listType = new TypeToken<ArrayList<NovelContentBean>>() {
                        }.getType();
                        // The JSON is parsed only to find image URLs; str itself is the text that
                        // gets edited and saved.
                        chapters =  new Gson().fromJson(str, listType);
                        String path = PrefsUtils.getString(context, "DownloadPath", "path", "");
                        for(int i =0;i<chapters.size();i++){
                            // Returning here writes no file and leaves STATES unchanged; resetting
                            // the flag lets the next task run normally.
                            if (cancelled) {
                                cancelled = false;
                                return;
                            }
                            String imageURL = (chapters.get(i).imagesource == null) ? EMPTY_VALUE
                                    : chapters.get(i).imagesource;
                            if(!CommonUtils.isEmpty(imageURL)){
                                String fileName;
                                // The file name keeps the leading slash and drops any query.
                                // Example: a/b.jpg?x=1 gives /b.jpg, as does a/b.jpg.
                                if (imageURL.indexOf("?") != -1) {
                                    fileName = imageURL.substring(imageURL
                                            .lastIndexOf("/", imageURL.indexOf("?")),
                                            imageURL.indexOf("?"));
                                } else {
                                    fileName = imageURL.substring(imageURL
                                            .lastIndexOf("/"));
                                }
                                if (DownloadHelper.downloadNovelPage(context, novelId, chapterId,
                                        pageId, imageURL, path)) {

                                    // Every occurrence of the remote URL in str becomes the local
                                    // path; an image that fails both tries keeps its remote URL.
                                    str = str.replace(imageURL, path+"/novel/"
                                            + novelId + "/" + chapterId
                                            + "/" + pageId + "/" + fileName);
                                } else {
                                    // Retry the image download once
                                    if (DownloadHelper.downloadNovelPage(context, novelId,
                                            chapterId, pageId, imageURL, path)) {
                                        str = str.replace(imageURL, path+"/novel/"
                                                + novelId + "/" + chapterId
                                                + "/" + pageId + "/" + fileName);

                                    }
                                }
                            }
                        }
                        if (listener != null) {
                            listener.onStateChanged(2, novelId, chapterId,
                                    pageId, 70);
                        }
                        // STATE_FINISHED comes from DownloadManager2; a failed write stores
                        // STATE_FAILED instead.
                        String stage = DownloadManager2.STATE_FINISHED;
                        boolean flag;
                        if (!CommonUtils
                                    .writeFile(path + "/novel/"
                                            + novelId + "/" + chapterId
                                            + "/" + pageId + "/", pageId, str)) {
                            stage = STATE_FAILED;
                            flag = true;
                        } else {
                            flag = false;
                        }
                        // Reports status 0 after a successful write and 1 after a failed one, both
                        // with progress 0, before STATES is updated.
                        if (listener != null) {
                            listener.onStateChanged(
                                    flag ? 1 : 0, novelId, chapterId,
                                    pageId, 0);
                        }
                        ContentValues cv = new ContentValues();
                        cv.put("STATES", stage);
                        database.update("NOVEL_INFO", cv, "MID = " + novelId
                                        + " and CID = " + chapterId + " and PID = " + pageId,
                                null);

                    }else if (str == null || str.length() <= 1) {
                        updateTaskState(novelId, chapterId, pageId,STATE_FAILED);
                    }
                }
            } catch (Exception e) {
                    // Any exception, including a JSON parse error or a missing column, marks the
                    // row failed.
                    updateTaskState(novelId, chapterId, pageId,STATE_FAILED);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                LogUtils2.debug("test", ""+novelId+chapterId);
                    // Removing the key in finally lets the page be queued again whether the task
                    // finished, returned early or failed.
                    urlRegistry.remove(novelId+chapterId+pageId, "url");
            }
        }
    }

}
