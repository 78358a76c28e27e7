/*
 * Forwards DataSource2 calls to a swappable delegate and keeps one shared instance built from
 * AppContext's data source. Most methods pass their arguments straight through. close instead
 * returns AppContext's settings, and getDatabasePath caches its first answer in a static field.
 * restoreBookStates clears both that cache and the shared instance, so the next getInstance builds
 * a fresh facade. The download-task helpers at the end rely on hooks that return fixed values here
 * and can be overridden.
 */
package com.peltario.txtreaderlib.viewer.layout;

import com.peltario.txtreaderlib.download.DownloadTask;
import com.peltario.txtreaderlib.viewer.AppContext;
import com.peltario.txtreaderlib.viewer.model.BookInfo;
import com.peltario.txtreaderlib.viewer.model.BookUrl;
import com.peltario.txtreaderlib.viewer.model.BookUrlList;
import com.peltario.txtreaderlib.viewer.model.PageContent;
import com.peltario.txtreaderlib.viewer.span.SpanSet;
import com.peltario.txtreaderlib.model.BookVolumeList;

import java.util.List;

public class ReaderFacade implements DataSource2 {

    public static String SEPARATOR = "/";
    /**
     * Static, so the cached path is shared by every instance; it is filled by getDatabasePath and
     * cleared only by restoreBookStates.
     */
    private static String cachedFolder;
    private static ReaderFacade instance = null;
    /**
     * The constructor overwrites this initial object with its argument, so passing null leaves the
     * delegate null until setDelegate or getInstance refills it.
     */
    private DataSource2 delegate = new NullReaderCallback();

    public ReaderFacade(DataSource2 ds) {
        delegate = ds;
    }

    public DataSource2 getDelegate() {
        return delegate;
    }

    public void setDelegate(DataSource2 ds) {
        delegate = ds;
    }

    /**
     * 获取单例ReaderFacade对象
     * @return ReaderFacade对象
     */
    public static ReaderFacade getInstance() {
        // Created on the first call. On later calls a null delegate is refilled from AppContext,
        // so a cleared delegate is restored without making a new facade.
        if (instance == null) {
            instance = new ReaderFacade(AppContext.getDataSource());
        }
        if (instance.getDelegate() == null) {
            instance.setDelegate(AppContext.getDataSource());
        }
        return instance;
    }

    /**
     * Returns the shared instance without creating it, so the result is null before the first
     * getInstance and after restoreBookStates.
     */
    public static ReaderFacade peekInstance() {
        return instance;
    }

    public static String getBasePath() {
        // The base path is exactly the user name AppContext returns.
        return AppContext.getUserName();
    }

    @Override
    public boolean saveSettings(ViewState vs) {
        return delegate.saveSettings(vs);
    }

    @Override
    public boolean removeSettings(ViewState vs) {
        return delegate.removeSettings(vs);
    }

    @Override
    public boolean checkSettings(ViewState vs) {
        return delegate.checkSettings(vs);
    }

    @Override
    public void restoreBookStates() {
        // The delegate runs first; afterwards the cached folder and the shared instance are
        // dropped. Later getDatabasePath and getInstance calls then start over, while references
        // already held still point at the old facade.
        delegate.restoreBookStates();
        cachedFolder = null;
        instance = null;
    }

    @Override
    public String getContext() {
        return delegate.getContext();
    }

    @Override
    public PageContent execSQL(String sql) {
        return delegate.execSQL(sql);
    }

    @Override
    public boolean addBookmark(String chapterId, BookUrl bookUrl) {
        return delegate.addBookmark(chapterId, bookUrl);
    }

    @Override
    public String checkTable(String chapterId) {
        return delegate.checkTable(chapterId);
    }

    @Override
    public List<PageContent> listEntries(String chapterId, boolean small) {
        return delegate.listEntries(chapterId, small);
    }

    @Override
    public boolean listChildren(String chapterId, boolean small, List<PageContent> list) {
        return delegate.listChildren(chapterId, small, list);
    }

    @Override
    public SpanSet execSQLQuietly(String chapterId) {
        return delegate.execSQLQuietly(chapterId);
    }

    @Override
    public boolean saveRanges(String chapterId, SpanSet ss) {
        return delegate.saveRanges(chapterId, ss);
    }

    @Override
    public BookUrlList getComicIds() {
        return delegate.getComicIds();
    }

    @Override
    public boolean saveProgress(BookUrlList list) {
        return delegate.saveProgress(list);
    }

