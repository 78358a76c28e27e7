/*
 * Turns a chapter's character stream into laid-out lines and pages and moves a read position
 * through it. A TextSource supplies forward and backward single-character reads, seeks, and the
 * current offset through length(). readLineChars does the forward line filling, readLineEnd and
 * readBackToLineEnd do the backward line collection, and the page builders drive one or the other
 * into a PageLayout2. The fields atLineStart, pageCount and savedPosition carry line-start state
 * from one call to the next, and seekToPosition or the search methods reset it. Each page builder
 * calls applyStyle before it fills lines and removeStyle after.
 */
package com.peltario.txtreaderlib.viewer.render;

import com.peltario.txtreaderlib.composite.CompositeFile;
import com.peltario.txtreaderlib.util.StringUtils;
import com.peltario.txtreaderlib.viewer.OneShotFlag;
import com.peltario.txtreaderlib.viewer.cache.ReaderController2;
import com.peltario.txtreaderlib.viewer.cache.ReaderView;
import com.peltario.txtreaderlib.viewer.geom.CharOffsets;
import com.peltario.txtreaderlib.viewer.geom.IntRect;
import com.peltario.txtreaderlib.viewer.geom.PageLayout2;
import com.peltario.txtreaderlib.viewer.geom.TextLine;
import com.peltario.txtreaderlib.viewer.geom.TextSource;
import com.peltario.txtreaderlib.viewer.layout.ViewState;
import com.peltario.txtreaderlib.viewer.model.PageContent;
import com.peltario.txtreaderlib.viewer.model.ReadPosition;
import com.peltario.txtreaderlib.viewer.model.Segment;
import com.peltario.txtreaderlib.file.codec.CharCodec;
import com.peltario.txtreaderlib.file.data.DataSource2;
import com.peltario.txtreaderlib.file.Entry;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds text pages within chapters and navigates the text source.
 */
public final class TextNavigator {

    /**
     * Current text source; most methods dereference it without a null check, so setReader must
     * have succeeded before they are called.
     */
    protected TextSource reader;
    /**
     * Offset where the last line read or seek ended; readLineChars compares a new line's start
     * with it to tell whether atLineStart still applies.
     */
    protected ReadPosition savedPosition = new ReadPosition();

    /**
     * True when the next character begins a paragraph; set after newlines and paragraph breaks,
     * cleared by any appended character.
     */
    protected boolean atLineStart = false;
    /**
     * Reset to 0 at each paragraph boundary; in mode 1 the page builders raise it to 1 after
     * inserting the single blank wrapped line that opens a paragraph.
     */
    protected int pageCount = 0;
    /**
     * One-character buffers shared by the read methods, so their contents only matter right after
     * the read that filled them.
     */
    private char[] charBuf = new char[1];
    private char[] peekBuf = new char[1];

    public TextNavigator() {
    }

    /**
     * Rejects a missing or unready source before the current one is released, so a failed call
     * keeps the old reader; an offset the new source cannot seek to falls back to 0.
     */
    public boolean setReader(TextSource r, long offset) {
        if (r == null || !r.isReady()) {
            return false;
        }
        close();
        this.reader = r;
        if (!reader.canSeek(offset)) {
            offset = 0;
        }
        return reader.seek(offset);
    }

    // Switches to the named chapter if it exists and seeks to offset.
    public boolean searchFrom(String name, long offset) {
        // containsKeyword needs a non-null reader and file, which this guard ensures.
        if (reader == null || reader.getCompositeFile() == null || name == null) {
            return false;
        }
        if (containsKeyword(name)) {
            if (reader.getCompositeFile().hasChapter(name)) {
                atLineStart = true;
                // With savedPosition at 0 and atLineStart true, a first line read at offset 0
                // keeps atLineStart and is marked wrapped; a line starting anywhere else clears
                // it.
                savedPosition.chapterOffset = 0;  //invalidate saved page.
                pageCount = 0;
                reader.reset();
                reader.seek(offset);
                return true;
            }
        }
        return false;
    }

    /**
     * Same validation and state reset as searchFrom, but the target is either offset 0 or the file
     * end given by getLength2.
     */
    public boolean searchAndSeek(String name, boolean jump2end) {
        if (reader == null || reader.getCompositeFile() == null || name == null) {
            return false;
        }
        if (!containsKeyword(name)) {
            return false;
        }

        CompositeFile textFile = reader.getCompositeFile();
        if (!textFile.hasChapter(name)) {
            return false;
        }

        //invalidate
        atLineStart = true;
        savedPosition.chapterOffset = 0;  //invalidate saved page.
        pageCount = 0;

        long offset = jump2end ? textFile.getLength2() : 0;
        reader.reset();
        reader.seek(offset);
        return true;
    }


