/*
 * Runs a document-backed reader engine. The static create method picks a parser from the path's
 * extension, opens it, and hands it to an engine from the viewer. openBook then stores the book
 * and opens its path in the positioned renderer. Position, percent and content length come from
 * that renderer, while title, chapters and links come from the book; close clears both, and isOpen
 * then reports false. Bookmarks are loaded lazily from the host's source by title and handed back
 * by flushBookmarks. Layout and paint state live in the host's settings, and numbered actions are
 * gated by isActionEnabled and run by performAction.
 */
package com.peltario.txtreaderlib.viewer.cache;

import com.peltario.txtreaderlib.file.FileItem;
import com.peltario.txtreaderlib.file.FileFormats;
import com.peltario.txtreaderlib.file.PathPair;
import com.peltario.txtreaderlib.file.FileUtils;
import com.peltario.txtreaderlib.file.Entry;
import com.peltario.txtreaderlib.file.reader.parser.BookDocument;
import com.peltario.txtreaderlib.viewer.Renderable;
import com.peltario.txtreaderlib.viewer.TextViewer;
import com.peltario.txtreaderlib.viewer.event.PayloadEvent;
import com.peltario.txtreaderlib.viewer.event.ReaderListenerAdapter;
import com.peltario.txtreaderlib.viewer.event.ViewerEvent;
import com.peltario.txtreaderlib.viewer.geom.IntRect;
import com.peltario.txtreaderlib.viewer.gesture.GestureDispatcher;
import com.peltario.txtreaderlib.viewer.gesture.HtmlPanTool;
import com.peltario.txtreaderlib.viewer.model.PageContent;
import com.peltario.txtreaderlib.viewer.model.ReadPosition;
import com.peltario.txtreaderlib.viewer.layout.PageRenderer;
import com.peltario.txtreaderlib.viewer.render.PositionedRenderer;
import com.peltario.txtreaderlib.viewer.render.Renderer;

import java.util.Iterator;
import java.util.List;

public class ReaderController extends ReaderListenerAdapter implements DocumentReader {

    /**
     * Owning viewer. The constructor registers this controller as its listener, and it is used to
     * open other books, reach settings and store bookmarks.
     */
    protected TextViewer host;
    /**
     * Null after close. getCurPos, seekToPosition and getContentLength use it without a check, so
     * they need a controller that has not been closed.
     */
    protected PositionedRenderer viewport;
    /**
     * Lazy bookmark cache: null until getBookmarks loads it, and set back to null by gotoLink and
     * flushBookmarks.
     */
    protected List<PageContent> bookmarks;
    /**
     * Set only by openBook and cleared by close; isOpen needs it to be non-null and the book to
     * report open.
     */
    protected BookDocument book;
    /**
     * Created with this controller as its owner; the constructor puts in a pan tool, and close
     * clears all tools.
     */
    protected GestureDispatcher eventDispatcher = new GestureDispatcher(this);
    private PayloadEvent listener;

    /**
     * The cast needs the renderer to be a PositionedRenderer; any other renderer makes
     * construction throw ClassCastException.
     */
    public ReaderController(TextViewer host, Renderer renderer) {
        this.host = host;
        this.viewport = (PositionedRenderer) renderer;
        this.eventDispatcher.replaceWithTool(new HtmlPanTool());
        this.host.addListener(this);
    }

    public PayloadEvent getListener() {
        return this.listener;
    }


    public void setListener(final PayloadEvent listener) {
        this.listener = listener;
    }

    /**
     * Returns 0 once the renderer is gone, for example after close.
     */
    public float getPercent() {
        PositionedRenderer renderer = this.viewport;
        return renderer != null ? renderer.getPercent() : 0f;
    }

    /**
     * Returns false when there is no renderer; otherwise it returns the renderer's own seek
     * result.
     */
    public boolean seekToPercent(float pos) {
        boolean seeked = false;
        if (this.viewport != null) {
            seeked = this.viewport.seekPercent(pos);
        }

        return seeked;
    }

    public long getCurPos() {
        return this.viewport.getCurPos();
    }