    @Override
    public boolean getUncollectedSyncs(List<BookUrl> list) {
        return delegate.getUncollectedSyncs(list);
    }

    @Override
    public boolean removeRecord(long chapterId) {
        return delegate.removeRecord(chapterId);
    }

    @Override
    public void addListener(ThemeConfig t) {
        delegate.addListener(t);
    }

    @Override
    public List<ThemeConfig> clearClicks() {
        return delegate.clearClicks();
    }

    @Override
    public void getCollectionIds() {
        delegate.getCollectionIds();
    }

    @Override
    public BookUrlList clearTable(String chapterId) {
        return delegate.clearTable(chapterId);
    }

    @Override
    public boolean saveStoryParts(String chapterId, List<BookInfo> list) {
        return delegate.saveStoryParts(chapterId, list);
    }

    @Override
    public boolean savePosition(String chapterId, BookInfo info, boolean full, boolean small) {
        return delegate.savePosition(chapterId, info, full, small);
    }

    @Override
    public boolean removeBookmark(String chapterId, BookUrl bookUrl) {
        return delegate.removeBookmark(chapterId, bookUrl);
    }

    @Override
    public boolean insertAll(String chapterId, List<BookUrl> list) {
        return delegate.insertAll(chapterId, list);
    }

    @Override
    public ViewState close() {
        // Does not reach the delegate; the ViewState comes from AppContext.getSettings.
        return AppContext.getSettings();
    }

    @Override
    public String open() {
        return delegate.open();
    }

    @Override
    public String readChunkAt(String chapterId1, String chapterId2, int chapterId3) {
        return delegate.readChunkAt(chapterId1, chapterId2, chapterId3);
    }

    @Override
    public String readChunk(String chapterId, int chapterId1) {
        return delegate.readChunk(chapterId, chapterId1);
    }

    @Override
    public String recordClick(String chapterId, String chapterId1) {
        return delegate.recordClick(chapterId, chapterId1);
    }

    @Override
    public String getDirectory(String chapterId) {
        return delegate.getDirectory(chapterId);
    }

    @Override
    public String lookupStringAt(String chapterId1, String chapterId2, int chapterId3) {
        return delegate.lookupStringAt(chapterId1, chapterId2, chapterId3);
    }

    @Override
    public String getDatabasePath() {
        // The first non-null answer is kept for all later calls, across instances, since the field
        // is static. A null answer is not cached, so the delegate is asked again next time.
        if (cachedFolder == null) {
            cachedFolder = delegate.getDatabasePath();
        }
        return cachedFolder;
    }

    @Override
    public String getKeyedString(String chapterId, String chapterId1) {
        return delegate.getKeyedString(chapterId, chapterId1);
    }

    @Override
    public BookUrlList isOpen() {
        return delegate.isOpen();
    }

    @Override
    public BookInfo getPosition(String chapterId, String chapterId1) {
        return delegate.getPosition(chapterId, chapterId1);
    }

    @Override
    public BookVolumeList loadSegment(String chapterId1, String chapterId2, int vid, int size) {
        return delegate.loadSegment(chapterId1, chapterId2, vid, size);
    }

    @Override
    public boolean existsByVid(String chapterId, String vid) {
        return delegate.existsByVid(chapterId, vid);
    }

    @Override
    public boolean insertBook(String chapterId, String text1, String text2, boolean reverse) {
        return delegate.insertBook(chapterId, text1, text2, reverse);
    }

    public boolean isUsable(DownloadTask data) {
        // A task counts as usable only when it is present and not finished.
        return data != null && !data.isFinished();
    }

    public boolean checkAll(List<DownloadTask> tasks) {
        // Passes a null chapter id to allowBatch. That hook returns true here, so the result is
        // true unless a subclass overrides it.
        return allowBatch(null, tasks);
    }

    public void processAll(List<DownloadTask> tasks) {
        // A null list does nothing; otherwise shouldSkip is called once for each task and its
        // result is not used.
        if (tasks != null) {
            for (DownloadTask data : tasks) {
                shouldSkip(data);
            }
        }
    }

    /**
     * Subclass hook that allows every batch by default.
     */
    protected boolean allowBatch(String chapterId, List<DownloadTask> tasks) {
        return true;
    }

    protected boolean shouldSkip(DownloadTask data) {
        return false;
    }

    /**
     * Allows every open by default, whatever the arguments.
     */
    public boolean canOpen(String chapterId, String chapterId1, BookVolumeList list, boolean start) {
        return true;
    }
}