    public CompositeFile getChapter() {
        return reader != null ? reader.getCompositeFile() : null;
    }

    public boolean isReady() {
        return reader != null && reader.isReady();
    }

    /**
     * Dereferences reader and its composite file directly; callers in this class check both first.
     */
    public boolean containsKeyword(String ch) {
        return reader.getCompositeFile().isValidName(ch);
    }

    public boolean close() {
        if (reader != null) {
            reader.release();
            reader = null;
        }
        return true;
    }

    public String getChapterTitle() {
        return reader != null ? reader.getCompositeFile().getTitle().toString() : "";
    }

    /**
     * Prefers the author over the title when the file has an author.
     */
    public CharSequence getDisplayTitle() {
        if (reader != null) {
            CompositeFile textFile = reader.getCompositeFile();
            CharSequence author = textFile.getAuthor();
            return author != null ? author : textFile.getTitle();
        }
        return "";
    }

    /**
     * Despite the name, returns the file's total length, which findParagraphs uses as the
     * denominator of each entry's percent.
     */
    public long getChapterOffset() {
        return reader != null ? reader.getCompositeFile().getLength2() : 0;
    }

    /**
     * Scans the whole text from offset 0 for entries of the form start tag, optional blanks or
     * punctuation, one or more title-mark characters, optional blanks, end tag, plus up to 99
     * characters up to the next newline. Returns null when the source is not ready.
     */
    public List<PageContent> findParagraphs(char startTag, char endTag) {
        if (!isReady()) return null;
        seekToPosition(new ReadPosition());

        char[] c2 = new char[2];
        PageContent paragraph = null;
        List<PageContent> paragraphs = new ArrayList<>();
        boolean useCache = false;

        // useCache steps back one char so that it is read again
        while (!useCache || reader.readCharsBackward(c2)) {
            // When the previous pass set useCache, the loop condition has already stepped back one
            // character so the character that ended that attempt is read again as a possible start
            // tag.
            useCache = false;
            if (paragraph == null) {
                paragraph = new PageContent();
            } else {
                paragraph.clearContent();
            }

            // Entry offset is the position before the start tag; for example, offset 500 in a
            // 2000-char file gives percent 0.25.
            paragraph.chapterOffset = reader.length();
            paragraph.percent = (paragraph.chapterOffset * 1.0f / getChapterOffset());

            //find paragraph start.
            if (!reader.readChars(c2)) {
                // End of text is the normal exit: the collected list is deduplicated and returned.
                removeAdjacentDuplicates(paragraphs);
                return paragraphs;
            }

            // A non-matching character keeps the same PageContent object, which is cleared at the
            // top of the next pass.
            if (startTag != c2[0]) {
                continue;
            }

            paragraph.appendChar(c2[0]); //append start tag
            // Overwrites the start tag in c2 so the loops below test only characters read after
            // it.
            c2[0] = CharCodec.defaultChar();

            // skip blanks and punctuation.
            while (CharCodec.isBlank(c2[0]) || CharCodec.isPunctuation(c2[0])) {
                if (!reader.readChars(c2)) {
                    removeAdjacentDuplicates(paragraphs);
                    return paragraphs;
                }
            }

            // append the mid text.
            int tmpType = 0;
            // tmpType counts title-mark characters; they are appended to the entry text.
            while (CharCodec.isTitleMark(c2[0])) {
                tmpType++;
                paragraph.appendChar(c2[0]);
                if (!reader.readChars(c2)) {
                    removeAdjacentDuplicates(paragraphs);
                    return paragraphs;
                }
            }

            // No title mark follows the start tag, so step back and re-examine the character that
            // broke the match.
            if (tmpType == 0) {
                useCache = true;
                continue;
            }

            while (CharCodec.isBlank(c2[0])) {
                if (!reader.readChars(c2)) {
                    removeAdjacentDuplicates(paragraphs);
                    return paragraphs;
                }
            }

            // Only a closing end tag produces an entry; anything else discards the partial text.
            if (c2[0] == endTag) {
                paragraph.appendChar(c2[0]);  //append end tag
                // pos is just after the end tag; scanning resumes there after the trailing context
                // is captured, so that context can also contain further entries.
                long pos = reader.length();
                int len = paragraph.textLength();
                // Stops when the entry text reaches 99 characters, at a newline, or at end of
                // text.
                while (len < 99 && reader.readChars(c2)) {
                    if (CharCodec.isNewline(c2[0])) {
                        break;
                    }
                    paragraph.appendChar(c2[0]);
                    len = paragraph.textLength();
                }

                paragraphs.add(paragraph);
                reader.seek(pos);
                paragraph = null;
                useCache = false;

            } else {
                // A second start tag breaking the match is re-read as the start of a new attempt.
                useCache = c2[0] == startTag;
            }
        }

        // Reached only when stepping back one character fails, in which case null is returned
        // instead of the list.
        return null;
    }

