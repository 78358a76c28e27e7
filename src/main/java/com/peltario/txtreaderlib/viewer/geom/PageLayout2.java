package com.peltario.txtreaderlib.viewer.geom;

import com.peltario.txtreaderlib.viewer.span.RangeNode;
import com.peltario.txtreaderlib.viewer.span.SpanSet;
import com.peltario.txtreaderlib.viewer.cache.ReaderView;
import com.peltario.txtreaderlib.viewer.layout.TextStyle2;
import com.peltario.txtreaderlib.viewer.layout.ViewState;
import com.peltario.txtreaderlib.viewer.model.Chapter;
import com.peltario.txtreaderlib.viewer.model.ChapterIndex;
import com.peltario.txtreaderlib.viewer.model.PageContent;
import com.peltario.txtreaderlib.viewer.model.ReadPosition;
import com.peltario.txtreaderlib.viewer.render.TextRenderer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A structure for storing text lines inside a page
 */
public final class PageLayout2 {

    /**
     * A list of text lines per page
     */
    public List<TextLine> lines = new ArrayList<TextLine>();

    /**
     * The number of lines per page
     */
    public int visibleLineCount = 16;

    /**
     * The width of content
     */
    public int contentWidth = 50;

    /**
     * Lines below this index that have more text are measured taller
     */
    public int softWrapLimit = -1;

    IntPoint firstLinePos = new IntPoint();
    IntPoint lastLinePos = new IntPoint();

    public int textLength;

    /**
     * The vertical position of first text line
     */
    public int firstLineTop;

    /**
     * The vertical position below the last text line
     */
    public int lastLineBottom;

    /**
     * The bounds of a character, reused between calls
     */
    IntRect lineBounds = new IntRect();

    /**
     * The temporary read position used to avoid unnecessary allocations.
     */
    ReadPosition cursor = new ReadPosition();

    ChapterIndex highlights;
    SpanSet annotations;

    Range anchorRange;

	/**
	 * Returns the highlights
	 */
	public ChapterIndex getHighlights() {
		return highlights;
	}
	
	/**
	 * Returns the annotations
	 */
	public SpanSet getAnnotations() {
		return annotations;
	}
    
	/**
	 * Returns the cached range for anchors
	 */
	public Range getAnchorRange() {
		return anchorRange;
	}
    
    /**
     * Returns a shared instance that the next call overwrites, so callers must copy it to keep it;
     * only the chapter offset and percent are refreshed.
     */
    public ReadPosition getFirstCursor() {
        if (lines.size() > 0) {
        	ReadPosition pos = lines.get(0).position;
            cursor.chapterOffset = pos.chapterOffset;
            cursor.percent = pos.percent;
            return cursor;
        }
        return null;
    }

    public ReadPosition getLastCursor() {
        // Unlike getFirstCursor, this returns a fresh copy of the last line's position.
        return lines.size() > 0? new ReadPosition(lines.get(lines.size()-1).position) : null;
    }

    public ReadPosition getLastLineEnd() {
        if (lines.size() > 0) {
            // Walks back from the last line so trailing empty lines are skipped; the result is the
            // offset of the last character, not one past it.
            for (int i = lines.size()-1; i >= 0; i--) {
                TextLine line = lines.get(i);
                if (line != null && !line.isEmpty()) {
                    return new ReadPosition(line.offsets[line.length-1]);
                }
            }
        }
        return null;
    }

    /**
     * Returns only the first two lines joined by a newline, or null for an empty page.
     */
    public PageContent getVisibleText() {
        PageContent content = null;
        if (lines.size() > 0) {
            content = lines.get(0).createSegment();
            if (lines.size() > 1) {
                content.appendRaw('\n');
                PageContent tuple = lines.get(1).createSegment();
                for (int i = 0; i < tuple.textLength(); i++) {
                    content.appendChar(tuple.text.charAt(i));
                }
            }
        }
        return content;
    }

    public boolean isAtStart() {
        // An empty page is never at the start, even though offset zero would otherwise match.
        return lines.size() == 0? false : lines.get(0).position.chapterOffset == 0;
    }

