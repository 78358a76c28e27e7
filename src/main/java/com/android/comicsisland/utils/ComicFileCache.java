/*
 * Maps each kind of server answer to a text file named by a prefix and an id under the cache's
 * comiccache folder, and reads it back either as raw text or parsed with JsonUtils2. Writers and
 * readers must use the same prefix. source_ is written by writePartText and read by
 * readCachedBigBook, parts_ is used by the chapter-list pair, and bigbook_ by the detail pair.
 * readBigBook tries the download folder first, while readDownloadedParts reads only from it; both
 * take the "info" field with CommonUtils.getJsonValue before parsing.
 */
package com.android.comicsisland.utils;

import android.content.Context;

import com.android.comicsisland.bean.BigBookBean;
import com.android.comicsisland.bean.BookPartBean;
import com.android.comicsisland.bean.PartInfoBean;
import com.android.comicsisland.bean.ReadKeepState;
import com.android.comicsisland.bean.SourceBean;

import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.util.List;

/**
 * Server answers kept as text files in the app's cache folder ("comiccache"), so that a comic's
 * detail, sources and chapters show at once and offline; plus the per-user reading record.
 * A downloaded comic's detail is also read from its download folder (see DownloadHelper).
 */
public class ComicFileCache {

    private static String dir(Context context) {
        // Android may clear the cache folder when storage runs low, so every read here must cope
        // with a missing file, which CommonUtils.readFile returns as "".
        return new File(context.getCacheDir(), "comiccache").getPath();
    }

    private static String read(Context context, String name) {
        // The .txt suffix is added here and also by CommonUtils.writeFile, so a name like
        // bigbook_12 maps to comiccache/bigbook_12.txt in both directions.
        return CommonUtils.readFile(dir(context) + "/" + name + ".txt");
    }

    private static void write(Context context, String name, String content) {
        // Each write replaces the earlier file of that name; the success flag from writeFile is
        // not passed on.
        CommonUtils.writeFile(dir(context), name, content);
    }

    /** The comic detail answer ({code, info}) last fetched for this comic, or "". */
    public static String readBigBookText(Context context, String bigBookId) {
        return read(context, "bigbook_" + bigBookId);
    }

    public static void writeBigBookText(Context context, String bigBookId, String response) {
        write(context, "bigbook_" + bigBookId, response);
    }

    /** The source list answer of a comic, or "". */
    public static String readCachedBigBook(Context context, String bigBookId) {
        return read(context, "source_" + bigBookId);
    }

    public static void writePartText(Context context, String bigBookId, String response) {
        write(context, "source_" + bigBookId, response);
    }

    /** The chapter list answer of a source (book), or "". */
    public static String readPartInfoText(Context context, String bookId) {
        return read(context, "parts_" + bookId);
    }

    public static void writePartInfoText(Context context, String bookId, String response) {
        write(context, "parts_" + bookId, response);
    }

    public static String getCachedPartList(Context context, String bookId) {
        return readPartInfoText(context, bookId);
    }

    /**
     * The comic's detail with its first source: from its download folder if downloaded (the
     * bigbooksource_v3 answer, {comicssource}), else from the cache (the comicsdetail_v2 answer,
     * {comicsdetail, comicssource}); or null.
     */
    public static BigBookBean readBigBook(Context context, String bigBookId) {
        // The download copy lives at <download>/<id>big/<id>p.txt; if it is empty or missing, the
        // cached detail answer is used instead.
        String text = CommonUtils.readFile(ComicConfigUtils.getDownloadPath(context) + "/" + bigBookId + "big/"
                + bigBookId + "p.txt");
        if (CommonUtils.isEmpty(text)) {
            text = readBigBookText(context, bigBookId);
        }
        String info = CommonUtils.getJsonValue(text, "info");
        // The anonymous TypeToken subclass keeps the List element type at run time so Gson can
        // build BigBookBean items.
        List<BigBookBean> details = JsonUtils2.fromJson(CommonUtils.getJsonValue(info, "comicsdetail"),
                new TypeToken<List<BigBookBean>>() {
                }.getType());
        List<SourceBean> sources = JsonUtils2.fromJson(CommonUtils.getJsonValue(info, "comicssource"),
                new TypeToken<List<SourceBean>>() {
                }.getType());
        // Without at least one source there is nothing to read, so null is returned even when the
        // detail list parsed.
        if (sources == null || sources.isEmpty()) {
            return null;
        }
        // A downloaded comic's answer has no comicsdetail, so it yields a new blank bean holding
        // only the id and the first source; bigbook_id is set from the argument in every case, so
        // callers always get back the id they asked for.
        BigBookBean book = details == null || details.isEmpty() ? new BigBookBean() : details.get(0);
        book.bigbook_id = bigBookId;
        book.source = sources.get(0);
        return book;
    }

    /** The chapter list saved with a download of this source (the partlistbybook_v4 answer), or null. */
    public static List<PartInfoBean> readDownloadedParts(Context context, String bookId) {
        // Reads <download>/<bookId>/<bookId>.txt and parses only its info field.
        BookPartBean parts = JsonUtils2.fromJson(CommonUtils.getJsonValue(CommonUtils.readFile(
                ComicConfigUtils.getDownloadPath(context) + "/" + bookId + "/" + bookId + ".txt"), "info"), BookPartBean.class);
        return parts == null ? null : parts.bookPartList;
    }

    /** The cached chapter list of a source as a bean, or null. */
    public static BookPartBean readPartBean(Context context, String bookId) {
        return JsonUtils2.fromJson(CommonUtils.getJsonValue(readPartInfoText(context, bookId), "info"),
                BookPartBean.class);
    }

    public static ReadKeepState readReadRecord(Context context, String uid) {
        // The record file holds the bean's JSON directly, with no info wrapper like the answers
        // above; there is one file per uid.
        return JsonUtils2.fromJson(read(context, "readrecord_" + uid), ReadKeepState.class);
    }

    public static void writeReadRecord(Context context, String uid, String json) {
        write(context, "readrecord_" + uid, json);
    }

    /** The reader's chapter records ("partId_status") of a comic's file, or null. */
    public static List<String> readFakePayList(Context context, String bookId, String fileId) {
        // The list is keyed by both bookId and fileId, so each pair has its own file.
        return JsonUtils2.fromJson(read(context, "fakepay_" + bookId + "_" + fileId),
                new TypeToken<List<String>>() {
                }.getType());
    }

    public static void writeFakePay(Context context, String bookId, String fileId, String json) {
        write(context, "fakepay_" + bookId + "_" + fileId, json);
    }

    /** Whether the reading red packet was shown (kept in preferences). */
    public static boolean isRedPacketShown(Context context) {
        return context.getSharedPreferences("comic_file_cache", Context.MODE_PRIVATE)
                .getBoolean("red_packet_shown", false);
    }

    public static void setRedPacketShown(Context context, boolean shown) {
        // apply saves the value in the background, but a read right after it through the same
        // preferences already sees the new value.
        context.getSharedPreferences("comic_file_cache", Context.MODE_PRIVATE).edit()
                .putBoolean("red_packet_shown", shown).apply();
    }
}