    /**
     * Keys compare text with spaces removed and case ignored; of two adjacent equal entries the
     * earlier one is removed and the later kept, e.g. "[A] x" then "[a]x" leaves only "[a]x".
     */
    private void removeAdjacentDuplicates(List<PageContent> paragraphs) {
        String preKey = "";
        if (paragraphs != null && paragraphs.size() > 0) {
            for (int i = 0; i < paragraphs.size(); i++) {
                String key = paragraphs.get(i).text.toString().replaceAll(" ", "");
                if (key.equalsIgnoreCase(preKey)) {
                    if (i > 0) {
                        // i is stepped back because removing the earlier entry shifts the current
                        // one down to i - 1.
                        paragraphs.remove(i - 1);
                        i--;
                    }
                } else {
                    preKey = key;
                }
            }
        }
    }

    /**
     * Searches forward from the current offset for an exact, case-sensitive match of key and
     * returns its start and end offsets, or Segment.EMPTY on bad input, end of text or
     * cancellation.
     */
    public Segment findText(int times, String key, OneShotFlag action) {

        if (!isReady() || isAtEnd() || key == null || key.length() < 1) {
            return Segment.EMPTY;
        }

        char[] c2 = new char[2];
        // Skips times characters first, so a repeat search can start past the previous hit.
        int hitTimes = times;
        for (int i = 0; i < hitTimes; i++) {
            if (!reader.readChars(c2)) {
                return Segment.EMPTY;
            }
        }

        do {
            // The flag is polled once per candidate position, letting another caller cancel a long
            // scan.
            if (action != null && action.getFlag()) {
                return Segment.EMPTY;
            }

            // pos2 is the offset before the candidate first character and becomes the segment
            // start.
            long pos2 = reader.length();
            if (!reader.readChars(c2)) {
                return Segment.EMPTY;
            }

            // In a do-while(true), continue jumps to the always-true condition and tries the next
            // character.
            if (key.charAt(0) != c2[0]) {
                continue;
            }

            // pos is just after the candidate first character; a failed comparison resumes there,
            // so overlapping matches such as "aab" for key "ab" are still found.
            long pos = reader.length();
            boolean found = true;

            for (int i = 1; i < key.length(); i++) {
                if (!reader.readChars(c2)) {
                    return Segment.EMPTY;
                }

                if (key.charAt(i) != c2[0]) {
                    found = false;
                    break;
                }
            }

            if (found) {
                // Segment end is the offset just past the last matched character.
                return new Segment(true, pos2, reader.length());
            }

            reader.seek(pos);

        } while (true);
    }


    public List<PageContent> getParagraphs() {
        return reader != null ? reader.getCompositeFile().getImages() : null;
    }

    public List<Entry> getCatalog() {
        return reader != null ? reader.getCompositeFile().getToc() : null;
    }