    /**
     * Returns true if the page contains No.Of expected lines
     */
    public boolean isFull() {
        return lines.size() == visibleLineCount;
    }

    /**
     * Returns true if the page contains more than No.Of expected lines
     */
    public boolean isOverfull() {
        // Overfull means two or more lines past visibleLineCount, so one spare line above or below
        // the page is still allowed.
        return lines.size() >= visibleLineCount + 2;
    }

    /**
     * Returns true if the page contains zero lines
     */
    public boolean isEmpty() {
        return lines.size() == 0;
    }

    /**
     * Clears the page and sets the line count and content width
     */
    public void reset(int visibleLineCount, int contentWidth) {
        lines.clear();
        clearAnchor();
        this.visibleLineCount = visibleLineCount;
        this.contentWidth = contentWidth;
    }

    /**
     * Recycles all lines back to the pool
     */
    public void recycleLines() {
        // Exceptions from the pool are swallowed, so a failure can leave lines and the anchor
        // uncleared.
        try {
            for (TextLine l: lines)  TextLinePool.recycle(l);
            lines.clear();

            clearAnchor();
        }
        catch (Exception ex) {}
    }
    
    /**
     * Obtains a line from the pool and adds it to the tail or the head of the page.
     */
    public void addNewLine(boolean tail) {
        TextLine line = TextLinePool.obtain();
        if (tail)
            lines.add(lines.size(), line);
        else
            lines.add(0, line);
    }

    /**
     * Append a cached line into the page
     */
    public void appendLine(TextLine line) {
        if (line != null)
            lines.add(lines.size(), line);
    }

    public void removeFirstLine() {
        if (!isEmpty())
            TextLinePool.recycle(lines.remove(0));
    }

    public void removeLastLine() {
        if (!isEmpty())
            TextLinePool.recycle(lines.remove(lines.size() - 1));
    }

    /**
     * Finds a plain text range which resides in page
     */
    public Range findVisibleRange() {
        Range ret = null;
        if (!isEmpty()) {
            // Searches from the middle line upward, then downward, so the range comes from a line
            // near the centre; the end is exclusive, one past the last char offset.
            for (int i = lines.size()/2; i >= 0; i--) {
                TextLine line = lines.get(i);
                if (line.length > 0) {
                    return new Range(line.offsets[0], line.offsets[line.length-1]+1);
                }
            }
            for (int i = lines.size()/2+1; i < lines.size(); i++) {
                TextLine line = lines.get(i);
                if (line.length > 0) {
                    return new Range(line.offsets[0], line.offsets[line.length-1]+1);
                }
            }
        }
        return ret;
    }

    public void applyStyle(ReaderView view, ViewState state) {
        TextRenderer renderer = (TextRenderer) view.getViewport();
        if (renderer != null) {
            renderer.applyStyle(state);
        }
    }
    
    public void removeStyle(ReaderView view, ViewState state) {
        TextRenderer renderer = (TextRenderer) view.getViewport();
        if (renderer != null) {
            // Calls onPrepare rather than a removal method, so the renderer goes back to its
            // prepared state.
            renderer.onPrepare(state);
        }
    }