    /**
     * Returns true as soon as the position has been handed to the renderer.
     */
    public boolean seekToPosition(long pos) {
        this.viewport.setCurPos(pos);
        return true;
    }

    public long getContentLength() {
        return this.viewport.getContentLength();
    }

    /**
     * Succeeds only when no book is open yet and the given book is non-null and already open. A
     * second book is refused until close runs. The renderer opens the book's own path at the given
     * position, which may be null.
     */
    public boolean openBook(BookDocument book, ReadPosition position) {
        boolean opened = false;
        if (!this.isOpen()) {
            if(book != null) {
                if(book.isOpen()) {
                    this.book = book;
                    this.viewport.open(book.getPath(), position);
                    opened = true;
                }
            }
        }

        return opened;
    }

    public CharSequence getTitle() {
        CharSequence title = "";
        if (this.isOpen()) {
            title = this.book.getTitle();
        }

        return title;
    }

    /**
     * Falls back to the title when the book has no name, and returns empty text when nothing is
     * open.
     */
    public CharSequence getName() {
        CharSequence name = "";
        if (this.isOpen()) {
            name = this.book.getName();
            if (name == null) {
                name = this.book.getTitle();
            }

        }

        return name;
    }

    public boolean isOpen() {
        return this.book != null ? this.book.isOpen() : false;
    }

    /**
     * Returns null when closed, unsupported or given a null link. Otherwise the link is split into
     * a primary and a secondary path. Only when the primary path equals this book's name, ignoring
     * case, is the secondary path returned. For example, primary "book.epub" with secondary
     * "ch2.html" gives "ch2.html" for a book named "BOOK.EPUB", and null for any other book.
     */
    public String getLinkTarget(String link) {
        PathPair linkPath;
        String target = null;
        if (this.isOpen() && link != null && this.isSupported()) {
            linkPath = PathPair.parse(link);
            if (!linkPath.hasPrimaryPath()) {
                return target;
            }
            else if (linkPath.primaryPath.equalsIgnoreCase((String) this.getName())) {
                return linkPath.secondaryPath;
            }
            else {
                return target;
            }
        }

        return target;
    }

    /**
     * Does nothing and returns false when no book is open. The steps run in order: start layout if
     * it is not running, close the book, clear gesture tools, reset the host position with a null
     * rectangle, and close the renderer. Both fields are nulled last, which turns isOpen false.
     */
    public boolean close() {
        boolean closed = false;
        if (this.isOpen()) {
            if (!this.isLayoutRunning()) {
                this.startLayout();
            }

            this.book.close();
            this.eventDispatcher.clearTools();
            if ( this.host != null) {
                this.host.restorePosition((IntRect) null);
            }

            if (this.viewport != null) {
                this.viewport.close();
            }

            this.viewport = null;
            this.book = null;
            closed = true;
        }

        return closed;
    }

    /**
     * Empty hook; startLayout passes false and stopLayout passes true.
     */
    protected void setLoading(boolean isLoading) {
    }

    /**
     * The summary is the book's format type text, or empty text when closed.
     */
    public CharSequence getSummary() {
        CharSequence summary = "";
        if (this.isOpen()) {
            summary = this.book.getFormatType();
        }

        return summary;
    }

    /**
     * Fixed engine type. create asks the viewer for an engine of the same value 2, and the
     * prev/next entry lookups pass it to FileFormats.
     */
    public int getFormatType() {
        return 2;
    }

    /**
     * Opens a different book, not a page of this one. FileFormats finds the entry before this
     * book's name, and the host opens it with flag 105, the same code performAction maps to this
     * method. Returns false when closed or when no earlier entry exists.
     */
    public boolean gotoPrevPage() {
        boolean opened = false;
        if (this.isOpen()) {
            String name = (String)this.getName();
            String path = FileFormats.findPreviousEntry(this.getFormatType(), name);
            if(path != null) {
                opened = this.host.openBookWithFlag(path, 105);
            }
        }
        return opened;
    }