    // Adds the next line of text to this line.  If the line was empty to begin
    // with, the line will hold the full text.
    public boolean readLineChars(ReaderView viewer, int layer, TextLine line, final ViewState state) {
        // Becomes false only when the source runs out of characters, which tells fillLines to
        // stop.
        boolean fillLine = true;

        line.position.chapterOffset = reader.length();
        // A line that does not start where the last one ended came after a seek, so the stored
        // line-start state no longer applies.
        if (line.position.chapterOffset != savedPosition.chapterOffset) {
            atLineStart = false;
        }

        // Paragraph-start lines get the leading pad sized from the text style when the cursor is
        // active.
        if (atLineStart && state.cursor.active) {
            line.pad(viewer, layer, line.position.chapterOffset, (byte) state.settings.textStyle.textSize);
        }

        line.wrapped = atLineStart;

        // Set after a line break when allowNewline lets the line continue: the next character
        // either joins this line or, if the line may break after it, is pushed back and the line
        // ends.
        boolean justFetchParagraphStart = false;
        do {
            // Offset of the character about to be read, used to push it back when it cannot go on
            // this line.
            long save = reader.length();

            if (!reader.readChars(charBuf)) {
                fillLine = false;
                break;
            }

            if (justFetchParagraphStart) {
                if (line.canBreakAfter(charBuf[0])) {
                    reader.seek(save);
                    break;
                }

                justFetchParagraphStart = false;
            }

            //check blank starting newline
            //skip blanks if cursor is active.
            if (state.cursor.active && (CharCodec.isBlank(charBuf[0]) || CharCodec.isPunctuation(charBuf[0]))) {
                // At a paragraph start with an active cursor, leading blanks and punctuation are
                // dropped.
                if (atLineStart) { //skip blank
                    continue;
                }
            }

            if (CharCodec.isNewline(charBuf[0])) {
                // A newline followed by another newline consumes both; any other following
                // character is pushed back, so "\n\n" and "\n" each end the line once.
                long save2 = reader.length();
                if (!reader.readChars(charBuf)) {
                    fillLine = false;
                } else {
                    if (!CharCodec.isNewline(charBuf[0])) {
                        reader.seek(save2);
                    }
                    atLineStart = true;
                    pageCount = 0;
                    // In allowNewline mode the break does not end the line; the loop goes on to
                    // test the next character.
                    if (state.cursor.allowNewline) {
                        justFetchParagraphStart = true;
                        continue;
                    }
                }
                break;
            }

            // A paragraph-break character ends the line like a newline, except no pair is
            // consumed.
            if (CharCodec.isParagraphBreak(charBuf[0])) {
                atLineStart = true;
                pageCount = 0;

                if (state.cursor.allowNewline) {
                    justFetchParagraphStart = true;
                    continue;
                }
                break;
            }

            atLineStart = false;
            // appendCharAt returns true while the character fits; false means the line is full and
            // this character belongs to the next line.
            if (line.appendCharAt(viewer, charBuf[0], layer, save)) {
                continue;
            }

            // Text doesn't fit.  Rewind first.
            if (state.cursor.allowBreak && line.canBreakBefore(charBuf[0])) {
                // When breaking is allowed before this character, trimTail moves the line's tail
                // back to a break point and reports where reading must resume; a negative code
                // leaves only this character to push back.
                ReadPosition trimPos = new ReadPosition();
                int code = line.trimTail(layer, trimPos);
                if (code >= 0) {
                    reader.seek(trimPos.chapterOffset);
                } else {
                    reader.seek(save); // can't safely trim.
                }
            } else {
                reader.seek(save);
            }

            break;

        } while (true);

        // Records where this line ended so the next call can tell whether it continues from here.
        savedPosition.chapterOffset = reader.length();
        return fillLine;
    }

    // pass-through chars without any processing
    public boolean feedChars(ReaderView viewer, int layer, TextLine line, final ViewState state, String text) {

        // Bypasses the reader entirely: characters go straight into the line until one is refused,
        // and the result is always true.
        for (char ch : text.toCharArray()) {
            if (!line.forceAppendChar(viewer, ch, layer)) {
                break;
            }
        }

        return true;
    }

    // Reads the next line, skipping empty or blank lines unless the mode is negative.
    public boolean fillLines(ReaderView viewer, int layer, TextLine line, final ViewState state) {
        // Returns false once the text runs out, even if this pass produced a partial line.
        boolean more = true;
        // The offset before any skipped blank lines; it becomes the line's position so the line
        // points at where reading started.
        long savePos = reader.length();
        while (more) {
            if (!readLineChars(viewer, layer, line, state)) {
                more = false;
                continue;
            }

            //check skip empty or space line
            if (state.cursor.mode < 0 || !line.isEmpty() && !line.isSpaceOnly()) {
                // Negative modes keep every line; other modes accept only lines with non-space
                // content.
                break;
            }

            // A blank line is cleared and the next line is read into the same TextLine.
            line.reset();
        }

        line.position.chapterOffset = savePos;

        return more;
    }


    // Builds page text.
    public boolean layoutPage(ReaderView viewer, PageLayout2 ll, boolean aborted, final ViewState state) {
        // Style is applied before any measuring and removed on every path before returning.
        ll.applyStyle(viewer, state);
        // Nothing is laid out once the reader is at end of text.
        boolean ok = !isAtEnd();

        if (ok) {
            ll.addNewLine(true);

            // In mode 1 the first line of a new paragraph is an empty wrapped line placed at the
            // current offset; pageCount going to 1 makes the next call read real text.
            if (state.cursor.mode == 1 && atLineStart && pageCount == 0) {
                pageCount++;
                TextLine line = ll.lines.get(ll.lines.size() - 1);
                line.wrapped = true;
                line.position.chapterOffset = reader.length();
            } else {
                TextLine line = ll.lines.get(ll.lines.size() - 1);
                ok = fillLines(viewer, ll.contentWidth, line, state);

            }
        }

        // aborted drops the layout's first line after the new line is added.
        if (aborted) {
            ll.removeFirstLine();
        }

        ll.removeStyle(viewer, state);

        return ok;
    }

