/*
 * Declares the wider contract for reader engines that do their own text layout, on top of the base
 * reader view. It covers opening a file or chapter at a reading position, searching, paging and
 * zoom. It also covers layout geometry, text ranges, page styles, annotations and the chapter
 * catalog. The busy check from the base view is declared again here.
 */
package com.peltario.txtreaderlib.viewer.cache;

import com.peltario.txtreaderlib.composite.CompositeFile;
import com.peltario.txtreaderlib.viewer.geom.Range;
import com.peltario.txtreaderlib.viewer.model.PageContent;
import com.peltario.txtreaderlib.viewer.model.Chapter;
import com.peltario.txtreaderlib.viewer.model.ReadPosition;
import com.peltario.txtreaderlib.viewer.model.Segment;
import com.peltario.txtreaderlib.viewer.OneShotFlag;
import com.peltario.txtreaderlib.viewer.span.RangeNode;
import com.peltario.txtreaderlib.viewer.span.SpanSet;

import java.util.List;

public interface LayoutReader extends ReaderView {

    Chapter getSelection(int arg1, int arg2);

    /**
     * Takes a one-shot flag along with the position, as do openChapter, searchFrom and search.
     */
    Segment openFile(ReadPosition pos, String path, OneShotFlag flag);

    Segment openChapter(ReadPosition pos, int index, String anchor, OneShotFlag flag);

    List<PageContent> getBookmarksBetween(char c1, char c2);

    void setLayout(Range layout);

    boolean containsChapter(Chapter chapterRangeArg);

    RangeNode getTextRange(int startIndex, int endIndex);

    void setZoom(float scale);

    Range getLineLayout(int page, int charIndex);

    boolean isReady();

    /**
     * Declared again from the base view with an override marker; the contract is unchanged.
     */
    @Override
    boolean isBusy();

    boolean isPaging();

    SpanSet getPageStyle();


    boolean hasPage(int pageIndex);

    void refresh();

    boolean isAtEnd();

    CompositeFile getChapterCatalog();

    /**
     * These two take no arguments, like the base view's gotoPrevPage and gotoNextPage, and are
     * separate methods from them.
     */
    boolean gotoPrevPage2();

    boolean gotoNextPage2();

    boolean isLayoutIdle();

    boolean isReadyToDraw();

    boolean gotoChapterLink(Chapter chapter);

    SpanSet getAnnotations();

    List<PageContent> scanChapters(char from, char to);

    boolean hasCustomChapters();

    /**
     * Has the same parameters as search, plus an integer offset placed before the text.
     */
    Segment searchFrom(ReadPosition position, int offset, String text, OneShotFlag flag);

    Segment search(ReadPosition position, String text, OneShotFlag flag);

    boolean cancelFling();
}