    /**
     * Breaks a paragraph into lines and adds them to the head of the page
     * until the page is full.
     */
    public void layoutLine(ReaderView view, CharOffsets chars, long offset, ViewState state) {
        if (isFull())     // edge case, full page can not compose any more line
            return;

        // Lines are built in reverse: each new line is inserted at index 0, so newLines ends with
        // the paragraph's first line last.
        List<TextLine> newLines = new ArrayList<TextLine>();

        if (state.cursor.trimBlanks)
            chars.removeLeadingBlanks();
        // A blank paragraph still yields one line holding a single space, so empty paragraphs keep
        // their height.
        if (chars.isAllBlank()) {
            newLines.add(0, new TextLine());
            newLines.get(0).appendCharAt(view, ' ', contentWidth, offset);
        }
        else {
            newLines.add(0, new TextLine());

            // pad the first line when blanks are trimmed
            if (state.cursor.trimBlanks) {
                newLines.get(0).pad(view, contentWidth, chars.offsets[0], (byte)state.settings.textStyle.textSize);
            }

            int i = 0;
            while (i < chars.size) {
                // On success the char is consumed; on failure i is not advanced, so the same char
                // is retried on the next line.
                if (newLines.get(0).appendCharAt(view, chars.chars[i], contentWidth, chars.offsets[i])) {
                    i++;
                    continue;
                }
                // the line is full: retry the same char on a new line
                TextLine line = newLines.get(0);
                TextLine tailLine = null;
                // When breaking words, a script pair straddling the break moves the line's tail
                // onto the next line, and i steps back by the number of chars trimmed.
                if (state.cursor.breakWords && i > 0 && line.isSameScriptPair(chars.chars[i-1], chars.chars[i])) {
                	tailLine = line;
                }
                if (tailLine != null) {
                    int trimLength = tailLine.trimTail(contentWidth, new ReadPosition());
                    if (trimLength > 0) {
                        i -= trimLength;
                    }
                }
                newLines.add(0, new TextLine());
            }
        }

        // Since each line goes to index 0 and the paragraph's last line comes first in newLines,
        // the page keeps reading order; when the page fills, the paragraph's first lines are
        // dropped.
        Iterator<TextLine> iter = newLines.iterator();
        while (iter.hasNext() && !isFull())
            lines.add(0, iter.next());
    }

    /**
     * Finds overlapping ranges from the highlights and saves them
     */
    public void setHighlights(ChapterIndex index) {		
		if (index == null || index.isEmpty() || isEmpty()) {
			this.highlights = null;
			return;
		}
		// The page range runs from the first line's start to the last line's end position, as
		// chapter offsets.
		Chapter pageRange = new Chapter(
				lines.get(0).position.chapterOffset, 
				lines.get(lines.size() - 1).lastPosition().chapterOffset);
		// store the highlights to use them later
		highlights = index.findOverlapping(pageRange);
	}
	
    /**
     * Finds overlapping ranges from the annotations and saves them
     */
    public void setAnnotations(SpanSet spans) {
		if (spans == null || spans.isEmpty() || isEmpty()) {
			this.annotations = null;
			return;
		}
		
		spans = spans.findOverlapping(new RangeNode(
				lines.get(0).position.chapterOffset, 
				lines.get(lines.size() - 1).lastPosition().chapterOffset));
		// store the annotations to use them later
		this.annotations = spans;
    }
    
    public void clearAnchor() {
        this.anchorRange = null;
    }
    
    public void setAnchorRange(Range range) {
        this.anchorRange = range;
    }

    public void resetFromView(ViewState state) {
    	// measurePage fills size as {width, line count}, so reset takes them swapped.
    	int[] size = new int[]{0, 0};
    	state.measurePage(size);
        reset(size[1], size[0]);
    }

    /**
     * Copies the line count and content width from another page if this page is empty
     * @param page
     */
    public void copyConfig(PageLayout2 page) {
        // A page that already holds lines keeps its own settings, so its layout stays consistent.
        if (isEmpty()) {
            this.visibleLineCount = page.visibleLineCount;
            this.contentWidth = page.contentWidth;
        }
    }

    /**
     * Computes a position for first line, based on visibleLineCount
     *
     * @param pos
     * @param state
     */
    public void computeTopPosition(IntPoint pos, ViewState state) {
        TextStyle2 style = state.settings.textStyle;
        IntRect contentRect = state.getContentRect(false);

        // Centres the text column horizontally, for example a 320 wide content rect with 300 wide
        // text gives left plus 10.
        pos.x = contentRect.left + (contentRect.width() - contentWidth) / 2;

        // Centres visibleLineCount lines vertically; the leftover space plus leading is halved,
        // then the baseline offset is subtracted.
        int extra = (contentRect.height() - style.getLineHeight() * visibleLineCount);
        pos.y = (extra + style.leading)/ 2
                - state.selection.getBaseline();
        pos.y += contentRect.top;

        this.firstLineTop = pos.y;
    }

