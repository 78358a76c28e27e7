/*
 * Answers whether chapters are available and loads chapter data and chapter indexes from files
 * whose paths come from the ReaderFacade singleton. Paths from getDirectory and readChunk are
 * consulted only when a primary flag is true, while paths from recordClick and readChunkAt are
 * tried in every case; loadChapter tries all four. ChapterReader parses both indexes and chapters,
 * and any failure while reading is printed and turned into null, which callers treat as not cached
 * or not found.
 */
package com.peltario.txtreaderlib.util;

import android.content.Context;

import com.peltario.txtreaderlib.file.koc.model.ChapterData;
import com.peltario.txtreaderlib.file.koc.model.ChapterIndex;
import com.peltario.txtreaderlib.file.online.chapter.ChapterReader;
import com.peltario.txtreaderlib.viewer.layout.ReaderFacade;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class ChapterFiles {

    /**
     * Reads only the recordClick index and queries it with chapter as given, without the minus one
     * used in isChapterAvailable; no chapter file is checked.
     */
    public static boolean isChapterCached(Context context,
            String zone,String apkbookid, String filename, int chapter) {
        boolean cached = false;
        ChapterIndex index = loadChapterIndex(zone,apkbookid, filename, false);
        if (index != null) {
            cached = index.hasChapter(filename, chapter);
        }

        return cached;
    }

    public static boolean hasChapterInPrimary(Context context, String zone,
            String bookid,String filename, int chapter) {
        return isChapterAvailable(context, zone, bookid,filename, chapter, true);
    }

    public static boolean hasChapterInSecondary(Context context, String zone,
            String bookid,String filename, int chapter) {
        return isChapterAvailable(context, zone, bookid,filename, chapter, false);
    }

    /**
     * The index is queried with chapter - 1 while the file lookup uses chapter itself, so chapter
     * 5 means index entry 4 or file 5. The file is checked only when the index is unreadable or
     * lacks that entry.
     */
    public static boolean isChapterAvailable(Context context, String zone,
            String bookid,String filename, int chapter, boolean inPrimary) {
        boolean cached = false;
        ChapterIndex index = loadChapterIndex(zone, bookid,filename, inPrimary);
        if (index != null) {
            if (index.hasChapter(filename, chapter - 1)) {
                cached = true;
            } else {
                cached = chapterFileExists(context, zone,bookid, chapter,
                        inPrimary);
            }
        } else {
            cached = chapterFileExists(context, zone, bookid,chapter, inPrimary);
        }

        return cached;
    }

    /**
     * Checks the readChunkAt path first, and the readChunk path only when inPrimary is true and
     * the first file is absent.
     */
    public static boolean chapterFileExists(Context context, String zone,
            String bookid,int chapter, boolean inPrimary) {
        String path = ReaderFacade.getInstance().readChunkAt(zone,bookid, chapter);
        File file = new File(path);
        if (!file.exists() && inPrimary) {
            path = ReaderFacade.getInstance().readChunk(bookid,chapter);
            file = new File(path);
        }

        return file.exists();
    }

    /**
     * With an index, the range counts as missing when the start is cached but the end is not.
     * Without the start in the index, the range counts as missing when the start chapter's file
     * is absent.
     */
    public static boolean isChapterRangeMissing(Context context, String zone,
            String bookid,String filename, int start, int end) {
        boolean missing = true;
        // The index comes only from the recordClick path, but the file fallback searches both
        // locations because it passes true.
        ChapterIndex index = loadChapterIndex(zone, bookid,filename, false);
        if (index != null) {
            if (index.hasChapter(filename, start)) {
                missing = !index.hasChapter(filename, end);
            } else {
                missing = !chapterFileExists(context, zone,bookid, start, true);
            }
        } else {
            missing = !chapterFileExists(context, zone,bookid, start, true);
        }

        return missing;
    }

    /**
     * Prefers the getDirectory index, then the recordClick one; with neither readable the answer
     * is false and this method does not touch range.
     */
    public static boolean hasChapterRange(Context context, String zone,
            String bookid,String filename, int ch, int[] range) {
        ChapterIndex index = loadChapterIndex(zone,bookid, filename, true);
        if (index != null) {
            return index.hasChapterRange(ch, range);
        }

        return false;
    }

    /**
     * Returns the first chapter that parses, trying getDirectory, readChunk with ch + 1,
     * recordClick, then readChunkAt with ch + 1, or null if all four fail. ChapterReader always
     * receives ch, so for ch 0 chunk file 1 is opened and chapter 0 is requested from it.
     */
    public static ChapterData loadChapter(Context context, String zone,
            String bookid,String filename, int ch) {
        String path = ReaderFacade.getInstance().getDirectory(bookid);
        ChapterData chapter = loadChapterFromPath(path, filename, ch);
        if (chapter == null) {
            path = ReaderFacade.getInstance().readChunk(bookid,ch+1);
            chapter = loadChapterFromPath(path, filename, ch);
            
            if (chapter == null) {
                path = ReaderFacade.getInstance().recordClick(zone,bookid);
                chapter = loadChapterFromPath(path, filename, ch);
                
                if (chapter == null) {
                    path = ReaderFacade.getInstance().readChunkAt(zone,bookid, ch+1);
                    chapter = loadChapterFromPath(path, filename, ch);
                }
            }
        }

        return chapter;
    }

    /**
     * The path is opened as a single file; null comes back when it does not exist or ChapterReader
     * yields nothing.
     */
    public static ChapterData loadChapterFromPath(String dir, String filename,
            int ch) {
        File file = new File(dir);
        if (file.exists()) {
            ChapterData data = ChapterFiles.readChapterFile(file, filename, ch);
            if (data != null) {
                return data;
            }
        }

        return null;
    }

    /**
     * Catches every Throwable, out-of-memory errors included, prints it and returns null; the
     * stream is closed in finally whether or not reading succeeded.
     */
    public static ChapterData readChapterFile(File file, String filename,
            int ch) {
        ChapterData data = null;
        ChapterReader reader = null;

        InputStream is = null;
        try {
            reader = new ChapterReader();
            is = new FileInputStream(file);
            data = reader.readChapter(is, filename, ch);
        } catch (Throwable th) {
            th.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException io) {
                    io.printStackTrace();
                }
            }
        }

        return data;
    }

    /**
     * Returns 0 when the recordClick index cannot be read, so 0 also stands for a missing index.
     */
    public static int getPageCount(String zone, String bookid,String filename) {
        ChapterIndex index = loadChapterIndex(zone,bookid, filename, false);
        if (index != null) {
            return index.getPageCount(filename);
        }

        return 0;
    }

    /**
     * With usePrimary true the getDirectory index wins when it parses; otherwise, or with
     * usePrimary false, the recordClick path is read.
     */
    public static ChapterIndex loadChapterIndex(String zone,String bookid,
            String filename, boolean usePrimary) {
        ChapterIndex storeIndex = null;
        if (usePrimary) {
            String path = ReaderFacade.getInstance().getDirectory(bookid);
            storeIndex = readChapterIndex(path);
            if (storeIndex != null) {
                return storeIndex;
            }
        }

        String path = ReaderFacade.getInstance().recordClick(zone,bookid);
        storeIndex = readChapterIndex(path);

        return storeIndex;
    }

    public static ChapterIndex readChapterIndex(String path) {
        File file = new File(path);
        if (file.exists()) {
            try {
                ChapterReader reader = new ChapterReader();
                InputStream is = new FileInputStream(file);
                ChapterIndex index = reader.readIndex(is);
                is.close();
                return index;
            } catch (Throwable th) {
                th.printStackTrace();
            }
        }

        return null;
    }

}
