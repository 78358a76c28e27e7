/*
 * Builds one laid-out line of reader text by appending characters while adding up their widths
 * against a maximum. Three parallel 120-slot arrays hold each character, its source offset and its
 * width, all indexed up to length; position keeps the offset of the first character. appendCharAt
 * fits characters or lets CJK punctuation hang past the margin. canBreakAfter and canBreakBefore
 * decide where a break is allowed, and trimTail cuts back to a word boundary. createSegment turns
 * the finished characters into a PageContent. Instances are reused through TextLinePool, and reset
 * clears them between uses.
 */
package com.peltario.txtreaderlib.viewer.geom;

import com.peltario.txtreaderlib.file.codec.CharCodec;
import com.peltario.txtreaderlib.viewer.cache.ReaderView;
import com.peltario.txtreaderlib.viewer.model.PageContent;
import com.peltario.txtreaderlib.viewer.model.ReadPosition;

public final class TextLine {

    /**
     * The loop counters in padSpaces are bytes, which stay in range because 120 fits in a byte.
     */
    private static final int MAX_CHARS = 120;

    public char[] chars = new char[MAX_CHARS];
    public long[] offsets = new long[MAX_CHARS];
    public byte[] widths = new byte[MAX_CHARS];

    public int length = 0;
    public boolean wrapped = false;
    public ReadPosition position = new ReadPosition();

    /**
     * Width left over when a character fails to fit, spread over the gaps between the stored
     * characters.
     */
    public float extraSpacing = 0;
    private int widthSum = 0;
    public boolean hasMore = false;
    public int breakIndex = -1;
    public int lineIndex;


    /**
     * Control characters below 0x20 that CharCodec does not treat as printable are stored as
     * spaces. The first character stored also sets the line's start position.
     */
    public boolean appendCharAt(ReaderView view, char character, int maxWidth, long offset) {
        if (character < 0x20 && !CharCodec.isPrintable(character)) character = ' ';

        if (tryAppendChar(view, character, maxWidth)) {
            offsets[length - 1] = offset;
            if (length == 1)
                position.chapterOffset = offset;
            return true;
        }

        // When the char does not fit, CJK chars and punctuation report true, so the caller sees
        // success even though nothing was appended.
        // A CJK punctuation mark that does not fit hangs past the margin (it may not start the
        // next line); any other char is left for the next line.
        if (CharCodec.isCjkPunctuation(character) && forceAppendChar(view, character, maxWidth)) {
            offsets[length - 1] = offset;
            return true;
        }
        return false;
    }

    public boolean tryAppendChar(ReaderView view, char character, int maxWidth) {

        boolean result = false;
        // Once 120 characters are stored, nothing more is added and the call returns false
        // whatever the width.
        if (length < MAX_CHARS) {
            // Characters in the Private Use Area (U+E000 to U+F8FF) are measured and stored as
            // spaces.
            if (character >= 0xE000 && character <= 0xF8FF)
                character = 0x20;
            if (view != null) {
                // The width goes into the next free slot before the fit check, so a refused
                // character leaves its width there without advancing length.
                widths[length] = view.getCharType(character);

                if (widthSum + widths[length] <= maxWidth) {
                    widthSum += widths[length];
                    chars[length++] = character;
                    result = true;
                } else {
                    // Example: maxWidth 100, widthSum 94 and length 4 give 6 / 3 = 2.0 extra per
                    // gap.
                    extraSpacing = maxWidth > widthSum ? (float) (maxWidth - widthSum) / (length - 1) : 0;
                }
            }
        }
        return result;
    }

    /**
     * Skips the width check and does not add to widthSum, so the forced character overhangs
     * maxWidth.
     */
    public boolean forceAppendChar(ReaderView view, char character, int maxWidth) {
        boolean result = false;
        if (length < MAX_CHARS) {
            if (character >= 0xE000 && character <= 0xF8FF)
                character = 0x20;
            if (view != null) {
                widths[length] = view.getCharType(character);
                chars[length++] = character;
                result = true;
            }
        }
        return result;
    }

