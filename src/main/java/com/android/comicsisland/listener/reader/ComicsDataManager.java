/*
 * Implements `ComicDataRepository` with in-memory maps guarded by the instance lock (synchronized
 * methods). Loads from the server go through `RequestApi` callbacks, which parse the answer, store
 * it under the lock and then call the `BookLoadCallback` outside the lock. The `RemoteCallBack`
 * variants wrap those loads, and many methods are aliases that forward to one another.
 * `setBookParts` reads its key from `currentBigBook`, so the comic must be set before its chapter
 * list. `release` empties most in-memory state but leaves the `SharedPreferences` values alone.
 */
package com.android.comicsisland.listener.reader;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.android.comicsisland.bean.BigBookBean;
import com.android.comicsisland.bean.BookPartBean;
import com.android.comicsisland.bean.ChapterDiscussBean;
import com.android.comicsisland.bean.ComicChapterBean;
import com.android.comicsisland.bean.PartInfoBean;
import com.android.comicsisland.bean.SourceConfigBean;
import com.android.comicsisland.bean.UserAccountBean;
import com.android.comicsisland.db.DatabaseOperator;
import com.android.comicsisland.db.DownloadDbQueries;
import com.android.comicsisland.listener.LoadCallback;
import com.android.comicsisland.utils.ComicConfigUtils;
import com.android.comicsisland.utils.PartListUtils;
import com.android.comicsisland.utils.ReaderHelper;
import com.android.comicsisland.utils.RequestApi;
import com.android.comicsisland.w.ResponseCallback;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.peltario.comic.corehttp.RemoteCallBack;
import com.peltario.comic.corehttp.RemoteResult;
import com.zenririo.comicsreader.bean.ChapterBean;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The comic reader's data: the comic and its chapter list, the chapters handed to the reader
 * view, the chapters' comments, the reader's account, the image source setting. Comic, chapter
 * list and account are loaded from the server through RequestApi; the rest is kept in memory,
 * except the last page read and the trial ("fake pay") flags, which are kept in
 * SharedPreferences.
 */
class ComicsDataManager implements ComicDataRepository {
    private static final String PREFS = "comic_reader_data";
    /**
     * Key prefixes: a chapter's last page is stored under "lastpage_" followed by the chapter id,
     * for example "lastpage_c1".
     */
    private static final String KEY_LAST_PAGE = "lastpage_";
    private static final String KEY_FAKE_PAID = "fakepaid_";

    /**
     * Used by `RequestApi`, the database singleton and `ComicConfigUtils`, and for opening the
     * preferences.
     */
    private final Context context;
    private final SharedPreferences prefs;
    private final Gson gson = new Gson();

    /**
     * Comics keyed by `bigbook_id`; `setBigBook` fills it.
     */
    private final Map<String, BigBookBean> bigBooks = new HashMap<String, BigBookBean>();
    /**
     * Chapter lists keyed by book id, from `loadBookParts` (the requested id) or `setBookParts`
     * (the current comic's `source.book_id`).
     */
    private final Map<String, BookPartBean> bookParts = new HashMap<String, BookPartBean>();
    /**
     * Converted reader chapters keyed by chapter id, filled only by `toChapterBean`.
     */
    private final Map<String, ChapterBean> readerChapters = new HashMap<String, ChapterBean>();
    private final Map<String, ComicChapterBean> comicChapters = new HashMap<String, ComicChapterBean>();
    /**
     * A `LinkedHashMap` so that chapters keep the order they were added. Adding an id again
     * updates its index but not its position.
     */
    private final Map<String, Integer> addedChapters = new LinkedHashMap<String, Integer>();
    /**
     * Pager index per chapter id; `getDiscussPagerIndex` gives -1 for a chapter not stored.
     */
    private final Map<String, Integer> pagerIndexes = new HashMap<String, Integer>();
    private final Map<String, ChapterDiscussBean> discusses = new HashMap<String, ChapterDiscussBean>();
    private final Map<String, UserAccountBean> accounts = new HashMap<String, UserAccountBean>();
    /**
     * Keys built by `key(id, start, end)`, for example "b1|5|9"; a range counts as cached only
     * while its key is here.
     */
    private final Set<String> cachedParts = new HashSet<String>();
    /**
     * Held only in memory, so it is empty again after the object is recreated.
     */
    private final Set<String> readParts = new HashSet<String>();

