/*
 * Represents one table-of-contents entry, located by a Range of positions in the text, with a
 * title, name and anchor. compareTo orders chapters by range start through Range.compareStart, and
 * ChapterIndex relies on that ordering.
 */
package com.peltario.txtreaderlib.viewer.model;

import com.peltario.txtreaderlib.viewer.geom.Range;

/* A class for Book Chapter reading */
public final class Chapter implements Comparable {

    public Range range; //章节起始位置和结束位置
    public String title = ""; //文章标题

    public String name = "";
    public String anchor = "";
    public boolean hidden = false;
    /** The link was tapped (drawn as visited). */
    public boolean clicked = false;

    @Override
    public int compareTo(Object another) {
        return compareRange((Chapter) another);
    }

    /**
     * Copies the range into a new Range so the two chapters do not share it. clicked is not copied
     * and starts false.
     */
    public Chapter(Chapter info) {
        this.range = new Range(info.range);
        this.title = info.title;
        this.name = info.name;
        this.anchor = info.anchor;
        this.hidden = info.hidden;
    }

    public Chapter(long start, long end) {
        this.range = new Range(start, end);
    }

    public Chapter(Range range) {
        this.range = new Range(range);
    }

    public Chapter() {
        this(0, 0);
    }

    /**
     * Clears the existing Range in place rather than replacing it.
     */
    public void reset() {
        name = "";
        anchor = "";
        title = "";
        hidden = false;
        range.clear();
    }

    public boolean hasValidRange() {
        return range.isEmpty();
    }

    public int compareRange(Chapter info) {
        return range.compareStart(info.range);
    }

    public boolean hasName() {
        return name.length() > 0;
    }

    public boolean isVirtual() {
        return false;
    }

    public boolean overlapsRange(Chapter chapter1, Chapter chapter2) {
        return range.intersect(chapter1.range, chapter2.range);
    }

    public boolean containsPosition(long offset) {
        return range.contains(offset);
    }

    public boolean hasAnchor() {
        return anchor.length() > 0;
    }

    /**
     * Skips leading spaces, and if the next character is '#', returns the rest of the title. "
     * #part2" gives "part2", while "a#b" or an all-space title gives null.
     */
    public String extractAnchor() {
        for (int k = 0; k < title.length(); k++) {
            if (title.charAt(k) == ' ')
                continue;
            if (title.charAt(k) == '#') {
                return title.substring(k + 1);
            }
            break;
        }

        return null;
    }

    /**
     * True when the title starts with a backslash, slash or colon. An empty title is never
     * absolute.
     */
    public boolean isAbsolutePath() {
        return (title.length() > 0 && (title.charAt(0) == '\\'
                || title.charAt(0) == '/' || title.charAt(0) == ':'));
    }

    public boolean hasNoTitle() {
        return title.length() == 0;
    }

    public boolean isComplete() {
        return range.isNonEmpty();
    }

}
