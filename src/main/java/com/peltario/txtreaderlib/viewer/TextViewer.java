/*
 * Drives a reading session: it picks and opens a reading engine (ReaderView) for a path, routes
 * touch input, commands and page navigation to it, and reports results through the inherited
 * dispatch methods and the ViewCallback listener. Opening runs openBook, then openBookByName or
 * openBookFromFile, then openBookByMode, then loadBook or loadBookDirect, then startBookLoad.
 * loadBook either follows a link inside the open engine or closes it and builds a new one with
 * createEngineForPath and attachFilters. Shared state is the engine, the ViewState settings, the
 * DataSource2 source that stores settings and progress, and the PageHistory that the bookmark
 * commands walk; close() nulls source and history, so it has to be the last call.
 */
package com.peltario.txtreaderlib.viewer;

import android.app.Dialog;

import com.peltario.txtreaderlib.file.FileFormats;
import com.peltario.txtreaderlib.file.FileItem;
import com.peltario.txtreaderlib.file.PathPair;
import com.peltario.txtreaderlib.util.StringUtils;
import com.peltario.txtreaderlib.viewer.cache.EpubBook;
import com.peltario.txtreaderlib.viewer.cache.LayoutReader;
import com.peltario.txtreaderlib.viewer.cache.PicView;
import com.peltario.txtreaderlib.viewer.cache.ReaderController;
import com.peltario.txtreaderlib.viewer.cache.ReaderController2;
import com.peltario.txtreaderlib.viewer.cache.ReaderView;
import com.peltario.txtreaderlib.viewer.cache.ViewRegistry;
import com.peltario.txtreaderlib.viewer.event.FlagEvent;
import com.peltario.txtreaderlib.viewer.event.ListenerDispatcher;
import com.peltario.txtreaderlib.viewer.event.PayloadEvent;
import com.peltario.txtreaderlib.viewer.event.TextEvent;
import com.peltario.txtreaderlib.viewer.geom.IntRect;
import com.peltario.txtreaderlib.viewer.geom.TextLinePool;
import com.peltario.txtreaderlib.viewer.gesture.DragTool;
import com.peltario.txtreaderlib.viewer.gesture.GestureDispatcher;
import com.peltario.txtreaderlib.viewer.gesture.PageTool;
import com.peltario.txtreaderlib.viewer.gesture.PicPanTool;
import com.peltario.txtreaderlib.viewer.gesture.SelectionTool;
import com.peltario.txtreaderlib.viewer.gesture.TouchListener;
import com.peltario.txtreaderlib.viewer.layout.DataSource2;
import com.peltario.txtreaderlib.viewer.layout.NullReaderCallback;
import com.peltario.txtreaderlib.viewer.layout.PageRenderer;
import com.peltario.txtreaderlib.viewer.layout.ReadingStatus;
import com.peltario.txtreaderlib.viewer.layout.TextStyle2;
import com.peltario.txtreaderlib.viewer.layout.ViewState;
import com.peltario.txtreaderlib.viewer.model.BookUrl;
import com.peltario.txtreaderlib.viewer.model.BookUrlList;
import com.peltario.txtreaderlib.viewer.model.Chapter;
import com.peltario.txtreaderlib.viewer.model.PageContent;
import com.peltario.txtreaderlib.viewer.model.ReadPosition;
import com.peltario.txtreaderlib.viewer.timer.IdleTimer;

import java.io.File;
import java.util.List;
import java.util.TimerTask;

public class TextViewer extends ListenerDispatcher {
    /**
     * Receives action requests (handleAction), key checks (isKeyConsumed) and repaint requests
     * (invalidateRegion); every use checks it for null, so the viewer also works without one.
     */
    protected ViewCallback listener;
    public ViewState settings;
    /**
     * Stays a NullReaderCallback until setSource or the protected constructor replaces it;
     * closeSource sets it to null, after which calls that use the source (commitSettings,
     * openBookByName, setSource(null)) need a new one.
     */
    public DataSource2 source;
    /**
     * Created and started by openBook and stopped and dropped by close.
     */
    protected IdleTimer loader;
    /**
     * History of visited positions: syncBookmark pushes onto it, and commands 123 and 124 move
     * through it.
     */
    public PageHistory bookmarks;
    /**
     * Used by loadBook whenever a caller passes null params.
     */
    protected final ReadPosition defaultParams;
    /**
     * Set only by startBookLoad when a load has failed, so it holds the path that could not be
     * opened.
     */
    public String bookPath;
    /**
     * A single event object that setScrollState changes and dispatches again on each call.
     */
    private FlagEvent scrollState;
    public ReaderView engine;
    /**
     * Dirty region built up by restorePosition and used up by drawPage; empty means the whole page
     * area.
     */
    public IntRect positionHistory;
    /**
     * Snapshot of settings.spacing taken at the start of syncSettings, so changes can be detected
     * afterwards.
     */
    private ReadingStatus bookmarkStore;
    public Dialog dialog;
    public BookUrlList catalog;
    /**
     * Each flag is read and written only under its own lock object; switchLoading and releaseBusy
     * are the writers.
     */
    protected boolean loading;
    protected Object loadLock;
    protected boolean busy;
    protected Object busyLock;
    /**
     * Only stored and returned here; nothing in this class acts on it.
     */
    private boolean pendingRefresh;

