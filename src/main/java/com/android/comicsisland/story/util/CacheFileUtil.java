/*
 * Downloads and caches the chapter content of a book on background threads. start() reads the
 * inherited items list under a read lock, marks every chapter that is not yet downloaded and not
 * already queued with state 1, and gives each one to a fixed pool sized by
 * getAvailableProcessors(). Each DownThread fetches content with up to five attempts, reports the
 * first result through the shared completeDownCallback, then writes the chapter to a per-user
 * cache file and saves it, or sets state 6 when no content arrived. The runing flag is read by
 * every task, and a task that finds it false stops fetching and skips saving.
 */
package com.android.comicsisland.story.util;

import android.content.Context;

import com.android.comicsisland.story.db.StorageServiceImpl;
import com.android.comicsisland.utils.ApiUrls;
import com.peltario.txtreaderlib.file.koc.model.ChapterData;
import com.peltario.txtreaderlib.file.online.chapter.ChapterReader;
import com.peltario.txtreaderlib.viewer.ReadWriteLock;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 缓存文件
 */
public class CacheFileUtil extends ChapterDownloadUtil {
    /**
     * Read by every task before each fetch attempt and before saving; clearing it makes running
     * tasks stop early but still close their stream.
     */
    private boolean runing = true;

    /**
     * Guards reads of the inherited items list while start() scans it.
     */
    private ReadWriteLock rwLock;

    public CacheFileUtil(Context mContext) {
        this.mContext = mContext;
        rwLock = new ReadWriteLock();
    }

    @Override
    public final void start() {
        // The emptiness check holds the lock and releases it before returning, so an empty or null
        // list creates no pool.
        rwLock.lockRead();
        if (items == null || items.size() == 0) {
            rwLock.unlockRead();
            return;
        }
        rwLock.unlockRead();
        // Each call to start() builds a new pool, so overlapping calls run in separate pools; the
        // state check below keeps them from queuing the same chapter twice.
        ExecutorService pool = Executors.newFixedThreadPool(getAvailableProcessors());

        rwLock.lockRead();
        int size = items.size();
        for (int i = 0; i < size; i++) {
            ChapterData item;
            try {
                // An exception from get() skips only that index instead of ending the scan.
                item = items.get(i);
            } catch (Exception e) {
                continue;
            }
            // Setting state 1 before queuing is what the != 1 test relies on: a chapter already
            // handed to a task is passed over by later scans.
            if (item != null && !item.isDownloaded() && item.getState() != 1) {
                item.setState(1);

                // DownThread is used only as a Runnable here: its run() executes on a pool thread
                // and the Thread object itself is never started.
                pool.execute(new DownThread(item));

            }

        }
        rwLock.unlockRead();
        // shutdown() accepts no new tasks but does not wait, so start() returns while downloads
        // are still running.
        pool.shutdown();

    }


    /**
     * Each task builds its own ChapterReader and stream and keeps them in its own KOCHelp and os
     * fields.
     */
    public class DownThread extends Thread {
        ChapterData item;
        private ChapterReader KOCHelp;
        private FileOutputStream os;

        public DownThread(ChapterData item) {
            this.item = item;
        }


        /**
         * Opens the cache file for this chapter, with the zero-based index shifted to one-based
         * (index 0 gives chapter 1); if no path comes back or an exception occurs, os stays null.
         */
        private void downInital() {
            try {
                KOCHelp = new ChapterReader();
                String tempPath = StorageServiceImpl.assureSingleChapterKocPath(ApiUrls.CURRENT_USER.uid, bookName, item.index+1);

                if (tempPath != null) {
                    File file = new File(tempPath);
                    os = new FileOutputStream(file, false);
                }
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void run() {
            /**
             * 内容下载，没有取到内容时最多请求5次
             */
            for (int i = 0; i < 5; i++) {
                // Stops at the first attempt that yields content: content arriving on the third
                // call means three requests; five empty calls leave content null.
                if (runing && item.content == null) {
                    queryResourceItemContent(item);
                    if (item.content != null) {
                        break;
                    }
                } else {
                    break;
                }
            }

            if (runing) {
                if (item != null) {
                    if (item.content != null) {
                        // The callback is a field of the outer object shared by all tasks;
                        // clearing it after use means only the first task to reach this point
                        // reports.
                        if (completeDownCallback != null) {
                            completeDownCallback.onComplete(item);
                            completeDownCallback = null;
                        }

                        // 内容不为空，做保存的操作
                        downInital();


                        // saveItem() runs only when writeChapter reports success, so a failed
                        // write leaves the chapter unsaved and without state 6.
                        if (KOCHelp.writeChapter(os, userName, bookId, "" + item.index)) {
                            // 保存章节
                            saveItem(item);
                        }
                    } else {
                        if (completeDownCallback != null) {
                            completeDownCallback.onComplete(null);
                            completeDownCallback = null;
                        }
                        // Five failed attempts leave the chapter in state 6 instead of 1, so a
                        // later start() can queue it again.
                        item.setState(6);
                    }
                }
            }

            // Runs on every path once a stream was opened, including when runing was cleared after
            // downInital().
            if (os != null) {
                try {
                    os.flush();
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    os = null;
                }
            }
        }

    }

}