    /**
     * Last comic given to `setBigBook`; `setBookParts` takes its book id from here, and `release`
     * clears it.
     */
    private BigBookBean currentBigBook;
    /**
     * Active chapter list, preferred by `getPartList` over the lists in `bookParts`.
     */
    private List<PartInfoBean> partList;
    /**
     * Loaded lazily by `getSourceConfig` and used by `toChapterBean` for each conversion.
     */
    private SourceConfigBean sourceConfig;

    ComicsDataManager(Context context) {
        this.context = context;
        this.prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * Returns the shared `DatabaseOperator`, opening it first if it is closed; a null instance is
     * passed on as is.
     */
    private DatabaseOperator db() {
        DatabaseOperator db = DatabaseOperator.getInstance(context);
        if (db != null && !db.isOpen()) {
            db.open();
        }
        return db;
    }

    private static String key(String... parts) {
        // Joins the parts with "|", so ("b1", "5", "9") gives "b1|5|9".
        return TextUtils.join("|", parts);
    }

    // ---- the comic ----

    @Override
    public synchronized BigBookBean getBigBook(String bigBookId) {
        return bigBookId == null ? null : bigBooks.get(bigBookId);
    }

    @Override
    public synchronized void setBigBook(BigBookBean bean) {
        // A comic without `bigbook_id` still becomes `currentBigBook` but cannot be found later by
        // `getBigBook`.
        if (bean != null) {
            currentBigBook = bean;
            if (bean.bigbook_id != null) {
                bigBooks.put(bean.bigbook_id, bean);
            }
        }
    }

    @Override
    public synchronized BigBookBean mergeBigBook(BigBookBean bean) {
        if (bean == null) {
            return null;
        }
        // The given comic replaces any stored one with the same id whole; fields are not combined.
        setBigBook(bean);
        return bean;
    }

    @Override
    public void loadBigBook(final String bigBookId, final BookLoadCallback callback) {
        // Successful answers are parsed and stored before `callback.onSuccess`, so a lookup made
        // inside the callback already finds the comic.
        RequestApi.requestComicDetail(context, bigBookId, new ResponseCallback() {
            @Override
            public void onResponseSuc(String response) {
                BigBookBean book = parseBigBook(response);
                if (book != null) {
                    setBigBook(book);
                    if (callback != null) {
                        callback.onSuccess(book);
                    }
                } else if (callback != null) {
                    // An answer that parses to no comic is reported as a failure, not as a success
                    // with null.
                    callback.onFailure(new IllegalStateException("no comic " + bigBookId));
                }
            }

            @Override
            public void onResponseFail(Throwable error, String response) {
                if (callback != null) {
                    callback.onFailure(error);
                }
            }
        });
    }

    @Override
    public void requestBigBook(String bigBookId, final RemoteCallBack<BigBookBean> callback) {
        // Adapts `loadBigBook` to a `RemoteCallBack`. The cast holds because `loadBigBook` only
        // passes `BigBookBean` to `onSuccess`.
        loadBigBook(bigBookId, new BookLoadCallback() {
            @Override
            public void onSuccess(Object data) {
                if (callback != null) {
                    callback.onSuccess((BigBookBean) data);
                }
            }

            @Override
            public void onFailure(Throwable error) {
                if (callback != null) {
                    // The error carries only the throwable; the other two fields are null.
                    callback.onError(new RemoteResult.Error(null, error, null));
                }
            }
        });
    }

    /** The comic of a comicsdetail answer: the first of info.comicsdetail. */
    BigBookBean parseBigBook(String response) {
        // Any parse error, a code other than "200", or an empty list gives null.
        try {
            JSONObject json = new JSONObject(response);
            if (!"200".equals(json.optString("code"))) {
                return null;
            }
            Object info = json.opt("info");
            // `info` may arrive as an object or as a string holding JSON. A missing `info` becomes
            // the text "null", which does not parse and so gives null.
            JSONObject infoJson = info instanceof JSONObject ? (JSONObject) info : new JSONObject(String.valueOf(info));
            String detail = infoJson.optString("comicsdetail", null);
            // A value of two characters or fewer, such as "[]", means no comic.
            if (detail == null || detail.length() <= 2) {
                return null;
            }
            List<BigBookBean> list = gson.fromJson(detail, new TypeToken<ArrayList<BigBookBean>>() { }.getType());
            // Only the first comic of the list is used.
            return list == null || list.isEmpty() ? null : list.get(0);
        } catch (Exception e) {
            return null;
        }
    }

    // ---- the chapter list ----

    @Override
    public synchronized List<PartInfoBean> getPartList(String bigBookId, String bookId) {
        // The active `partList` wins when it is non-empty and either no `bookId` was asked for or
        // it belongs to that book. Otherwise the list stored for `bookId` is used.
        if (partList != null && !partList.isEmpty() && (bookId == null || belongsTo(partList, bookId))) {
            return oldestFirst(partList);
        }
        BookPartBean parts = bookId == null ? null : bookParts.get(bookId);
        return parts == null ? null : oldestFirst(parts.bookPartList);
    }

    /** The reader pages through the chapters oldest first; the server's list (and a download's copy) is newest first. */
    private static List<PartInfoBean> oldestFirst(List<PartInfoBean> list) {
        // Example: [c3, c2, c1] becomes a reversed copy [c1, c2, c3], and the stored list stays
        // newest first. A list already ascending is returned itself.
        if (!PartListUtils.isDescending(list)) {
            return list;
        }
        List<PartInfoBean> copy = new ArrayList<PartInfoBean>(list);
        Collections.reverse(copy);
        return copy;
    }

    private static boolean belongsTo(List<PartInfoBean> list, String bookId) {
        // Checks only the first element, so the caller must pass a non-empty list; a first element
        // without `bookId` counts as a match.
        String listBookId = list.get(0).bookId;
        return listBookId == null || listBookId.equals(bookId);
    }

    @Override
    public synchronized void setPartList(List<PartInfoBean> list) {
        partList = list;
    }

    @Override
    public synchronized List<PartInfoBean> reloadPartList(String bigBookId, String bookId) {
        // A copy, so the caller may change it without touching the stored list.
        List<PartInfoBean> list = getPartList(bigBookId, bookId);
        return list == null ? null : new ArrayList<PartInfoBean>(list);
    }

    @Override
    public void loadBookParts(String userId, String bigBookId, final String bookId, final BookLoadCallback callback) {
        RequestApi.requestBookPageList(context, userId, "", bookId, new ResponseCallback() {
            @Override
            public void onResponseSuc(String response) {
                BookPartBean parts = parseBookParts(response);
                if (parts != null) {
                    // Only the store is under the lock; the callback runs after the lock is
                    // released.
                    synchronized (ComicsDataManager.this) {
                        if (bookId != null) {
                            bookParts.put(bookId, parts);
                        }
                    }
                    if (callback != null) {
                        callback.onSuccess(parts);
                    }
                } else if (callback != null) {
                    // An answer that parses to nothing is reported as a failure.
                    callback.onFailure(new IllegalStateException("no chapters of " + bookId));
                }
            }

            @Override
            public void onResponseFail(Throwable error, String response) {
                if (callback != null) {
                    callback.onFailure(error);
                }
            }
        });
    }

    @Override
    public void requestBookPart(String bookId, String userId, String reserved, final RemoteCallBack<BookPartBean> callback) {
        // The `reserved` argument is not passed on to the load.
        loadBookParts(userId, null, bookId, new BookLoadCallback() {
            @Override
            public void onSuccess(Object data) {
                if (callback != null) {
                    callback.onSuccess((BookPartBean) data);
                }
            }

            @Override
            public void onFailure(Throwable error) {
                if (callback != null) {
                    callback.onError(new RemoteResult.Error(null, error, null));
                }
            }
        });
    }

    BookPartBean parseBookParts(String response) {
        try {
            JSONObject json = new JSONObject(response);
            if (!"200".equals(json.optString("code"))) {
                return null;
            }
            String info = json.optString("info", null);
            // `info` is read as text and mapped to `BookPartBean` by Gson; an empty `info` gives
            // null.
            return TextUtils.isEmpty(info) ? null : gson.fromJson(info, BookPartBean.class);
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public synchronized void setBookParts(BookPartBean bean) {
        if (bean == null) {
            return;
        }
        // Without a current comic or its `source`, the list becomes only the active `partList` and
        // is not stored in `bookParts`.
        String bookId = currentBigBook != null && currentBigBook.source != null ? currentBigBook.source.book_id : null;
        if (bookId != null) {
            bookParts.put(bookId, bean);
        }
        partList = bean.bookPartList;
    }

    @Override
    public synchronized String getBookSetting(String bigBookId, String bookId) {
        BookPartBean parts = bookId == null ? null : bookParts.get(bookId);
        // The `viewtype` of the chapter list stored for `bookId`, or null when none is stored.
        return parts == null ? null : parts.viewtype;
    }

    @Override
    public List<PartInfoBean> getPartInfos(BookPartBean partInfo) {
        // Returns the bean's own list, not a copy, or a new empty list when there is none.
        return partInfo == null || partInfo.bookPartList == null
                ? new ArrayList<PartInfoBean>() : partInfo.bookPartList;
    }

    @Override
    public synchronized List<PartInfoBean> queryPartInfos(String bookId, String tableName) {
        BookPartBean parts = bookId == null ? null : bookParts.get(bookId);
        // Looks only in memory by `bookId` and returns a copy, empty when nothing is stored.
        return parts == null || parts.bookPartList == null ? new ArrayList<PartInfoBean>()
                : new ArrayList<PartInfoBean>(parts.bookPartList);
    }

    @Override
    public synchronized List<PartInfoBean> savePartInfos(List<PartInfoBean> list) {
        // Sets the active list itself, so later changes to the list show in `getPartList`.
        partList = list;
        return list;
    }

    @Override
    public List<PartInfoBean> loadPartInfos(String bookId, String tableName) {
        return queryPartInfos(bookId, tableName);
    }

    // ---- parts read, cached and downloaded ----

    @Override
    public synchronized void saveBookPart(String userId, String bookId, String partId) {
        // Only the part id is recorded; `userId` and `bookId` do not narrow it.
        if (partId != null) {
            readParts.add(partId);
        }
    }

    @Override
    public synchronized boolean isChapterRead(String partId) {
        return partId != null && readParts.contains(partId);
    }

    @Override
    public synchronized boolean isBookPartCached(String id, String start, String end) {
        // True only for the exact same id, start and end that `setBookPartDownloaded` marked.
        return cachedParts.contains(key(id, start, end));
    }

    @Override
    public boolean hasBookPart(String id, String start, String end) {
        return isBookPartCached(id, start, end);
    }

    @Override
    public synchronized void setBookPartDownloaded(String id, String start, String end, boolean downloaded) {
        if (downloaded) {
            cachedParts.add(key(id, start, end));
        } else {
            cachedParts.remove(key(id, start, end));
        }
    }

    @Override
    public boolean isBookDownloaded(String bigBookId) {
        // Reads the download database; the book counts as downloaded when at least one part id is
        // recorded for it.
        List<String> parts = DownloadDbQueries.getPartIds(db(), bigBookId);
        return parts != null && !parts.isEmpty();
    }

    @Override
    public String getPartPath(String bookId, String partId) {
        // The directory comes from the download database.
        return DownloadDbQueries.getPartDirectory(db(), context, bookId, partId);
    }

    @Override
    public synchronized void removeBook(String bookId) {
        if (bookId == null) {
            return;
        }
        bookParts.remove(bookId);
        // `bigBooks` is keyed by `bigbook_id`, so a comic entry is removed only when that id
        // equals `bookId`.
        bigBooks.remove(bookId);
    }

    @Override
    public void deleteBook(String bookId) {
        removeBook(bookId);
    }

    // ---- chapters of the reader view ----

    @Override
    public synchronized boolean isChapterAdded(String chapterId) {
        return chapterId != null && addedChapters.containsKey(chapterId);
    }

    @Override
    public synchronized void addChapter(String chapterId, int chapterIndex) {
        if (chapterId != null) {
            // A null id is ignored, so it never counts as added.
            addedChapters.put(chapterId, chapterIndex);
        }
    }

    @Override
    public synchronized void removeChapter(String chapterId) {
        if (chapterId != null) {
            addedChapters.remove(chapterId);
        }
    }

    @Override
    public synchronized void clearChapters() {
        addedChapters.clear();
    }

    @Override
    public synchronized int getChapterCount() {
        return addedChapters.size();
    }

    @Override
    public synchronized int size() {
        return addedChapters.size();
    }

    @Override
    public synchronized ChapterBean toChapterBean(ComicChapterBean comic) {
        if (comic == null) {
            return null;
        }
        // Converts with the current `sourceConfig`, which is null until `getSourceConfig` or
        // `setSourceConfig` has run. A chapter without `chapterId` is converted but not cached.
        ChapterBean chapter = ReaderHelper.toChapterBean(comic, sourceConfig);
        if (comic.chapterId != null) {
            comicChapters.put(comic.chapterId, comic);
            if (chapter != null) {
                readerChapters.put(comic.chapterId, chapter);
            }
        }
        return chapter;
    }

    @Override
    public ChapterBean toReaderChapter(ComicChapterBean comic) {
        return toChapterBean(comic);
    }

    @Override
    public synchronized boolean hasCachedChapter(String chapterId) {
        return chapterId != null && readerChapters.containsKey(chapterId);
    }

    @Override
    public synchronized ChapterBean getCachedChapter(String chapterId) {
        return chapterId == null ? null : readerChapters.get(chapterId);
    }

    @Override
    public ChapterBean getReaderChapter(String chapterId) {
        return getCachedChapter(chapterId);
    }

    @Override
    public synchronized ComicChapterBean getComicChapter(String chapterId) {
        return chapterId == null ? null : comicChapters.get(chapterId);
    }

    @Override
    public synchronized void savePagerIndex(String chapterId, int pagerIndex) {
        if (chapterId != null) {
            pagerIndexes.put(chapterId, pagerIndex);
        }
    }

    @Override
    public synchronized int getDiscussPagerIndex(String chapterId) {
        Integer index = chapterId == null ? null : pagerIndexes.get(chapterId);
        // -1 means no index was saved for the chapter.
        return index == null ? -1 : index;
    }

    @Override
    public int getLastPage(String chapterId) {
        // Reads the preferences, so the value survives `release`; a chapter never saved gives page
        // 0.
        return prefs.getInt(KEY_LAST_PAGE + chapterId, 0);
    }

    @Override
    public void saveLastPage(String chapterId, int page) {
        // `apply` writes in the background, and a `getLastPage` right after already sees the new
        // value.
        prefs.edit().putInt(KEY_LAST_PAGE + chapterId, page).apply();
    }

    @Override
    public void updateLastRead(String chapterId, int page) {
        saveLastPage(chapterId, page);
    }

    // ---- comments ----

    @Override
    public synchronized ChapterDiscussBean getChapterDiscuss(String chapterId) {
        return chapterId == null ? null : discusses.get(chapterId);
    }

    @Override
    public ChapterDiscussBean fetchChapterDiscuss(String chapterId) {
        return getChapterDiscuss(chapterId);
    }

    @Override
    public ChapterDiscussBean getChapterDiscussByBook(String chapterId) {
        return getChapterDiscuss(chapterId);
    }

    @Override
    public ChapterDiscussBean getCachedDiscuss(String chapterId) {
        return getChapterDiscuss(chapterId);
    }

    @Override
    public synchronized void putChapterDiscuss(String chapterId, ChapterDiscussBean discuss) {
        // Null ids and null comments are ignored; an existing entry is replaced whole.
        if (chapterId != null && discuss != null) {
            discusses.put(chapterId, discuss);
        }
    }

    @Override
    public ChapterDiscussBean mergeDiscuss(String chapterId, ChapterDiscussBean discuss) {
        putChapterDiscuss(chapterId, discuss);
        return discuss;
    }

    // ---- the reader's account ----

    @Override
    public synchronized UserAccountBean getUserAccount(String userId) {
        return userId == null ? null : accounts.get(userId);
    }

    @Override
    public synchronized void setUserAccount(UserAccountBean bean) {
        // Accounts without `userid` are not stored, since they could not be looked up.
        if (bean != null && bean.userid != null) {
            accounts.put(bean.userid, bean);
        }
    }

    @Override
    public void saveUserAccount(UserAccountBean bean) {
        setUserAccount(bean);
    }

    /** Loads the account of userId; the callback goes on once it is here. */
    @Override
    public void loadUserInfo(final String userId, final LoadCallback callback) {
        // Only a "200" answer with a parsed account reaches `callback.onLoaded`. Failures and
        // other codes never call the callback, so the callback is not told of them.
        RequestApi.requestUserById(context, userId, new ResponseCallback() {
            @Override
            public void onResponseSuc(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    if ("200".equals(json.optString("code"))) {
                        UserAccountBean account = gson.fromJson(json.optString("info"), UserAccountBean.class);
                        if (account != null) {
                            // The requested id fills a missing `userid`, so `setUserAccount`
                            // stores the account instead of skipping it.
                            if (account.userid == null) {
                                account.userid = userId;
                            }
                            setUserAccount(account);
                            if (callback != null) {
                                callback.onLoaded();
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void requestChapters(String userId, LoadCallback callback) {
        // Loads the account of `userId`; `callback.onLoaded` follows once it is stored.
        loadUserInfo(userId, callback);
    }

    // ---- image source ----

    @Override
    public synchronized SourceConfigBean getSourceConfig(Context context) {
        // Loaded once and then reused. After `setSourceConfig(null)`, the next call with a context
        // loads it again.
        if (sourceConfig == null && context != null) {
            sourceConfig = ComicConfigUtils.getSourceConfig(context);
        }
        return sourceConfig;
    }

    @Override
    public synchronized void setSourceConfig(SourceConfigBean bean) {
        sourceConfig = bean;
    }

    @Override
    public SourceConfigBean saveSourceConfig(SourceConfigBean bean) {
        setSourceConfig(bean);
        return bean;
    }

    // ---- trial reading ("fake pay") ----

    @Override
    public boolean isFakePaid(String bigBookId, String bookId, String chapterId) {
        // Key example: "fakepaid_" followed by "b1|k2|c3". It is kept in preferences, so it
        // survives `release` and `clearCache`.
        return prefs.getBoolean(KEY_FAKE_PAID + key(bigBookId, bookId, chapterId), false);
    }

    @Override
    public boolean isFakePayUnlocked(String bigBookId, String bookId, String chapterId) {
        return isFakePaid(bigBookId, bookId, chapterId);
    }

    @Override
    public void setFakePaid(String bigBookId, String bookId, String chapterId, boolean paid) {
        prefs.edit().putBoolean(KEY_FAKE_PAID + key(bigBookId, bookId, chapterId), paid).apply();
    }

    // ---- clean-up ----

    @Override
    public synchronized void clearCache() {
        // Chapters added to the view, chapter lists, comics and accounts are kept.
        readerChapters.clear();
        comicChapters.clear();
        discusses.clear();
        pagerIndexes.clear();
    }

    @Override
    public synchronized void release() {
        // `bigBooks`, `bookParts`, `accounts`, `readParts`, `cachedParts` and `sourceConfig` stay,
        // as do the preference values.
        clearCache();
        addedChapters.clear();
        partList = null;
        currentBigBook = null;
    }

    @Override
    public void close() {
        release();
    }
}