    /**
     * Returns the trimmed name of the viewer's current chapter, or an empty string when there is
     * none.
     */
    public String extractTitle(ReaderView viewer) {
        String rawTitle = "";
        if (viewer.getCurrentChapter() != null && !StringUtils.isEmpty(viewer.getCurrentChapter().name)) {
            rawTitle = viewer.getCurrentChapter().name.trim().toString();
        }
        return rawTitle;
    }

    /**
     * Fills the page's visible lines, laying the chapter title out first only when a chapter name
     * exists and the viewer summary equals "KOC", ignoring case.
     */
    public boolean layoutTitledPage(ReaderView viewer, PageLayout2 layout, ViewState state) {

        // Style is applied before either fill path and removed after it.
        layout.applyStyle(viewer, state);
        String rawTitle = extractTitle(viewer);
        String info = (String) viewer.getSummary();

        boolean ok;
        if (!StringUtils.isEmpty(rawTitle) && !StringUtils.isEmpty(info) && info.equalsIgnoreCase("KOC")) {  //如果有章节名
            ok = appendLinesWithText(viewer, layout, state, rawTitle, true);

        } else {
            ok = appendLines(viewer, layout, state, true);
        }

        layout.removeStyle(viewer, state);
        return ok;
    }

    /**
     * Fills from the current line count up to visibleLineCount, using the same mode-1 blank-line
     * rule as layoutPage; returns false as soon as the text runs out.
     */
    private boolean appendLines(ReaderView viewer, PageLayout2 layout, ViewState state, boolean ok) {
        for (int i = layout.lines.size(); i < layout.visibleLineCount; i++) {

            layout.addNewLine(true);
            if (state.cursor.mode == 1 && atLineStart && pageCount == 0) {
                pageCount++;
                TextLine line = layout.lines.get(layout.lines.size() - 1);
                line.wrapped = true;
                line.position.chapterOffset = reader.length();
            } else {
                TextLine line = layout.lines.get(layout.lines.size() - 1);
                if (!fillLines(viewer, layout.contentWidth, line, state)) {
                    ok = false;
                    break;
                }
            }
        }
        return ok;
    }

    // At the start of the chapter the title is laid out above the text.
    private boolean appendLinesWithText(ReaderView viewer, PageLayout2 ll, ViewState state, String rawTitle, boolean ok) {
        // The title is reserved only when reading starts at offset 0; later pages of the chapter
        // use the normal visible line count.
        boolean isPageHead = reader.length() == 0;

        IntRect contentRect = state.getContentRect(false);
        int charWidth = state.settings.textStyle.getSpacedSize();
        int gap = state.settings.textStyle.getLineHeight();

        ArrayList<String> titleLines = wrapText(rawTitle, contentRect, charWidth, state, viewer);
        int reservedLines = isPageHead ? titleLines.size() : 0;
        // Lets the layout wrap title rows plus two more lines.
        ll.softWrapLimit = reservedLines + 2;
        // Each title row takes one and a half line heights, and two line heights of top padding
        // are kept.
        int reservedHeight = reservedLines * (gap * 3 / 2);
        int topPadding = gap * 2;
        int availableHeight = contentRect.bottom - reservedHeight - contentRect.top - topPadding;
        // For example, top 0, bottom 1000, line height 40 and 2 title rows give 1000 - 120 - 0 -
        // 80 = 800, so 2 + 20 - 1 = 21 lines.
        int maxVisible = isPageHead ? reservedLines + (availableHeight / gap) - 1 : ll.visibleLineCount;

        // i counts iterations, not layout lines, so the two spacer lines added at i == 0 do not
        // shorten the loop.
        for (int i = ll.lines.size(); i < maxVisible; i++) {
            // The spacer lines go in once, only on the very first line of a page head.
            if (i == 0 && isPageHead) {
                // two spacer lines above the title
                ll.addNewLine(true);
                ll.addNewLine(true);
            }

            ll.addNewLine(true);
            // In mode 1 the paragraph-opening blank line also carries the title row when it falls
            // within the reserved rows.
            if (state.cursor.mode == 1 && atLineStart && pageCount == 0) {
                pageCount++;
                TextLine bl = ll.lines.get(ll.lines.size() - 1);
                bl.wrapped = true;
                bl.position.chapterOffset = reader.length();

                // Title rows are forced into the line without reading the source and are marked
                // hasMore so the page is not treated as finished.
                if (isPageHead && i < reservedLines) {
                    feedChars(viewer, ll.contentWidth, ll.lines.get(ll.lines.size() - 1), state, titleLines.get(i));
                    ll.lines.get(ll.lines.size() - 1).hasMore = true;
                }
            } else if (isPageHead && i < reservedLines) {
                // Title rows fill the reserved lines when mode 1 did not insert the opening line.
                TextLine line = ll.lines.get(ll.lines.size() - 1);
                feedChars(viewer, ll.contentWidth, line, state, titleLines.get(i));

                line.hasMore = true;
            } else {
                TextLine line = ll.lines.get(ll.lines.size() - 1);
                // When the text runs out, the line is marked as having no more text and the page
                // ends.
                if (!fillLines(viewer, ll.contentWidth, line, state)) {
                    line.hasMore = false;
                    ok = false;
                    return ok;
                }
            }

        }
        return ok;
    }