    public TextViewer() {
        engine = null;
        settings = new ViewState();
        catalog = null;
        bookmarks = new PageHistory();
        positionHistory = new IntRect();
        source = new NullReaderCallback();
        listener = null;
        loader = null;
        defaultParams = new ReadPosition();
        scrollState = new FlagEvent(this, false);
        bookmarkStore = new ReadingStatus();
        loading = false;
        loadLock = new Object();
        busy = false;
        busyLock = new Object();
        pendingRefresh = false;
    }

    /**
     * Same defaults as the public constructor, then the source is replaced with callback;
     * parseChapters uses it to build a throwaway viewer.
     */
    protected TextViewer(DataSource2 callback) {
        engine = null;
        settings = new ViewState();
        catalog = null;
        bookmarks = new PageHistory();
        positionHistory = new IntRect();
        source = new NullReaderCallback();
        listener = null;
        loader = null;
        defaultParams = new ReadPosition();
        scrollState = new FlagEvent(this, false);
        bookmarkStore = new ReadingStatus();
        loading = false;
        loadLock = new Object();
        busy = false;
        busyLock = new Object();
        pendingRefresh = false;
        source = callback;
    }

    public boolean getPendingRefresh() {
        return pendingRefresh;
    }

    public void setPendingRefresh(final boolean pending) {
        pendingRefresh = pending;
    }

    protected boolean isLoading() {
        synchronized (loadLock) {
            return loading;
        }
    }

    /**
     * In that case loading stays true and false is returned; every other call stores state and
     * returns true.
     */
    protected boolean switchLoading(final boolean state) {
        // leaving the loading state while busy closes the source instead
        if (loading && !state && isBusy()) {
            closeSource(true);
            return false;
        }
        synchronized (loadLock) {
            loading = state;
            return true;
        }
    }

    protected boolean isBusy() {
        synchronized (busyLock) {
            return busy;
        }
    }

    protected void releaseBusy(final boolean state) {
        // a true state clears the busy flag
        synchronized (busyLock) {
            busy = !state;
        }
    }

    /**
     * The page lock wraps the bounds change and the page-flip dispatch, but setPageLock only has
     * an effect while an engine is open; the result is always true.
     */
    public boolean applyPosition(final IntRect rect) {
        setPageLock(true);
        settings.setBounds(rect.left, rect.top, rect.width(), rect.height());
        dispatchPageFlip(null);
        setPageLock(false);
        return true;
    }

    /**
     * Returns null in this class.
     */
    public String resolvePath(final String s) {
        return null;
    }