    /**
     * Mirror of gotoPrevPage, using the next entry and flag 106.
     */
    public boolean gotoNextPage() {
        boolean opened = false;
        if (this.isOpen()) {
            String name = (String)this.getName();
            String path = FileFormats.findNextEntry(this.getFormatType(), name);
            if(path != null) {
                opened = this.host.openBookWithFlag(path, 106);
            }
        }

        return opened;
    }

    /**
     * Both page checks ask the book, and both are false for a closed or unsupported book.
     */
    public boolean hasPrevPage() {
        boolean hasPage = this.isSupported() ? this.book.hasPrevPage() : false;
        return hasPage;
    }

    public boolean hasNextPage() {
        return this.isSupported() ? this.book.hasNextPage(): false;
    }

    public List<Entry> getChapters() {
        return !this.isOpen() ? null :  this.book.getChapters();
    }

    public Entry getCurrentChapter() {
        Entry chapter = !this.isOpen() ? null : this.book.getCurrentChapter();
        return chapter;
    }

    /**
     * -1 means no book is open.
     */
    public int getChapterIndex() {
        return !this.isOpen() ? -1 : this.book.getChapterIndex();
    }

    /**
     * Opens a chapter rather than only testing for one. It joins this book's name with the next
     * chapter's path and returns whether the host opened that name. hasNextChapter does the same
     * with the previous chapter.
     */
    public boolean hasPrevChapter() {
        boolean opened = false;
        if (this.isOpen() && this.isSupported()) {
            Entry chapter = this.book.getNextChapter();
            if(chapter != null) {
                String link = PathPair.join((String) this.getName(), chapter.path);
                opened = this.host.openBookByName(link);
            }
        }

        return opened;
    }

    public boolean hasNextChapter() {
        boolean opened = false;
        if (this.isOpen() && this.isSupported()) {
            Entry chapter = this.book.getPrevChapter();
            if(chapter != null ) {
                String link = PathPair.join((String) this.getName(), chapter.path);
                opened = this.host.openBookByName(link);
            }
        }

        return opened;
    }

    /**
     * Reading state is saved before the book is asked to move, even if the move then fails. Only
     * when the book accepts the anchor is the bookmark cache dropped, the renderer reopened on the
     * book's path at the position, and the host's path reset with null.
     */
    public boolean gotoLink(String anchor, ReadPosition position) {
        boolean moved = false;
        if (this.isOpen() && anchor != null) {
            this.host.saveReadingState(false);
            if (this.book.gotoLink(anchor)) {
                this.bookmarks = null;
                if (this.viewport != null) {
                    this.viewport.open(this.book.getPath(), position);
                }

                this.host.resolvePath(null);
                moved = true;
            }
        }

        return moved;
    }

    public boolean isSupported() {
        boolean supported = this.isOpen() ? this.book.isSupported() : false;

        return supported;
    }

    /**
     * Compares the format type text with WEBSITE, ignoring case; create accepts the same literal
     * as an extension.
     */
    public boolean isWebsite() {
        return this.isOpen() ? "WEBSITE".equalsIgnoreCase((String) this.book.getFormatType()) : false;
    }

    /**
     * Uses the renderer whenever a book is open.
     */
    public PageContent getBookmark() {
        PageContent bookmark = this.isOpen() ? this.viewport.getBookmark(): null;
        return bookmark;
    }

    /**
     * A bookmark with the same chapter offset as a stored one counts as a duplicate: nothing is
     * added, but true is still returned. With stored offsets 10 and 40, adding 40 leaves the list
     * as it is and returns true, while adding 25 appends it. Additions go into the cached list and
     * reach the host's source only through flushBookmarks.
     */
    public boolean addBookmark(PageContent bookmark) {
        List<PageContent> list;
        Iterator<PageContent> iterator;
        boolean added = false;
        if (this.isOpen()) {
            list = this.getBookmarks();
            if (list != null) {
                iterator = list.iterator();
                while (true) {
                    if (!iterator.hasNext()) {
                        break;
                    }
                    else if (iterator.next().chapterOffset == bookmark.chapterOffset) {
                        added = true;
                        break;
                    }
                    else {
                        continue;
                    }
                }

                if (!added) {
                    list.add(bookmark);
                    added = true;
                }
            }
        }

        return added;
    }

