/*
 * Defines the base contract that each reader engine gives the viewer. It covers open state, title
 * and name, bookmarks, table of contents, page and chapter navigation, seeking by percent or
 * position, layout control, drawing, gestures and numbered actions. It also holds state and
 * action-code constants, and gives defaults for readiness and for the layout-running pair.
 */
package com.peltario.txtreaderlib.viewer.cache;

import com.peltario.txtreaderlib.file.Entry;
import com.peltario.txtreaderlib.viewer.Renderable;
import com.peltario.txtreaderlib.viewer.TextViewer;
import com.peltario.txtreaderlib.viewer.event.PayloadEvent;
import com.peltario.txtreaderlib.viewer.geom.IntRect;
import com.peltario.txtreaderlib.viewer.gesture.GestureDispatcher;
import com.peltario.txtreaderlib.viewer.model.PageContent;
import com.peltario.txtreaderlib.viewer.model.ReadPosition;
import com.peltario.txtreaderlib.viewer.layout.PageRenderer;
import com.peltario.txtreaderlib.viewer.render.Renderer;

import java.util.List;

public interface ReaderView {

    /**
     * State codes 0 to 4; no method in this interface reads them.
     */
    static final int STATE_IDLE = 0;
    static final int STATE_LOADING = 1;
    static final int STATE_OPEN = 2;
    static final int STATE_ERROR = 3;
    static final int STATE_CLOSED = 4;

    /**
     * Equals 100, the lowest action code the controller's isActionEnabled switch lists.
     */
    static final int CODE_BASE = 100;

    boolean isBusy();

    /**
     * Ready means open unless an engine overrides it.
     */
    default boolean isReady() {
        return isOpen();
    }

    PageContent getBookmark();

    List<PageContent> getSavedBookmarks();

    List<Entry> getTableOfContents();

    void clearBookmarks();

    void flushBookmarks();

    List<PageContent> getBookmarks();

    boolean skipToPrevChapter();

    boolean skipToNextChapter();

    Renderer getViewport();

    PageRenderer getRenderer();

    int[] getPageOffsets();

    int[] getLineBreaks();

    void clearLayoutCache();

    TextViewer getHost();

    void ensureLayout();

    /** Engines override this or isLayoutReady. */
    default boolean isLayoutRunning() {
        return !isLayoutReady();
    }

    /**
     * Each default returns the negation of the other, so an engine must override at least one of
     * them before either call can return.
     */
    default boolean isLayoutReady() {
        return !isLayoutRunning();
    }

    void startLayout();

    void stopLayout();

    byte getCharType(char arg1);

    GestureDispatcher getEventDispatcher();

    PayloadEvent getListener();

    String getLinkTarget(String arg1);

    void setListener(PayloadEvent arg1);

    void drawPage(Renderable page, IntRect bounds, IntRect cropRect);

    void setBookmarks(List<PageContent> arg1);

    boolean seekToPercent(float percent);

    boolean hasPendingChange(int position);

    boolean seekToPosition(long position);

    boolean addBookmark(PageContent bookmark);

    float getPercent();

    boolean gotoLink(String url, ReadPosition position);

    boolean isLocked(int position);

    long getCurPos();

    void onAction(int action);

    boolean performAction(int action);

    boolean isActionEnabled(int action);

    CharSequence getTitle();

    CharSequence getName();

    boolean isOpen();

    boolean close();

    CharSequence getSummary();

    int getFormatType();

    boolean gotoPrevPage();

    boolean gotoNextPage();

    boolean hasPrevPage();

    boolean hasNextPage();

    List<Entry> getChapters();

    Entry getCurrentChapter();

    int getChapterIndex();

    boolean hasPrevChapter();

    boolean hasNextChapter();

    boolean isSupported();

    boolean isWebsite();

}