    public void reverse() {
        if (isEmpty()) return;

        // Swaps from both ends over the first length entries, and the pre-decrement stops on the
        // middle slot. For example, length 3 swaps slots 0 and 2 and leaves slot 1 in place.
        for (int i = 0, j = length; i != j && i != --j; ++i) {
            char c = chars[i];
            chars[i] = chars[j];
            chars[j] = c;
        }

        for (int i = 0, j = length; i != j && i != --j; ++i) {
            long c = offsets[i];
            offsets[i] = offsets[j];
            offsets[j] = c;
        }

        for (int i = 0, j = length; i != j && i != --j; ++i) {
            byte c = widths[i];
            widths[i] = widths[j];
            widths[j] = c;
        }
    }

    /**
     * Clears only the state that appending depends on. wrapped, hasMore, breakIndex, lineIndex and
     * the old array contents stay as they are.
     */
    public void reset() {
        length = 0;
        position.chapterOffset = 0;
        widthSum = 0;
        extraSpacing = 0;
        chars[0] = 0;
    }

    public boolean isSpaceOnly() {
        // An empty line counts as space-only.
        boolean result = false;
        for (int i = 0; i < length; ++i)
            if (!CharCodec.isSpace(chars[i]) && !CharCodec.isFullWidthSpace(chars[i]))
                return result;
        return true;
    }

    public boolean isEmpty() {
        return length == 0;
    }

    public boolean canBreakAfter(char character) {
        if (!isEmpty()) {
            // The '!' and '?' cases fall through to the '.' case, so they allow a break unless the
            // next character is one of the listed quote characters.
            switch (chars[length - 1]) {
                case '！':
                case '？':
                case '!':
                case '?':
                    if (character == '"' || character == '\'' || character == '“')
                        return false;
                case '.':
                case '。':
                    return true;
            }
            // Otherwise a break is allowed if CharCodec classes the next character as printable, a
            // Latin letter, CJK punctuation or a CJK character.
            if (CharCodec.isPrintable(character)
                    || CharCodec.isLatinLetter(character)
                    || CharCodec.isCjkPunctuation(character)
                    || CharCodec.isCjkChar(character))
                return true;
        }
        return false;
    }

    public boolean canBreakBefore(char character) {
        return length > 0 && isSameScriptPair(chars[length - 1], character);
    }

    public boolean isSameScriptPair(char chAfter, char ch) {
        return (CharCodec.isWordChar(chAfter) && CharCodec.isWordChar(ch))
                || (CharCodec.isWordChar(chAfter) && CharCodec.isDigit(ch))
                || (CharCodec.isDigit(chAfter) && CharCodec.isWordChar(ch));
    }

    /**
     * Walks back over word chars and digits, cuts after the first space, CJK or closing punctuation, and
     * stores the cut offset in pos; returns -1 when no cut is found.
     */
    public int trimTail(int wordsInLine, ReadPosition pos) {
        int oldLength = length;
        int i = length - 1;
        for (; i > 0; --i) {
            if (CharCodec.isWordChar(chars[i])
                    || CharCodec.isDigit(chars[i])
                    || i >= length - 1)
                continue;

            if (chars[i] == ' ' || CharCodec.isCjkChar(chars[i])
                    || CharCodec.isCjkPunctuation(chars[i])
                    || CharCodec.isClosingPunctuation(chars[i])) {
                length = i + 1;
                int removed = oldLength - length;
                pos.chapterOffset = offsets[length];
                return removed;
            }
            break;
        }
        return -1;
    }

    /**
     * For an empty line the line's own position object is returned, not a new one.
     */
    public ReadPosition lastPosition() {
        return isEmpty() ? position : new ReadPosition(offsets[length - 1]);
    }

    public PageContent createSegment() {
        PageContent segment = new PageContent(position.chapterOffset);
        segment.appendChars(chars, length);
        return segment;
    }

    public void pad(ReaderView view, int maxWidth, long offset, byte defaultWidth) {
        padSpaces(view, maxWidth, offset, defaultWidth, (byte) 2);
    }

    /**
     * Each space goes through appendCharAt and may be refused if it no longer fits. Afterwards
     * every width, including those of earlier characters, is set to defaultWidth, and widthSum is
     * recomputed to match.
     */
    public void padSpaces(ReaderView view, int maxWidth, long offset, byte defaultWidth, byte n) {
        for (byte i = 0; i < n; ++i) {
            appendCharAt(view, ' ', maxWidth, offset);
        }

        widthSum = length * defaultWidth;
        for (byte i = 0; i < length; ++i)
            widths[i] = defaultWidth;
    }

}