    /**
     * Cuts the title into count slices of equal length, each at most width divided by one and a
     * half character widths; charWidth must be non-zero, since charWidth * 3 / 2 is used as a
     * divisor.
     */
    public String[] splitEvenly(String t, IntRect contentRect, int charWidth, int gap, int count, ViewState state) {
        String title = t;
        String[] titleLines;

        int rightI = contentRect.right - contentRect.left;
        int tl = title.length();
        // For example, width 600 and charWidth 20 give 600 / 30 = 20 characters per slice; a
        // 45-char title with count 3 yields [0,20), [20,40) and [40,45).
        int adjustedT = (rightI / (charWidth * 3 / 2));

        titleLines = new String[count];
        int start = 0;
        for (int i = 0; i < count; i++) {
            // A title shorter than one slice is repeated in every slot.
            if (adjustedT > tl) {
                titleLines[i] = title;
            } else if (adjustedT < tl && start + adjustedT < tl) {
                titleLines[i] = title.substring(start, start + adjustedT);
            } else {
                // Takes the tail of the title; once start passes the end, min(start, tl) yields
                // empty slices, and text beyond count slices is dropped.
                titleLines[i] = title.substring(Math.min(start, tl), tl);
            }
            start += adjustedT;
        }

        return titleLines;
    }

    /**
     * Wraps the title greedily by per-character width; the viewer must be a ReaderController2,
     * because the cast below requires it.
     */
    public ArrayList<String> wrapText(String t, IntRect contentRect, int charWidth, ViewState state, ReaderView viewer) {
        int availableW = contentRect.right - contentRect.left;

        ReaderController2 rc = (ReaderController2) viewer;

        char[] chars = t.toCharArray();
        int autoWrapL = chars.length;
        int tmpIndex = 0;
        int tmpWidth = 0;

        // Each wrapped line is built from a fresh 128-char buffer, so a line is at most 128 chars
        // and only the filled part goes into the string.
        char[] feedLineChars = new char[128];
        ArrayList<String> idx = new ArrayList<String>();
        for (int i = 0; i < autoWrapL; i++) {
            char ch = chars[i];
            int mCharType = rc.getCharType(ch);

            // Each character adds one and a half times its getCharType value, truncated per
            // character.
            tmpWidth += mCharType * 3 / 2;
            feedLineChars[tmpIndex++] = ch;

            // A line closes once one more full character would reach the width; with width 300 and
            // charWidth 40 that is tmpWidth >= 240, so characters of type 40 (60 each) give 4 per
            // line.
            if ((charWidth * 3 / 2 + tmpWidth) >= availableW && tmpWidth <= availableW) {
                String oneLine = new String(feedLineChars, 0, tmpIndex);
                tmpIndex = 0;
                tmpWidth = 0;
                idx.add(oneLine);
                //重新开始
                feedLineChars = new char[128];
            } else if (i == autoWrapL - 1) {
                // The last character flushes a partial line; when it closed a full line instead,
                // no empty line is added, and empty input gives an empty list.
                String oneLine = new String(feedLineChars, 0, tmpIndex);
                idx.add(oneLine);
            }

        }

        return idx;
    }

    // Collects the chars before the current position back to the preceding line feed(s).
    public boolean readLineEnd(CharOffsets line) {
        // Sources whose line separator is '\n' use readBackToLineEnd; others scan backward here.
        if (reader.getCompositeFile().getDataSource().getLineSeparator() != '\n') {
            boolean foundNewline = false;

            // Counts newlines met on the way back; the first is passed over and the second stops
            // the scan, and the count is not reset by ordinary characters between them.
            int i = 0;
            // The reader is left just before the stopping character, with the collected characters
            // between it and the start position.
            while (reader.readCharsBackward(charBuf)) {
                if (CharCodec.isNewline(charBuf[0])) {
                    i++;
                    if (i < 2) { // fetch 2 lf chars
                        continue;
                    }

                    foundNewline = true;
                    break;
                }

                if (CharCodec.isParagraphBreak(charBuf[0])) {
                    foundNewline = true;
                    break;
                }

                // A full buffer undoes the last backward read so the reader sits at the first
                // stored character.
                if (!line.append(charBuf[0], reader.length())) { //buffer is full
                    reader.readChars(charBuf);
                    foundNewline = true;
                    break;
                }
            }

            // Characters were collected back to front, so they are reversed into reading order.
            line.reverse();
            return foundNewline;
        }

        return readBackToLineEnd(line);
    }