    /**
     * Hands the cached list to the host's source under the book's title, then drops the cache so
     * the next getBookmarks reloads it. Does nothing if nothing was loaded.
     */
    public void flushBookmarks() {
        if (this.bookmarks != null) {
            this.host.source.listChildren(((String) this.getTitle()), false, this.bookmarks);
            this.bookmarks = null;
        }
    }

    /**
     * Loads once per cache lifetime from the host's source, keyed by title, and returns null when
     * closed.
     */
    public List<PageContent> getBookmarks() {
        List<PageContent> list;
        if (this.isOpen()) {
            if (this.bookmarks == null) {
                this.bookmarks = this.host.source.listEntries(((String) this.getTitle()), false);
            }

            list = this.bookmarks;
        }
        else {
            list = null;
        }

        return list;
    }

    /**
     * Empty body; the cache changes only through getBookmarks, addBookmark, gotoLink and
     * flushBookmarks.
     */
    public void setBookmarks(List<PageContent> bookmarks) {
    }

    public void clearBookmarks() {
    }

    public BookDocument getDocument() {
        return this.book;
    }

    /**
     * Always null for this engine.
     */
    public List<PageContent> getSavedBookmarks() {
        return null;
    }

    public List<Entry> getTableOfContents() {
        return this.isOpen() ? this.book.getTableOfContents() : null;
    }

    public boolean isBusy() {
        return false;
    }

    /**
     * Starts from true, so it reports success when closed, unsupported or without a previous
     * chapter; only a failing gotoLink gives false. jumpToPrevChapter makes the same move but
     * starts from false.
     */
    public boolean skipToPrevChapter() {
        boolean moved = true;
        if (this.isOpen() && this.isSupported()) {
            Entry chapter = this.book.getPrevChapter();
            if(chapter != null) {
                moved = this.gotoLink(chapter.path, null);
            }
        }

        return moved;
    }

    /**
     * Same as skipToPrevChapter, using the next chapter.
     */
    public boolean skipToNextChapter() {
        boolean moved = true;
        if (this.isOpen() && this.isSupported()) {
            Entry chapter = this.book.getNextChapter();
            if(chapter != null) {
                moved = this.gotoLink(chapter.path, null);
            }
        }

        return moved;
    }

    /**
     * Passes this controller as the second argument to draw2, and draws nothing after close.
     */
    public void drawPage(Renderable page, IntRect bounds, IntRect cropRect) {
        Renderer renderer = this.getViewport();
        if(renderer != null) {
            renderer.draw2(page, this, bounds, cropRect);
        }
    }

    /**
     * Every character gets type 0.
     */
    public byte getCharType(char ch) {
        return 0;
    }

    public Renderer getViewport() {
        return this.viewport;
    }

    public TextViewer getHost() {
        return this.host;
    }

    public GestureDispatcher getEventDispatcher() {
        return this.eventDispatcher;
    }

    /**
     * hasPendingChange, isLocked and onAction are no-ops that report nothing pending and nothing
     * locked.
     */
    public boolean hasPendingChange(int action) {
        return false;

    }

    public boolean isLocked(int action) {
        return false;
    }

    public void onAction(int action) {

    }

    /**
     * Codes 100, 104 to 106, 116, 117, 170 and 171 are always enabled, and 111, 118, 121, 122 and
     * 130 follow isSupported. All other codes are off. performAction acts only on 105, 106, 121
     * and 122.
     */
    public boolean isActionEnabled(int action) {
        boolean enabled;
        switch(action) {
            case 100:
            case 104:
            case 105:
            case 106:
            case 116:
            case 117:
            case 170:
            case 171: {
                enabled = true;
                return enabled;
            }
            case 118:
            case 121:
            case 122:
            case 130: {
                enabled = this.isSupported();
                return enabled;
            }
            case 111: {
                enabled = this.isSupported();
                return enabled;
            }
            default: {
                enabled = false;
                return enabled;
            }
        }
    }