    public void computePosition(IntPoint pos, int linesCount, ViewState state) {
        TextStyle2 style = state.settings.textStyle;
        IntRect contentRect = state.getContentRect(false);

        // Pages past the chapter start are always placed as if full, so short last pages stay
        // top-aligned, not centred.
        if (!isAtStart()) {
            if (linesCount < visibleLineCount) {
                linesCount = visibleLineCount;
            }
        }

        pos.x = contentRect.left + (contentRect.width() - contentWidth) / 2;

        // Only a chapter-start page measured with all its lines uses measureHeight, which counts
        // taller wrapped lines.
        if (isAtStart() && linesCount == lines.size()) {
            int extra = (contentRect.height() - measureHeight(linesCount, state));
            pos.y = (extra + style.leading) / 2 - state.selection.getBaseline();
        }
        else {
            int extra = (contentRect.height() - style.getLineHeight() * linesCount);
            pos.y = (extra + style.leading)/ 2
                    - state.selection.getBaseline();
        }
        pos.y += contentRect.top;

        this.firstLineTop = pos.y;
    }

    public void computeLinesPosition(IntPoint pos, boolean last, ViewState state) {
        int linesCount = last? lines.size() : visibleLineCount;
        computePosition(pos, linesCount, state);
        // lastLineBottom matches the height rule computePosition used, so the top and bottom stay
        // consistent.
        if (isAtStart() && last) {
            pos.y += measureHeight(linesCount, state);
        }
        else {
            pos.y += linesCount * state.settings.textStyle.getLineHeight();
        }
        this.lastLineBottom = pos.y;
    }

    public int measureHeight(int linesCount, ViewState state) {
        TextStyle2 style = state.settings.textStyle;
        int height = 0;
        for (int i = 0; i < linesCount; i++) {
            // Lines below softWrapLimit with hasMore take 1.5 line heights, for example a 40 px
            // line height gives 60; with the default -1 no line qualifies.
            if (i < softWrapLimit && lines.get(i).hasMore) {
                height += style.getLineHeight() * 3 / 2;
            }
            else {
                height += style.getLineHeight();
            }
        }
        return height;
    }
    
    /**
     * Advances the scroll offset by the selection extent and reports in scroll
     * whether the first line moved (y) and whether the last line is visible (x)
     * @param scroll
     */
    public void scrollDown(IntPoint2 scroll, ViewState state) {
        // scroll.y is 1 when the first line has moved, and scroll.x is 1 when the last line is
        // still within the content rect.
        state.selection.offset += state.selection.animState.secondary;

        computeTopPosition(firstLinePos, state);
        computeLinesPosition(lastLinePos, false, state);
        IntRect contentRect = state.getContentRect(false);

        // the first line has scrolled out, move on by one line
        if (contentRect.top - firstLinePos.y >= state.settings.textStyle.textSize) {
            scroll.y = 1;
            int topY = firstLinePos.y + state.settings.textStyle.getLineHeight();
            state.selection.offset = 0;
            computeTopPosition(firstLinePos, state);
            state.selection.offset = firstLinePos.y - topY;
        }
        else {
            scroll.y = 0;
        }

        scroll.x = (lastLinePos.y > contentRect.bottom)? 0 : 1;
    }

    /**
     * Scrolls current page's lines by specified distance, and this function takes
     * current scrollOffset of selection and computes a new position for this
     * page, then it computes how many lines should be added or removed.
     * @param distance
     */
    public void scrollBy(int distance, IntPoint2 scroll, ViewState state) {
        // On return, scroll.x counts lines to add and scroll.y lines to remove, their direction
        // depending on the sign of distance.
        state.selection.offset += distance;

        computePosition(firstLinePos, lines.size(), state);
        computeLinesPosition(lastLinePos, true, state);

        IntRect contentRect = state.getContentRect(false);
        TextStyle2 style = state.settings.textStyle;
        if (distance >= 0) {
            int offset = 0;
            while (firstLinePos.y + style.getLineHeight() < contentRect.top) {
                firstLinePos.y += style.getLineHeight();
                offset++;
            }
            scroll.y = offset;

            offset = 0;
            while (lastLinePos.y <= contentRect.bottom) {
                lastLinePos.y += style.getLineHeight();
                offset++;
            }
            scroll.x = offset;
        }
        else {
            int offset = 0;
            while (firstLinePos.y >= contentRect.top) {
                firstLinePos.y -= style.getLineHeight();
                offset++;
            }
            scroll.x = offset;

            lastLinePos.y -= style.getLineHeight();
            offset = 0;
            while (lastLinePos.y > contentRect.bottom) {
                lastLinePos.y -= style.getLineHeight();
                offset++;
            }
            scroll.y = offset;
        }
        // limit the line count change to visibleLineCount + 2 lines in total
        int countDelta = scroll.x - scroll.y;
        // Keeps the page at no more than visibleLineCount + 2 lines, the isOverfull limit.
        if (lines.size() + countDelta > visibleLineCount+2)
            countDelta = visibleLineCount+2 - lines.size();

        state.selection.offset = 0;
        computePosition(lastLinePos, countDelta + lines.size(), state);

        // The new offset is the gap between the layouts for the new and the old line counts, so
        // the text stays still while lines change.
        state.selection.offset = lastLinePos.y - firstLinePos.y;
        computePosition(firstLinePos, lines.size(), state);
    }

