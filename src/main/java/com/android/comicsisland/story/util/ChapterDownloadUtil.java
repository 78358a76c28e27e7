/*
 * Holds a copied chapter list set by setInital and an optional listener. start() walks that list
 * on one new thread: each chapter is fetched through queryResourceItemContent, written by
 * writeChapterFile and marked by saveItem. Along the way its state moves from downloading to
 * downloaded or failed. The worker reads and clears the listener field, so one run tells a given
 * listener at most once.
 */
package com.android.comicsisland.story.util;

import android.content.Context;

import com.android.comicsisland.story.db.StorageServiceImpl;
import com.peltario.txtreaderlib.file.koc.model.ChapterData;
import com.peltario.txtreaderlib.file.online.chapter.ChapterReader;
import com.peltario.txtreaderlib.net.ResponseListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Downloads the chapters of a novel for reading offline: each chapter's text is fetched (up to
 * five tries) and written to its chapter file under the story storage
 * ({@link StorageServiceImpl#assureSingleChapterKocPath}). The work runs on one background
 * thread; the complete listener is told once, when all chapters were tried.
 */
public class ChapterDownloadUtil {
    /**
     * Each chapter gets at most this many fetch attempts; a chapter whose content is already set
     * gets none.
     */
    protected static final int MAX_TRIES = 5;

    protected Context mContext;
    protected List<ChapterData> items;
    protected String userName;
    protected String bookId;
    protected String bookName;
    protected ResponseListener completeDownCallback;
    /** Writer of the chapter files (used by CacheFileUtil). */
    protected ChapterReader KOCHelp;
    protected FileOutputStream os;

    protected ChapterDownloadUtil() {
    }

    public ChapterDownloadUtil(Context context) {
        this.mContext = context;
    }

    /** The user, the novel's id and name, and the chapters to download. */
    public void setInital(String userName, String bookId, String bookName, List<ChapterData> chapters) {
        this.userName = userName;
        this.bookId = bookId;
        this.bookName = bookName;
        // Copied so that later changes to the caller's list cannot reach a running download; null
        // becomes an empty list.
        this.items = chapters == null ? new ArrayList<ChapterData>() : new ArrayList<ChapterData>(chapters);
    }

    /** Told with the list of chapters when the download ended; null to stop telling. */
    public void setCompleteListener(ResponseListener listener) {
        this.completeDownCallback = listener;
    }

    public void start() {
        // Captured now, so calling setInital during a download affects only the next start().
        final List<ChapterData> work = items;
        // With nothing to do, no thread starts and the listener is never told.
        if (work == null || work.isEmpty()) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (ChapterData item : work) {
                    // Null entries, finished chapters and chapters already marked downloading by
                    // another run are skipped.
                    if (item == null || item.isDownloaded() || item.getState() == ChapterData.STATE_DOWNLOADING) {
                        continue;
                    }
                    item.setState(ChapterData.STATE_DOWNLOADING);
                    for (int i = 0; i < MAX_TRIES && item.content == null; i++) {
                        queryResourceItemContent(item);
                    }
                    // A chapter counts as downloaded only when its text was fetched and its file
                    // written. Either step failing marks it failed, and the loop moves on to the
                    // next chapter.
                    if (item.content != null && writeChapterFile(item)) {
                        saveItem(item);
                    } else {
                        item.setState(ChapterData.STATE_FAILED);
                    }
                }
                // Read into a local and cleared before the call, so the listener fires once with
                // the whole list, failed chapters included.
                ResponseListener callback = completeDownCallback;
                if (callback != null) {
                    completeDownCallback = null;
                    callback.onComplete(work);
                }
            }
        }, "ChapterDownload").start();
    }

    /** Fetches the chapter's text into item.content (stays null when it cannot be had). */
    protected void queryResourceItemContent(ChapterData item) {
        // The url is preferred as the lookup key, with the file as fallback. With neither key, or
        // no context, content stays null and every try fails.
        String key = item.url != null ? item.url : item.file;
        if (key != null && mContext != null) {
            item.content = StorageServiceImpl.queryResourceItemContent(key, mContext);
        }
    }

    /** Marks a chapter as downloaded. */
    protected void saveItem(ChapterData item) {
        item.setState(ChapterData.STATE_DOWNLOADED);
    }

    protected int getAvailableProcessors() {
        return Math.max(1, Runtime.getRuntime().availableProcessors());
    }

    private boolean writeChapterFile(ChapterData item) {
        FileOutputStream out = null;
        try {
            // File numbers are one-based: the chapter at index 0 goes to file 1. A null path fails
            // the chapter.
            String path = StorageServiceImpl.assureSingleChapterKocPath(userName, bookName, item.index + 1);
            if (path == null) {
                return false;
            }
            // Opened for overwriting, so a retried chapter replaces any earlier partial file.
            out = new FileOutputStream(new File(path), false);
            KOCHelp = new ChapterReader();
            // The book header is written first, then the chapter, through a fresh writer for each
            // file.
            KOCHelp.write(out, userName, bookId, bookName);
            KOCHelp.write(out, item);
            out.flush();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