    /**
     * Uses the previous chapter, and jumpToNextChapter uses the next one; these are the targets of
     * actions 122 and 121.
     */
    public boolean jumpToPrevChapter() {
        boolean moved = false;
        if (this.isSupported()) {
            Entry chapter = this.book.getPrevChapter();
            if(chapter != null) {
                moved = this.gotoLink(chapter.path, null);
            }
        }

        return moved;
    }

    /**
     * Returns false when unsupported or when there is no next chapter.
     */
    public boolean jumpToNextChapter() {
        boolean moved = false;
        if (this.isSupported()) {
            Entry chapter = this.book.getNextChapter();
            if(chapter != null) {
                moved = this.gotoLink(chapter.path, null);
            }
        }
        
        return moved;
    }

    /**
     * Page offsets and line breaks are the top and bottom item arrays of the host's scroll
     * settings, and clearLayoutCache resets that same object.
     */
    public int[] getPageOffsets() {
        return this.host.settings.scroll.getTopItems();
    }

    public int[] getLineBreaks() {
        return this.host.settings.scroll.getBottomItems();
    }

    public void clearLayoutCache() {
        this.host.settings.scroll.reset();
    }

    /**
     * This page renderer is the host's paint setting, separate from the viewport renderer.
     */
    public PageRenderer getRenderer() {
        return this.host.settings.paint;
    }

    /**
     * Layout counts as running while the host's layout task is not ready, so the task is started
     * only when it reports ready.
     */
    public void ensureLayout() {
        if (!this.isLayoutRunning()) {
            this.startLayout();
        }
    }

    public boolean isLayoutRunning() {
        return !this.host.settings.layoutTask.isReady();
    }

    /**
     * Runs in order: the loading hook gets false, the layout task starts, then auto-scroll is
     * dispatched with null. stopLayout leaves the task alone and passes true to the hook.
     */
    public void startLayout() {
        this.setLoading(false);
        this.host.settings.layoutTask.start();
        this.host.dispatchAutoScroll(null);
    }

    public void stopLayout() {
        this.setLoading(true);
        this.host.dispatchAutoScroll(null);
    }

    /**
     * A plain path needs a web-format extension and must either exist as a file or have the
     * extension WEBSITE; otherwise it returns null. A path with a secondary part takes its
     * extension from the primary part and skips those checks. For example, primary "a.zip" with
     * secondary "b.htm" uses zip. The parser is closed if either its open or openBook fails.
     */
    public static DocumentReader create(TextViewer viewer, String pathNameArg, ReadPosition position) {
        BookDocument document;
        String extension;
        ReaderController reader = null;

        PathPair linkPath = PathPair.parse(pathNameArg);
        if(!linkPath.hasSecondaryPath()) {
            extension = FileItem.getExtension(pathNameArg);
            if(!FileFormats.isWebFormat(extension)
                    || !FileUtils.isFile(pathNameArg) && !"WEBSITE".equalsIgnoreCase(extension)) {
                return reader;
            }
        } else {
            extension = FileItem.getExtension(linkPath.primaryPath);
        }

        document = FileFormats.createParser(extension);
        if(document != null) {
            if(!document.open(pathNameArg)) {
                document.close();
                return reader;
            }

            // The cast needs the viewer's engine for type 2 to be a ReaderController.
            reader = (ReaderController) viewer.createEngine(2);
            boolean opened = reader.openBook(document, position);
            if(!opened) {
                document.close();
                reader = null;
            }
        }

        return reader;
    }

    /**
     * Reports the four mapped codes as handled even when the navigation itself fails; any other
     * code returns false without acting.
     */
    public boolean performAction(int action) {
        boolean handled = false;
        switch(action) {
            case 105: {
                this.gotoPrevPage();
                handled = true;
                break;
            }
            case 106: {
                this.gotoNextPage();
                handled = true;
                break;
            }
            case 121: {
                this.jumpToNextChapter();
                handled = true;
                break;
            }
            case 122: {
                this.jumpToPrevChapter();
                handled = true;
                break;
            }
        }

        return handled;
    }
}
