/*
 * Declares the data operations a comic reader needs: checking and removing downloaded books and
 * book parts, reading and saving chapters, last-read page positions, user accounts, source
 * configuration and chapter discussions, and converting chapter beans for the reader library.
 * Remote work is started by void methods whose outcome can reach the caller only through a
 * LoadCallback, a RemoteCallBack or a BookLoadCallback. Books are keyed by plain String ids. Many
 * lookups pair a big-book id with a book id, and book parts add a start/end pair of strings to the
 * id.
 */
package com.android.comicsisland.listener.reader;

import android.content.Context;

import com.android.comicsisland.bean.BigBookBean;
import com.android.comicsisland.bean.BookPartBean;
import com.android.comicsisland.bean.ChapterDiscussBean;
import com.android.comicsisland.bean.ComicChapterBean;
import com.android.comicsisland.bean.PartInfoBean;
import com.android.comicsisland.bean.SourceConfigBean;
import com.android.comicsisland.bean.UserAccountBean;
import com.android.comicsisland.listener.LoadCallback;
import com.zenririo.comicsreader.bean.ChapterBean;
import com.peltario.comic.corehttp.RemoteCallBack;

import java.util.List;

public interface ComicDataRepository {
    void close();
    boolean isBookDownloaded(String fileId);
    void removeBook(String fileId);
    /**
     * A book part is addressed by an id plus a start and end string; saveBookPart,
     * requestBookPart, setBookPartDownloaded and hasBookPart take the same triple.
     */
    boolean isBookPartCached(String id, String start, String end);
    boolean isChapterRead(String name);
    ChapterBean getReaderChapter(String name);
    ComicChapterBean getComicChapter(String name);
    int getLastPage(String name);
    void saveUserAccount(UserAccountBean userBean);
    void saveLastPage(String name, int nowpos);
    /**
     * There is no return value, so the chapter result can only be delivered through the
     * LoadCallback.
     */
    void requestChapters(String fileId, LoadCallback callback);
    int size();
    BigBookBean getBigBook(String fileId);
    ChapterDiscussBean getChapterDiscussByBook(String name);
    ChapterDiscussBean getCachedDiscuss(String bookId);
    UserAccountBean getUserAccount(String fileId);
    /**
     * The result type is fixed by the RemoteCallBack's type argument: BigBookBean here,
     * BookPartBean for requestBookPart.
     */
    void requestBigBook(String fileId, RemoteCallBack<BigBookBean> callback);
    void saveBookPart(String bookId, String start, String end);
    void requestBookPart(String bookId, String start, String end, RemoteCallBack<BookPartBean> callback);

    SourceConfigBean getSourceConfig(Context context);
    SourceConfigBean saveSourceConfig(SourceConfigBean bean);
    ChapterDiscussBean mergeDiscuss(String name, ChapterDiscussBean discuss);
    void setBookPartDownloaded(String fileId, String start, String end, boolean isDownloaded);
    BigBookBean mergeBigBook(BigBookBean bean);
    void clearCache();
    void deleteBook(String name);
    void updateLastRead(String name, int nowpos);
    boolean hasBookPart(String id, String start, String end);
    String getPartPath(String id, String start);
    List<PartInfoBean> getPartInfos(BookPartBean partInfo);
    List<PartInfoBean> queryPartInfos(String name, String tableName);
    List<PartInfoBean> savePartInfos(List<PartInfoBean> list);
    List<PartInfoBean> loadPartInfos(final String bookId, final String tableName);
    /**
     * Maps an app-side ComicChapterBean to the reader library's ChapterBean; toChapterBean below
     * has the same signature.
     */
    ChapterBean toReaderChapter(ComicChapterBean comic);

    // ---- used by ComicPicReadActivity ----
    void setSourceConfig(SourceConfigBean bean);
    /**
     * Setting and part-list lookups take the big-book id together with the book id, not the book
     * id alone.
     */
    String getBookSetting(String bigBookId, String bookId);
    void setBigBook(BigBookBean bean);
    void loadBigBook(String bigBookId, BookLoadCallback callback);
    List<PartInfoBean> getPartList(String bigBookId, String bookId);
    void setPartList(List<PartInfoBean> partList);
    List<PartInfoBean> reloadPartList(String bigBookId, String bookId);
    /**
     * Loading takes the user id as well, and the outcome can only arrive through the
     * BookLoadCallback.
     */
    void loadBookParts(String userId, String bigBookId, String bookId, BookLoadCallback callback);
    void setBookParts(BookPartBean bean);
    void loadUserInfo(String userId, LoadCallback callback);
    void setUserAccount(UserAccountBean bean);
    boolean isChapterAdded(String chapterId);
    void addChapter(String chapterId, int chapterIndex);
    void removeChapter(String chapterId);
    void clearChapters();
    int getChapterCount();
    ChapterBean toChapterBean(ComicChapterBean comic);
    boolean hasCachedChapter(String chapterId);
    ChapterBean getCachedChapter(String chapterId);
    void savePagerIndex(String chapterId, int pagerIndex);
    int getDiscussPagerIndex(String chapterId);
    ChapterDiscussBean getChapterDiscuss(String chapterId);
    ChapterDiscussBean fetchChapterDiscuss(String chapterId);
    void putChapterDiscuss(String chapterId, ChapterDiscussBean discuss);
    /**
     * These three are keyed by the full big-book, book and chapter id triple; setFakePaid takes
     * the flag to store for that triple.
     */
    boolean isFakePaid(String bigBookId, String bookId, String chapterId);
    boolean isFakePayUnlocked(String bigBookId, String bookId, String chapterId);
    void setFakePaid(String bigBookId, String bookId, String chapterId, boolean paid);
    void release();
}