    /**
     * Collects the current line by walking back to a boundary, then rereads it forward into line
     * with each character's offset, and leaves the reader at the boundary. For example, "ab\n\ncd"
     * read from offset 6 stops at offset 2, collects "cd" at offsets 4 and 5, and seeks to 2; with
     * a single newline in "ab\ncd", no boundary is found, so everything from offset 0 is
     * collected.
     */
    public boolean readBackToLineEnd(CharOffsets line) {

        // Search backward for newline(s)
        boolean foundNewline;
        int count = 0;
        // The scan stops at the line's capacity of ordinary characters.
        int maxSize = line.capacity;
        // The original offset marks where the forward reread must stop.
        long save = reader.length();
        int i = 0;
        while (true) {
            // Two consecutive newlines mark a boundary; i resets on each ordinary character, so
            // single newlines stay inside the line.
            if (i >= 2 || count >= maxSize) {
                foundNewline = true;
                break;
            }

            // Reaching the text start returns false and makes offset 0 the boundary.
            if (!reader.readCharsBackward(charBuf)) {
                foundNewline = false;
                break;
            }

            if (CharCodec.isNewline(charBuf[0])) {
                i++;
                continue;
            }

            if (CharCodec.isParagraphBreak(charBuf[0])) {
                // A paragraph-break character counts as one boundary character to skip forward
                // over, so it is not stored in the line.
                i = 1;
                foundNewline = true;
                break;
            }

            i = 0;
            count++;
        }

        // The boundary position is taken before the boundary characters are skipped, so the reader
        // ends up before them.
        long pos = foundNewline ? reader.length() : 0;
        for (; i > 0; i--) {
            reader.readChars(charBuf);  // forward previously read newlines.
        }

        // The reread runs in reading order, so no reversal is needed, unlike readLineEnd.
        for (long p = reader.length(); p < save; p = reader.length()) {
            reader.readChars(charBuf);
            line.append(charBuf[0], p);
        }
        // Leaves the reader at the boundary, so the next call collects the previous line.
        reader.seek(pos);

        return foundNewline;
    }


    /**
     * maxPages of 0 means no line limit, so the page is filled until it is full or the text start
     * is reached.
     */
    public boolean buildPage(ReaderView viewer, final PageLayout2 page, final ViewState state) {
        return buildPages(viewer, page, 0, state);
    }

    // Builds page text.
    public boolean buildPages(ReaderView viewer, final PageLayout2 page, int maxPages, final ViewState state) {
        // The reader is moved back here when building ends, so building pages backward leaves the
        // read position unchanged.
        long savePos = reader.length();

        boolean more = true;
        // line2 is laid out after each non-blank line in mode 1; nothing in this method appends to
        // it.
        CharOffsets line0 = new CharOffsets();
        CharOffsets line2 = new CharOffsets();
        page.applyStyle(viewer, state);

        while (!page.isFull() && more) {
            // Each pass pulls the line before the current position, so lines arrive in reverse
            // reading order, each placed with the boundary offset readLineEnd leaves.
            more = readLineEnd(line0);
            // The last, partial line at the text start is still laid out when it has content.
            if (more || !line0.isAllBlank()) {
                switch (state.cursor.mode) {
                    case 0:
                        if (!line0.isAllBlank()) {
                            page.layoutLine(viewer, line0, reader.length(), state);
                        }
                        break;
                    case 1:
                        if (!line0.isAllBlank()) {
                            page.layoutLine(viewer, line0, reader.length(), state);
                            page.layoutLine(viewer, line2, reader.length(), state);
                        }
                        break;
                    default:
                        // Positive modes other than 0 and 1 lay out nothing; negative modes lay
                        // out every line, blank or not.
                        if (state.cursor.mode < 0) { //skip
                            page.layoutLine(viewer, line0, reader.length(), state);
                        }
                        break;
                }
            }

            // Ends the loop once the page holds maxPages lines.
            if (maxPages > 0 && page.lines.size() >= maxPages) {
                break;
            }

            line0.clear();
        }

        // Finished page
        reader.seek(savePos);
        // Undoes the style applied before layout.
        page.removeStyle(viewer, state);
        return more;
    }

    public boolean isAtEnd() {
        return reader.isEof();
    }

    public boolean isAtStart() {
        return reader.isOpen();
    }