    /**
     * Success means no exception or Error was thrown, not that the book opened: the loader is
     * started and true is returned even when openBookByName reports failure.
     */
    public boolean openBook(final String path) {
        try {
            if (path == null) {
                final String bookTag = this.source.getContext();
                if (bookTag != null) {
                    openBookByName(bookTag);
                }
            } else {
                // Only a primary path whose extension is "KOC" (any case) goes through
                // openBookFromFile; every other extension, and a missing one, goes through
                // openBookByName.
                final String s = FileItem.getExtension(PathPair.parse(path).primaryPath);
                if (StringUtils.isEmpty(s) || !s.equalsIgnoreCase("KOC")) {
                    openBookByName(path);
                } else {
                    openBookFromFile(path);
                }
            }
            // The IdleTimer is made once and restarted on later opens.
            if (this.loader == null) {
                this.loader = new IdleTimer(this);
            }
            this.loader.start();
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        } catch (Error e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * The loader is stopped before closeSource() and destroy(), and after this call bookmarks and
     * source are null, so the instance cannot be reused.
     */
    public void close(final boolean recycled) {
        if (this.loader != null) {
            this.loader.stop();
            this.loader = null;
        }
        this.closeSource(recycled);
        this.destroy();
    }

    /**
     * Lets go of the book when the reader is left (leaving: its state is saved); subclasses free
     * their own resources first.
     */
    public void release(boolean leaving) {
        close(leaving);
    }

    /**
     * With save true, the engine's reading state is saved while it closes and the settings are
     * written back; both steps need the source, so it is nulled only afterwards.
     */
    protected void closeSource(final boolean save) {
        if (source != null) {
            closeEngine(save);
            if (save) {
                commitSettings();
            }
            source = null;
        }
    }

    /**
     * After this, bookmarks is null, so any call that walks the history (syncBookmark with an open
     * engine, canHandle 123/124) fails.
     */
    public void destroy() {
        this.bookmarks.pages.clear();
        this.bookmarks.pages = null;
        this.bookmarks = null;
        TextLinePool.clearPool();
    }

    /**
     * A null argument keeps the current source. The settings are handed to the source, the catalog
     * is reloaded, and the stored auto-scroll flag is applied, which dispatches a scroll event
     * only if it differs from the current one.
     */
    public boolean setSource(final DataSource2 dataSource) {
        if (dataSource != null) {
            source = dataSource;
        }
        source.removeSettings(settings);
        catalog = source.getComicIds();
        setAutoScroll(settings.pageLayout.autoScroll);
        return true;
    }

    public void refreshCatalog() {
        if (source != null) {
            catalog = source.getComicIds();
        }
    }

    /**
     * Writes the current settings to the source; it always reports true.
     */
    public boolean commitSettings() {
        source.checkSettings(settings);
        return true;
    }

    /**
     * The name returned by checkTable is used both to look up the saved position (execSQL) and to
     * open the book.
     */
    public boolean openBookWithFlag(String s, final int mode) {
        s = source.checkTable(s);
        return openBookInternal(s, source.execSQL(s), mode);
    }

    public boolean openBookInternal(final String bookName, final ReadPosition params, final int mode) {
        return openBookByMode(bookName, params, mode);
    }

    public boolean openBookByName(String s) {
        s = source.checkTable(s);
        return openBookByMode(s, source.execSQL(s), 109);
    }

    /**
     * Both branches end in openBookByMode with command 109, because openBookInternal only forwards
     * to it; the raw path, not a checkTable result, is used to look up the saved position.
     */
    public boolean openBookFromFile(final String path) {
        boolean openBookByMode = false;
        final PathPair pair = PathPair.parse(path);
        final File file = new File(pair.getPrimaryPath());
        final PageContent checkSettings = source.execSQL(path);
        if (file.exists()) {
            openBookByMode = openBookByMode(path, checkSettings, 109);
        } else {
            openBookByMode = openBookInternal(path, checkSettings, 109);
        }
        return openBookByMode;
    }

    /**
     * Commands 105 and 106 move directly within an open KOC book (next and previous respectively);
     * with any other command, or another open format, the book is loaded in full. In either case
     * startBookLoad reports the result with the same command.
     */
    public boolean openBookByMode(final String bookName, final ReadPosition params, final int command) {
        boolean b = true;
        if (command == 105 && this.isFormat("KOC")) {
            b = this.loadBookDirect(bookName, true);
        } else if (command == 106 && this.isFormat("KOC")) {
            b = this.loadBookDirect(bookName, false);
        } else {
            b = this.loadBook(bookName, params);
        }
        this.startBookLoad(bookName, b, command);
        return b;
    }

    /**
     * Returns false while busy, for a null name, when the engine cannot be built, or on any
     * exception.
     */
    public boolean loadBook(final String bookName, final ReadPosition params) {
        boolean ok = true;
        boolean b2 = false;
        try {
            if (this.isBusy() || bookName == null) {
                return b2;
            }
            ReadPosition readPostion;
            if (params == null) {
                readPostion = this.defaultParams;
            } else {
                readPostion = params;
            }
            String linkTarget = null;
            boolean isLink = false;
            // an open engine may resolve the path as a link inside the current book
            if (this.hasEngine()) {
                linkTarget = this.engine.getLinkTarget(bookName);
                if (linkTarget != null) {
                    isLink = true;
                }
                // ok is still true here, so the old engine saves its reading state before it
                // closes.
                if (!isLink) {
                    this.closeEngine(ok);
                }
            }
            if (isLink) {
                // The current position goes into the history before the jump, so it can be
                // returned to later.
                this.syncBookmark(false);
                ok = this.engine.gotoLink(linkTarget, readPostion);
            } else {
                this.engine = this.createEngineFor(bookName, readPostion);
                if (this.engine == null) {
                    ok = false;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            ok = false;
        }
        b2 = ok;
        return b2;
    }

    /**
     * Expects an open ReaderController2 engine, which openBookByMode checks through
     * isFormat("KOC"); the reopened page is the next one when nextPage is true, the previous one
     * otherwise.
     */
    public boolean loadBookDirect(final String path, final boolean nextPage) {
        boolean reopenFile = false;
        this.switchLoading(true);
        try {
            if (!this.isBusy()) {
                if (path == null) {
                    return reopenFile;
                }
                String linkTarget = null;
                if (this.hasEngine()) {
                    linkTarget = this.engine.getLinkTarget(path);
                }
                this.syncBookmark(false);
                reopenFile = ((ReaderController2) this.engine).reopenFile(linkTarget, nextPage);
            } else {
                reopenFile = false;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        } finally {
            // Runs on every path, including the null-path return; while busy, this call closes the
            // source instead of clearing the flag.
            this.switchLoading(false);
        }
        return reopenFile;
    }

    /**
     * A successful load dispatches a start event; a failed one records the path and dispatches a
     * text event with it. Either way the command is then passed to dispatchEvent so the listener
     * can act on it. Nothing is reported while busy, and exceptions are dropped.
     */
    public void startBookLoad(final String bookPath, final boolean loaded, final int state) {
        this.switchLoading(true);
        try {
            if (!this.isBusy()) {
                if (loaded) {
                    this.dispatchStart(null);
                } else {
                    this.bookPath = bookPath;
                    this.dispatchTextChanged(new TextEvent(bookPath, this));
                }
                this.dispatchEvent(state, null);
            }
        } catch (Exception ex) {
            return;
        } finally {
            this.switchLoading(false);
        }
    }

    /**
     * Returns true when there was no engine or it closed; if saving or closing throws, false is
     * returned and the engine field keeps the old engine.
     */
    public boolean closeEngine(final boolean saveState) {
        boolean b = false;
        try {
            if (this.engine != null) {
                if (saveState) {
                    this.saveReadingState(false);
                }
                this.engine.close();
                this.engine = null;
            }
            b = true;
            return b;
        } catch (Exception ex) {
            return b;
        }
    }

    public boolean hasEngine() {
        return engine != null && engine.isOpen();
    }

    /**
     * The book's title and current bookmark are turned into a timestamped catalog entry; with a
     * null bookmark nothing is stored. For non-website books with a catalog, the entry replaces
     * its old one, the list the catalog returns goes to the source as pending syncs, and the whole
     * catalog is saved.
     */
    public void saveReadingState(boolean removeOld) {
        if (this.hasEngine()) {
            final BookUrl bookUrl = new BookUrl();
            bookUrl.url = (String) this.engine.getTitle();
            bookUrl.content = this.engine.getBookmark();
            bookUrl.refreshLastReadDate();
            if (bookUrl.content != null) {
                if (this.isFormat("KOC")) {
                }
                if (!this.engine.isWebsite() && this.catalog != null) {
                    final List<BookUrl> replaceItem = this.catalog.replaceItem(bookUrl, true);
                    this.source.getUncollectedSyncs(replaceItem);
                    this.source.saveProgress(this.catalog);
                }
                // Also records the position in the navigation history.
                this.syncBookmark(false);
            }
        }
    }

    public boolean isChm() {
        return this.hasEngine() && "CHM".equalsIgnoreCase((String) this.engine.getSummary());
    }

    public boolean isFormat(final String s) {
        // "" names the online (KOC) format, as the chapter code asks for it
        return this.hasEngine() && s != null && (s.isEmpty() ? "KOC" : s).equalsIgnoreCase((String) this.engine.getSummary());
    }

    /**
     * Opens the named book in a separate viewer that shares dataSource, and for a type-1 engine
     * collects the bookmarks between the two characters before closing it without saving; any
     * other result yields null. No loader is started, because openBook is not used.
     */
    public static List<PageContent> parseChapters(final DataSource2 dataSource, final String s, final char codeRange, final char codeRange2) {
        List<PageContent> bookmarksBetween = null;
        final TextViewer textViewer = new TextViewer(dataSource);
        if (textViewer.openBookByName(s) && textViewer.getEngineType() == 1) {
            bookmarksBetween = ((ReaderController2) textViewer.engine).getBookmarksBetween(codeRange, codeRange2);
            textViewer.closeEngine(false);
        }
        return bookmarksBetween;
    }

    /**
     * 0 when no engine is open.
     */
    public int getEngineType() {
        int formatType = 0;
        if (this.hasEngine()) {
            formatType = this.engine.getFormatType();
        }
        return formatType;
    }

    /**
     * Maps a layout type to an engine on the registry view for that type: 1 ReaderController2, 2
     * ReaderController, 3 PicView, 4 EpubBook; any other value yields null.
     */
    public ReaderView createEngine(final int layoutType) {
        ReaderView engine = null;
        switch (layoutType) {
        case 1: {
            engine = new ReaderController2(this, ViewRegistry.getView(layoutType));
            break;
        }
        case 2: {
            engine = new ReaderController(this, ViewRegistry.getView(layoutType));
            break;
        }
        case 3: {
            engine = new PicView(this, ViewRegistry.getView(layoutType));
            break;
        }
        case 4: {
            engine = new EpubBook(this, ViewRegistry.getView(layoutType));
            break;
        }
        }
        return engine;
    }

    public ReaderView createEngineFor(final String s, final ReadPosition params) {
        ReaderView createEngineForPath = null;
        if (!StringUtils.isEmpty(s)) {
            createEngineForPath = this.createEngineForPath(s, params);
        }
        return createEngineForPath;
    }

    /**
     * Only types 1 and 3 get a tool set; other types keep the dispatcher as the engine built it.
     * Errors and exceptions are printed and the view is returned anyway.
     */
    public ReaderView attachFilters(final ReaderView readerView, final int layoutType) {
        if (readerView != null) {
            try {
                final GestureDispatcher eventDispatcher = readerView.getEventDispatcher();
                switch (layoutType) {
                case 1: {
                    // Page, drag and selection tools are installed with the page tool selected,
                    // then the tool whose id is saved in the settings is selected if present.
                    eventDispatcher.setToolsAndSelect(new TouchListener[] { new PageTool(), new DragTool(), new SelectionTool() }, 0);
                    final TouchListener findTool = eventDispatcher.findTool(this.settings.pageLayout.textToolId);
                    if (findTool != null) {
                        eventDispatcher.setCurrentTool(findTool);
                        break;
                    }
                    break;
                }
                // Picture panning and drag tools, with the saved picture tool selected if found.
                case 3: {
                    readerView.getEventDispatcher().setToolsAndSelect(new TouchListener[] { new PicPanTool(), new DragTool() }, 0);
                    final TouchListener findTool2 = eventDispatcher.findTool(this.settings.pageLayout.picToolId);
                    if (findTool2 != null) {
                        eventDispatcher.setCurrentTool(findTool2);
                        break;
                    }
                    break;
                }
                }
            } catch (Error error) {
                error.printStackTrace();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return readerView;
    }

    /**
     * File categories do not match createEngine's layout types: category 1 builds a
     * ReaderController and category 2 a ReaderController2 on view 1. An unknown category leaves
     * the view null, and attachFilters passes null through.
     */
    public ReaderView createEngineForPath(final String path, final ReadPosition params) {
        ReaderView readerView = null;
        final PathPair parse = PathPair.parse(path);
        final String extension = FileItem.getExtension(parse.primaryPath);
        if (extension != null) {
            final int category = FileFormats.getCategory(extension);
            switch (category) {
            case 1: {
                readerView = ReaderController.create(this, path, params);
                break;
            }
            case 2: {
                readerView = new ReaderController2(this, ViewRegistry.getView(1));
                ((ReaderController2) readerView).openFromFile(path, params, extension);
                break;
            }
            case 3: {
                readerView = PicView.create(this, path, params);
                break;
            }
            case 4: {
                readerView = EpubBook.createFromPath(this, path, params);
                break;
            }
            }
            // The engine's own format type chooses the tool set when there is one; category is the
            // fallback, which has no effect on a null view.
            readerView = this.attachFilters(readerView, readerView != null ? readerView.getFormatType() : category);
        } else if (3 == FileFormats.getCategory(FileItem.getExtension(parse.secondaryPath))) {
            readerView = PicView.create(this, path, params);
        }
        return readerView;
    }

    /**
     * Parent directory of the engine's name, or null without an open engine.
     */
    public final String getBookName() {
        String parentDirectory = null;
        if (this.hasEngine()) {
            parentDirectory = FileItem.getParentDirectory((String) this.engine.getName());
        }
        return parentDirectory;
    }

    /**
     * The flag is stored as settings' bookmarked state; the scroll event is dispatched only on a
     * real change, inside the page lock.
     */
    public void setAutoScroll(final boolean autoScroll) {
        if (autoScroll != this.settings.isBookmarked()) {
            this.setPageLock(true);
            this.settings.setBookmarked(autoScroll);
            this.dispatchScroll(null);
            this.setPageLock(false);
        }
    }

    /**
     * Nothing happens unless the new style differs from the current one.
     */
    public void applyDisplayStyle(final TextStyle2 textStyle) {
        if (this.settings.settings.textStyle.differsFrom(textStyle)) {
            final ViewState viewState = this.settings;
            viewState.settings.textStyle = textStyle;
            viewState.settings.textStyle.setSize(textStyle.textSize);
            // viewState is the same object settings holds; mergeSettings then dispatches a page
            // flip.
            this.mergeSettings(viewState);
        }
    }

    public void refreshEngine() {
        if (this.hasEngine()) {
            this.engine.ensureLayout();
        }
    }

    /**
     * True with no open engine, so drawing is never held back when nothing is open.
     */
    public boolean isReadyToDraw() {
        return !this.hasEngine() || this.engine.isReady();
    }

    /**
     * For engine type 1 the answer is the selection's enabled state; otherwise it is true only
     * while an engine is open but not ready. No engine gives isReadyToDraw true, so false.
     */
    public boolean canGoBack() {
        boolean hasPrevPage = true;
        if (this.getEngineType() == 1) {
            hasPrevPage = this.settings.selection.isEnabled();
        } else if (this.isReadyToDraw()) {
            hasPrevPage = false;
        }
        return hasPrevPage;
    }

    /**
     * Without an open engine the selection state is left as it is.
     */
    public void setPageLock(final boolean enabled) {
        if (this.hasEngine()) {
            this.settings.selection.setEnabled(enabled);
        }
    }

    public boolean isAutoFlip() {
        return this.settings.selection.isVisible();
    }

    public boolean hasTrailingPage() {
        return this.getEngineType() == 1 && ((ReaderController2) this.engine).isSelTool();
    }

    /**
     * Seeks to the position's chapter offset; only a successful seek dispatches a resume event and
     * asks the listener to repaint.
     */
    public boolean jumpToChapter(final ReadPosition readPosition) {
        boolean b = false;
        if (this.hasEngine() && readPosition != null && this.engine.seekToPosition(readPosition.chapterOffset)) {
            this.dispatchResume(null);
            this.notifyListener(false, null);
            b = true;
        }
        return b;
    }

    /**
     * Same pattern as jumpToChapter, seeking by percentage.
     */
    public boolean zoomTo(final float percent) {
        boolean b = false;
        if (this.hasEngine() && this.engine.seekToPercent(percent)) {
            this.dispatchResume(null);
            this.notifyListener(false, null);
            b = true;
        }
        return b;
    }

    /**
     * Only type-1 engines, used as LayoutReader, can follow a chapter link; otherwise false.
     */
    public boolean seekChapter(final Chapter chapter) {
        boolean b = false;
        if (chapter != null && this.hasEngine() && this.engine.getFormatType() == 1) {
            b = ((LayoutReader) this.engine).gotoChapterLink(chapter);
        }
        return b;
    }

    /**
     * Hit test at (x, y) on a type-1 engine; null otherwise.
     */
    public Chapter findNote(final int x, final int y) {
        Chapter selection = null;
        if (this.hasEngine() && this.engine.getFormatType() == 1) {
            selection = ((LayoutReader) this.engine).getSelection(x, y);
        }
        return selection;
    }

    public TouchListener getRenderer() {
        TouchListener currentTool = null;
        if (this.hasEngine()) {
            currentTool = this.engine.getEventDispatcher().getCurrentTool();
        }
        return currentTool;
    }

    /**
     * Without an engine, the side items stored in settings are returned instead of page offsets.
     */
    public int[] getViewBounds() {
        int[] array;
        if (this.hasEngine()) {
            array = this.engine.getPageOffsets();
        } else {
            array = this.settings.scroll.getSideItems();
        }
        return array;
    }

    public int[] getColumnBounds() {
        int[] lineBreaks = null;
        if (this.hasEngine()) {
            lineBreaks = this.engine.getLineBreaks();
        }
        return lineBreaks;
    }

    public void resetSelection() {
        if (this.hasEngine()) {
            this.engine.clearLayoutCache();
        }
    }

    /**
     * The settings' paint object stands in when no engine is open, so the command checks always
     * have counts to read.
     */
    public PageRenderer getLayoutInfo() {
        PageRenderer renderer;
        if (this.hasEngine()) {
            renderer = this.engine.getRenderer();
        } else {
            renderer = this.settings.paint;
        }
        return renderer;
    }

    /**
     * This and the five methods below forward pointer and pinch input to the engine's gesture
     * dispatcher and drop it when no engine is open.
     */
    public void dispatchDown(final int pointerId, final int x, final int y) {
        if (this.hasEngine()) {
            this.engine.getEventDispatcher().dispatchDown(pointerId, x, y);
        }
    }

    public void dispatchUp(final int pointerId, final int x, final int y) {
        if (this.hasEngine()) {
            this.engine.getEventDispatcher().dispatchUp(pointerId, x, y);
        }
    }

    public void dispatchMove(final int pointerId, final int x, final int y) {
        if (this.hasEngine()) {
            this.engine.getEventDispatcher().dispatchMove(pointerId, x, y);
        }
    }

    public void dispatchPinchStart(final int pointerId, final int x1, final int y1, final int x2, final int y2) {
        if (this.hasEngine()) {
            this.engine.getEventDispatcher().dispatchPinchStart(pointerId, x1, y1, x2, y2);
        }
    }

    public void dispatchPinchEnd(final int pointerId, final int x1, final int y1, final int x2, final int y2) {
        if (this.hasEngine()) {
            this.engine.getEventDispatcher().dispatchPinchEnd(pointerId, x1, y1, x2, y2);
        }
    }

    public void dispatchPinchMove(final int pointerId, final int x1, final int y1, final int x2, final int y2) {
        if (this.hasEngine()) {
            this.engine.getEventDispatcher().dispatchPinchMove(pointerId, x1, y1, x2, y2);
        }
    }

    /**
     * A command the engine reports as having a pending change is available at once. Otherwise
     * availability comes from the layout counts.
     */
    public boolean isCommandAvailable(final int command) {
        boolean b = true;
        if (!this.hasEngine() || !this.engine.hasPendingChange(command)) {
            final PageRenderer layoutInfo = this.getLayoutInfo();
            switch (command) {
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16: {
                // Commands 7 to 16 map onto itemCounts[0] to itemCounts[9]; command 9, for
                // example, reads itemCounts[2] and is available only when that count is above 0.
                if (layoutInfo.itemCounts[command - 7] <= 0) {
                    b = false;
                }
                break;
            }
            case 19: {
                if (layoutInfo.prevCount <= 0) {
                    b = false;
                }
                break;
            }
            case 20: {
                if (layoutInfo.nextCount <= 0) {
                    b = false;
                }
                break;
            }
            case 21: {
                if (layoutInfo.firstCount <= 0) {
                    b = false;
                }
                break;
            }
            case 22: {
                if (layoutInfo.lastCount <= 0) {
                    b = false;
                }
                break;
            }
            case 23: {
                if (layoutInfo.volumeCount <= 0) {
                    b = false;
                }
                break;
            }
            case 24: {
                if (layoutInfo.noteCount <= 0) {
                    b = false;
                }
                break;
            }
            case 25: {
                if (layoutInfo.highlightCount <= 0) {
                    b = false;
                }
                break;
            }
            case 62: {
                if (layoutInfo.bookmarkCount <= 0) {
                    b = false;
                }
                break;
            }
            // Any command outside the listed ones is unavailable.
            default: {
                b = false;
                break;
            }
            }
        }
        return b;
    }

    /**
     * A command the engine reports as locked counts as enabled. Otherwise each listed command
     * passes its layout count to performAction as a command code and takes the result, and
     * unlisted commands stay false.
     */
    public boolean isCommandEnabled(final int command) {
        boolean performAction = false;
        if (!this.hasEngine() || !this.engine.isLocked(command)) {
            final PageRenderer layoutInfo = this.getLayoutInfo();
            switch (command) {
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16: {
                // For example, with itemCounts[0] equal to 0, command 7 calls performAction(0);
                // unless the listener or engine handles code 0, that falls to performAction's
                // default and gives false.
                performAction = this.performAction(layoutInfo.itemCounts[command - 7]);
                break;
            }
            case 19: {
                performAction = this.performAction(layoutInfo.prevCount);
                break;
            }
            case 20: {
                performAction = this.performAction(layoutInfo.nextCount);
                break;
            }
            case 21: {
                performAction = this.performAction(layoutInfo.firstCount);
                break;
            }
            case 22: {
                performAction = this.performAction(layoutInfo.lastCount);
                break;
            }
            case 23: {
                performAction = this.performAction(layoutInfo.volumeCount);
                break;
            }
            case 24: {
                performAction = this.performAction(layoutInfo.noteCount);
                break;
            }
            case 25: {
                performAction = this.performAction(layoutInfo.highlightCount);
                break;
            }
            case 62: {
                performAction = this.performAction(layoutInfo.bookmarkCount);
                break;
            }
            }
        } else {
            performAction = true;
        }
        return performAction;
    }

    /**
     * The page area is the margins rectangle; the clip is the region gathered by restorePosition,
     * or the whole page when none has been gathered.
     */
    public void drawPage(final Renderable renderable) {
        if (this.hasEngine()) {
            final IntRect pageRect = this.settings.margins.rect;
            IntRect positionHistory;
            if (this.positionHistory.isEmpty()) {
                positionHistory = pageRect;
            } else {
                positionHistory = this.positionHistory;
            }
            this.engine.drawPage(renderable, pageRect, positionHistory);
            // Clearing the region afterwards makes the next draw cover only what is marked after
            // this one.
            this.positionHistory.reset();
        }
    }

    /**
     * Load commands 105, 106, 109, 123 and 124 go to the listener first; if it handles one, no
     * repaint is requested here.
     */
    public void dispatchEvent(final int command, final Object param) {
        switch (command) {
        case 105:
        case 106:
        case 109:
        case 123:
        case 124: {
            if (this.listener != null && this.listener.handleAction(command, param)) {
                return;
            }
            break;
        }
        // Forward paging: if the engine has a next page, only a page-end event is dispatched;
        // otherwise the listener may take over, and failing that the engine moves to the next
        // chapter. 117 does the same backwards.
        case 116: {
            if (this.hasEngine()) {
                if (this.engine.hasNextPage()) {
                    this.dispatchPageEnd(null);
                    return;
                }
                if (this.listener != null && this.listener.handleAction(command, param)) {
                    return;
                }
                this.engine.skipToNextChapter();
                break;
            }
            break;
        }
        case 117: {
            if (this.hasEngine()) {
                if (this.engine.hasPrevPage()) {
                    this.dispatchPageBegin(null);
                    return;
                }
                if (this.listener != null && this.listener.handleAction(command, param)) {
                    return;
                }
                this.engine.skipToPrevChapter();
                break;
            }
            break;
        }
        }
        // Reached by every path that did not return, including unknown commands, so each of them
        // requests a full repaint.
        this.notifyListener(false, null);
    }

    public void notifyListener(final boolean b, final IntRect intRect) {
        if (this.listener != null) {
            this.listener.invalidateRegion(b, intRect);
        }
    }

    public void onReady() {
    }

    /**
     * null marks the whole margins rectangle. Otherwise the first rectangle is copied, and later
     * ones grow the region by union: marking (0,0,10,10) and then (20,20,30,30) gives (0,0,30,30)
     * for the next drawPage.
     */
    public void restorePosition(final IntRect intRect) {
        if (intRect == null) {
            this.positionHistory.copyFrom(this.settings.margins.rect);
        } else if (this.positionHistory.isEmpty()) {
            this.positionHistory.copyFrom(intRect);
        } else {
            this.positionHistory.union(intRect);
        }
    }

    /**
     * Skipped while busy or when the value is unchanged; a change dispatches a resume event.
     */
    public void setFontStyle(final byte battery) {
        if (!this.isBusy() && this.settings.spacing.getBattery() != battery) {
            this.settings.spacing.setBattery(battery);
            this.dispatchResume(null);
        }
    }

    /**
     * Updates the status values in settings.spacing (progress, time, title text) and, when
     * refreshIfChanged is true, dispatches a resume event only if they differ from the snapshot.
     */
    public void syncSettings(final boolean b, final boolean refreshIfChanged) {
        // Must come before the updates below, or the change check would compare the new values
        // with themselves.
        this.bookmarkStore.copyFrom(this.settings.spacing);
        if (this.hasEngine()) {
            this.settings.spacing.setProgress(this.engine.getPercent());
        }
        this.settings.spacing.updateTime();
        if (this.listener != null) {
            String text = this.listener.getTitle();
            if (!StringUtils.isEmpty(text)) {
                // drop the extension and anything up to the last-seen backslash
                final int index = text.indexOf(".");
                // Cuts at the first dot and then keeps what follows the first backslash:
                // "Books\novel.txt" gives "Books\novel" and then "novel", and "a\b\c.txt" gives
                // "b\c". A dot at index 0 is kept, and a trailing backslash leaves the text as it
                // is.
                if (index > 0) {
                    text = text.substring(0, index);
                }
                final int index2 = text.indexOf("\\");
                if (index2 >= 0 && index2 + 1 < text.length()) {
                    text = text.substring(index2 + 1);
                }
            } else {
                text = "";
            }
            this.settings.spacing.setText(text);
        }
        // With no listener the title text is left unchanged, but progress and time still count
        // toward the change check.
        if (refreshIfChanged && this.settings.spacing.isContentChanged(this.bookmarkStore)) {
            this.dispatchResume(null);
        }
    }

    /**
     * Returns null in this class.
     */
    public TimerTask createTimerTask(final long delay, final long period, final TaskScheduler taskScheduler) {
        return null;
    }

    public ViewCallback getListener() {
        return this.listener;
    }

    public void setListener(final ViewCallback listener) {
        this.listener = listener;
    }

    /**
     * The engine gets the listener only if one is open; command 128 goes to performAction either
     * way.
     */
    public void addNote(final PayloadEvent eventListener) {
        if (this.hasEngine()) {
            this.engine.setListener(eventListener);
        }
        this.performAction(128);
    }

    /**
     * Replaces the settings object, where mergeSettings merges into the current one; both dispatch
     * a page flip afterwards.
     */
    protected void setSettings(final ViewState viewState) {
        this.settings = viewState;
        this.dispatchPageFlip(null);
    }

    protected void mergeSettings(final ViewState viewState) {
        this.settings.mergeFrom(viewState);
        this.dispatchPageFlip(null);
    }

    /**
     * Hands n to the engine's onAction; does nothing without an open engine.
     */
    public void setPageIndex(final int n) {
        if (this.hasEngine()) {
            this.engine.onAction(n);
        }
    }

    /**
     * The listed keys are always accepted. 123 and 124 are accepted only for engine type 2, and
     * then only if the history has an entry in that direction. Any other key depends on the open
     * engine.
     */
    public boolean canHandle(final int key) {
        boolean b = false;
        switch (key) {
        case 109:
        case 110:
        case 113:
        case 127:
        case 125:
        case 120:
        case 119:
        case 102:
        case 107: {
            b = true;
            return b;
        }
        case 123: {
            if (this.getEngineType() == 2) {
                b = this.bookmarks.hasNext();
            }
            return b;
        }
        case 124: {
            if (this.getEngineType() == 2) {
                b = this.bookmarks.hasPrevious();
            }
            return b;
        }
        default: {
            if (this.hasEngine() && this.engine.isActionEnabled(key)) {
                b = true;
            }
            return b;
        }
        }
    }

    /** The command name the screens and tools use; see performAction. */
    public boolean handleCommand(final int command) {
        return performAction(command);
    }

    /**
     * The listener may consume the command first, then the engine may handle it; the local cases
     * run only when neither did. Handled commands, and the local commands 120, 123 and 124, return
     * true even when the navigation fails; unknown commands return false.
     */
    public boolean performAction(final int command) {
        boolean b = true;
        if ((this.listener == null || !this.listener.isKeyConsumed(command)) && (!this.hasEngine() || !this.engine.performAction(command))) {
            switch (command) {
            default: {
                b = false;
                break;
            }
            case 120: {
                this.setAutoScroll(!this.settings.isBookmarked());
                break;
            }
            case 123: {
                this.goToPrevBookmark();
                break;
            }
            case 124: {
                this.goToNextBookmark();
                break;
            }
            }
        }
        return b;
    }

    /**
     * Command 124 walks the history through getPrevious and moveBack. The current position is
     * recorded first, which also needs an open engine.
     */
    public boolean goToNextBookmark() {
        boolean b = false;
        if (this.syncBookmark(false)) {
            final BookUrl next = this.bookmarks.getPrevious();
            // The history cursor moves only after the load succeeds, so a failed load keeps it in
            // place; each failure path dispatches a navigate-failed event.
            if (next != null && this.loadBook(next.url, next.content)) {
                this.startBookLoad(next.url, true, 124);
                this.bookmarks.moveBack();
                b = true;
                return b;
            }
        }
        this.dispatchNavigateFailed(null);
        return b;
    }

    /**
     * Command 123 counterpart: reads getNext, reports 123 through startBookLoad, and moves forward
     * only on success.
     */
    public boolean goToPrevBookmark() {
        boolean b = false;
        if (this.syncBookmark(false)) {
            final BookUrl next = this.bookmarks.getNext();
            if (next != null && this.loadBook(next.url, next.content)) {
                this.startBookLoad(next.url, true, 123);
                this.bookmarks.moveForward();
                b = true;
                return b;
            }
        }
        this.dispatchNavigateFailed(null);
        return b;
    }

    /**
     * Returns true whenever an engine is open, even if its bookmark was null and nothing was
     * pushed.
     */
    public boolean syncBookmark(final boolean append) {
        boolean b = false;
        if (this.hasEngine()) {
            final BookUrl next = new BookUrl();
            next.url = (String) this.engine.getTitle();
            next.content = this.engine.getBookmark();
            if (next.content != null) {
                this.bookmarks.push(next, append);
            }
            b = true;
        }
        return b;
    }

    /**
     * Sets the flag on the shared event object and dispatches it as an add-bookmark event.
     */
    public void setScrollState(final boolean b) {
        this.scrollState.flag = b;
        super.dispatchAddBookmark(this.scrollState);
    }

    /** Called after a book load has been reported; subclasses may react. */
    public void startBookLoadNotify() {
    }

    /** A dialog of the reader is showing. */
    public boolean isPopupShowing() {
        return this.dialog != null && this.dialog.isShowing();
    }

    /**
     * The reference is cleared after dismissal, so isPopupShowing then reports false.
     */
    public void dismissPopup() {
        if (this.dialog != null) {
            this.dialog.dismiss();
            this.dialog = null;
        }
    }

    /** Taps act on the page (not while text is being selected). */
    public boolean isClickEnabled() {
        return !this.settings.isSelecting();
    }

    /** Stops a running fling of the text engine. */
    public void cancelDrag() {
        // Only type-1 engines are treated as LayoutReader here; other types are left alone.
        if (this.getEngineType() == 1) {
            ((LayoutReader) this.engine).cancelFling();
        }
    }

    /** Shows or hides the menu bars. */
    public void setMenuVisible(final boolean visible) {
        if (this.settings.isMenuShowing() != visible) {
            // the screen toggles its menu from the current state, which then changes
            this.dispatchPause(null);
            // The auto-scroll flag is set to the opposite of visible, and setAutoScroll dispatches
            // only if that changes it.
            this.setAutoScroll(!visible);
        }
    }
}