    /**
     * Advances the scroll offset within the page and reports whether
     * the line index has changed
     * @param scroll
     */
    public void computeScrollInLine(IntPoint2 scroll, ViewState state) {
        TextStyle2 style = state.settings.textStyle;
        int fromIndex = state.selection.offset / style.getLineHeight();
        state.selection.offset += state.selection.animState.secondary;
        // The offset wraps to zero after a full page of lines, for example 16 lines of 40 px wrap
        // at 640.
        if (state.selection.offset >= visibleLineCount * style.getLineHeight()) {
            state.selection.offset = 0;
        }
        int toIndex = state.selection.offset / style.getLineHeight();

        if (fromIndex != toIndex) {
            scroll.x = 1;
            scroll.y = 1;
        }
        else {
            scroll.y = 0;
            // Without a line change, x is still 1 on the first step after a wrap or reset.
            scroll.x = (state.selection.offset == state.selection.animState.secondary)? 1 : 0;
        }
    }

    /**
     * Gets a line by index, or null if the index is out of range
     * @param index
     * @return
     */
    public TextLine getLine(int index) {
        return index < 0 || index >= lines.size()? null : lines.get(index);
    }

    /**
     * Get the bounds of a char
     *
     * @param charIndex
     */
    public IntRect getLineBounds(int lineIndex, int charIndex, ViewState state) {
        if (lineIndex >= lines.size() || lineIndex < 0 || charIndex < 0) {
            return null;
        }

        // The returned rect is shared and changes on the next call; charIndex is not checked
        // against the line's length.
        computePosition(firstLinePos, lines.size(), state);
        TextStyle2 style = state.settings.textStyle;

        float x = firstLinePos.x;
        int i = 0;
        TextLine line = lines.get(lineIndex);
        while (i < charIndex) {
            x += line.widths[i] + line.extraSpacing;
            i++;
        }
        lineBounds.top = firstLinePos.y + style.getLineHeight() * lineIndex;
        lineBounds.left = (int)x;
        lineBounds.right = (int)(x + line.widths[i]);
        lineBounds.bottom = lineBounds.top + style.textSize;

        return lineBounds;
    }

    @Override
    public String toString() {
        StringBuilder buf = new StringBuilder();
        for (int i = 0; i < lines.size(); i++) {
            TextLine line = lines.get(i);
            String content = new String(line.chars, 0, line.length);
            buf.append(String.format("Line %02d:", (i+1)) + content + "\n");
        }
        return buf.toString();
    }

    public String getTextFrom(int fromIndex) {
        try {
            StringBuilder buf = new StringBuilder();
            for (int i = fromIndex; i < lines.size(); i++) {
                String text = "";
                TextLine line = lines.get(i);
                // 如果第一行到结尾超过100个字，就不显示
                if (isAtStart() && line.hasMore && line.length > 100) {
                    continue;
                }
                text = new String(line.chars, 0, line.length);
                // A line starting with a space is treated as a new paragraph and gets a newline
                // before it, except at the start.
                if (text.indexOf(" ") == 0 && buf.length() > 0) {
                    text = "\n" + text;
                }
                buf.append(text);
            }
            textLength = buf.length();
            return buf.toString();
        }
        catch (Exception ex) {}

        return null;
    }
}