    /**
     * Searches forward for the next paragraph boundary and stores its offset in pos.
     */
    public boolean findWordForward(ReadPosition pos) {
        // Moves pos forward from its offset to the next paragraph break or to a suitable newline,
        // and returns false when the text ends first.
        boolean retCode = false;
        if (seekToPosition(pos)) {
            int i = 0;

            while (true) {
                // pos tracks the offset before each character, so on a stop it points at the break
                // or newline itself.
                pos.chapterOffset = reader.length();

                if (!reader.readChars(charBuf)) {
                    break;
                }

                // The reader is put back before the break so it is read again as the next
                // character.
                if (CharCodec.isParagraphBreak(charBuf[0])) {
                    reader.seek(pos.chapterOffset);
                    retCode = true;
                    break;
                }

                // A newline is a boundary only when followed by a break, another newline or
                // punctuation, or after more than 1024 characters have been scanned; the limit is
                // tested only at newlines.
                if (CharCodec.isNewline(charBuf[0])) {
                    if (!reader.readChars(peekBuf)) {
                        break;
                    }

                    if (CharCodec.isParagraphBreak(peekBuf[0]) || CharCodec.isNewline(peekBuf[0])
                            || CharCodec.isPunctuation(peekBuf[0]) || i > 1024) {
                        retCode = true;
                        break;
                    }
                }
                i++;
            }
        }
        return retCode;
    }

    /**
     * Searches backward for the previous paragraph boundary and stores its offset in pos.
     */
    public boolean findWordBackward(ReadPosition pos) {
        // Walks back from pos to the nearest paragraph break, or a newline preceded by a break,
        // newline or punctuation, and stores that position in pos.
        boolean retCode = false;
        if (seekToPosition(pos)) {
            while (reader.readCharsBackward(charBuf)) {
                if (CharCodec.isParagraphBreak(charBuf[0])) {//段落开始
                    // After a backward read the offset is that of the character just read, so pos
                    // points at the break.
                    pos.chapterOffset = reader.length();
                    retCode = true;
                    break;
                }

                if (CharCodec.isNewline(charBuf[0])) {
                    // The character before the newline decides: an ordinary one means the newline
                    // only wraps text, so the search continues.
                    if (reader.readCharsBackward(peekBuf)) {
                        if (!CharCodec.isParagraphBreak(peekBuf[0]) && !CharCodec.isNewline(peekBuf[0])
                                && !CharCodec.isPunctuation(peekBuf[0])) {
                            continue;
                        }

                        // pos is the offset of the character before the newline.
                        pos.chapterOffset = reader.length();
                        retCode = true;
                    }
                    break;
                }
            }
        }
        return retCode;
    }

    /**
     * Moves pos to a valid place: offset 0 when the source cannot seek to it, a multiple of the
     * character width for fixed-width data, otherwise the next paragraph boundary, or the previous
     * one if none follows.
     */
    public boolean clampPosition(ReadPosition pos) {
        boolean ok = false;
        if (reader != null) {
            if (!reader.canSeek(pos.chapterOffset)) {
                ok = true;
                pos.chapterOffset = 0;
            } else {
                DataSource2 dataSource = reader.getCompositeFile().getDataSource();
                if (dataSource.isFixedWidth()) {
                    // Rounds down, e.g. width 2 and offset 7 give 3 * 2 = 6.
                    long newPos = pos.chapterOffset / dataSource.getCharWidth();
                    pos.chapterOffset = dataSource.getCharWidth() * newPos;
                    ok = true;
                } else {
                    if (findWordForward(pos)) {
                        ok = true;
                    } else if (findWordBackward(pos)) {
                        ok = true;
                    }
                }
            }
        }
        return ok;
    }

    /**
     * Seeks to pos and recomputes whether that position starts a line; needs a reader and returns
     * false for null or an unseekable offset.
     */
    public boolean seekToPosition(ReadPosition pos) {
        boolean ok = true;
        if (pos == null || !reader.seek(pos.chapterOffset)) {
            ok = false;
        } else {
            // Stored before reading so readLineChars treats the next line as continuing from this
            // offset.
            savedPosition.chapterOffset = pos.chapterOffset;

            // An empty backward line means nothing stands between the position and the preceding
            // boundary, so it is a line start.
            CharOffsets line0 = new CharOffsets();
            readLineEnd(line0);
            if (line0.isEmpty()) {
                atLineStart = true;
            } else {
                atLineStart = false;
            }
            // readLineEnd moved the reader back, so it is returned to the requested offset.
            reader.seek(pos.chapterOffset);
        }
        return ok;
    }

    /**
     * A new ReadPosition at the current offset, so later reads do not change it.
     */
    public ReadPosition getPosition() {
        return new ReadPosition(reader.length());
    }

}
