/*
 * Static helpers without state: byte-to-number conversion, the default charset name, and the
 * character tests that layout code combines to decide where lines may break, which chars are wide
 * and which count as blank. The tests build on one another: isBlank widens isSpaceLike, which
 * widens isSpace, and isWideChar widens isCjkChar. getCodec returns a new DataSource2 on every
 * call.
 */
package com.peltario.txtreaderlib.file.codec;

/**
 * Byte decoding (big-endian ints and UTF-16 chars from byte pairs) and the character classes the
 * text layout uses to break lines and paragraphs.
 */
public class CharCodec {

    /** Charset assumed for text files whose encoding cannot be detected. */
    public static String DEFAULT_CHARSET_NAME = "GBK";

    /** Big-endian int from four bytes. */
    public static int toInt(byte b0, byte b1, byte b2, byte b3) {
        // Bytes 0x12 0x34 0x56 0x78 give 0x12345678; masking each byte to 0..255 keeps a negative
        // byte from filling the upper bits with ones.
        return ((b0 & 0xff) << 24) | ((b1 & 0xff) << 16) | ((b2 & 0xff) << 8) | (b3 & 0xff);
    }

    /** UTF-16 char from its high and low byte. */
    public static char toChar(byte high, byte low) {
        // High byte 0x4E and low byte 0x2D give 0x4E2D.
        return (char) (((high & 0xff) << 8) | (low & 0xff));
    }

    /** UTF-16 char from a byte pair in stored order, little-endian (the low byte first). */
    public static char decodePair(byte low, byte high) {
        // Only swaps the argument order, so stored bytes 0x2D 0x4E give 0x4E2D.
        return toChar(high, low);
    }

    /** The char that stands for "nothing read yet". */
    public static char defaultChar() {
        return ' ';
    }

    public static boolean isNewline(char c) {
        return c == '\n' || c == '\r';
    }

    /** Paragraph separators: line feed, paragraph/line separator, form feed. */
    public static boolean isParagraphBreak(char c) {
        return c == '\n' || c == '\u2029' || c == '\u2028' || c == '\f';
    }

    public static boolean isSpace(char c) {
        return c == ' ' || c == '\t' || c == '\u00a0';
    }

    public static boolean isFullWidthSpace(char c) {
        return c == '\u3000';
    }

    public static boolean isSpaceLike(char c) {
        // Character.isWhitespace adds the other Unicode spaces but not U+00A0, which isSpace
        // covers explicitly.
        return isSpace(c) || isFullWidthSpace(c) || isNewline(c) || Character.isWhitespace(c);
    }

    public static boolean isBlank(char c) {
        // Adds the NUL char, which isSpaceLike does not match.
        return isSpaceLike(c) || c == 0;
    }

    public static boolean isDigit(char c) {
        // Also matches the full-width digits U+FF10 to U+FF19.
        return (c >= '0' && c <= '9') || (c >= '\uff10' && c <= '\uff19');
    }

    public static boolean isLatinLetter(char c) {
        // ASCII letters plus the range U+00C0 to U+024F (Latin-1 Supplement and Latin Extended-A
        // and -B).
        return (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '\u00c0' && c <= '\u024f');
    }

    /** Chars that belong to a word that must not be broken across lines (letters and digits). */
    public static boolean isWordChar(char c) {
        // Apostrophe, hyphen and underscore count as word chars, so "don't" and "e-mail" form
        // single words.
        return isLatinLetter(c) || isDigit(c) || c == '\'' || c == '-' || c == '_';
    }

    public static boolean isCjkChar(char c) {
        Character.UnicodeBlock block = Character.UnicodeBlock.of(c);
        // Kana, Hangul syllables and anything isCjkPunctuation accepts count as well; ideographs
        // beyond the BMP cannot be held in a single char.
        return block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS
                || block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A
                || block == Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS
                || block == Character.UnicodeBlock.HIRAGANA
                || block == Character.UnicodeBlock.KATAKANA
                || block == Character.UnicodeBlock.HANGUL_SYLLABLES
                || isCjkPunctuation(c);
    }

    public static boolean isCjkPunctuation(char c) {
        Character.UnicodeBlock block = Character.UnicodeBlock.of(c);
        // In Java && binds tighter than ||, so the half-width and full-width forms block counts
        // only for chars that are neither digits nor letters, while the other two blocks count
        // whole.
        return block == Character.UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION
                || block == Character.UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS && !isDigit(c)
                && !Character.isLetter(c)
                || block == Character.UnicodeBlock.GENERAL_PUNCTUATION;
    }

    /** The marks that may not begin a line (an opening quote or bracket may). */
    public static boolean isPunctuation(char c) {
        // Same set as isClosingPunctuation, so opening marks return false.
        return isClosingPunctuation(c);
    }

    /** Punctuation that must not start a line (closing marks, stops, commas). */
    public static boolean isClosingPunctuation(char c) {
        // The literal list covers common Chinese and ASCII closing marks; the Unicode category
        // checks add any other closing bracket (Pe) and final quote (Pf).
        return "，。、；：？！）》」』】〕〉’”…,.;:?!)]}>%".indexOf(c) >= 0
                || Character.getType(c) == Character.END_PUNCTUATION
                || Character.getType(c) == Character.FINAL_QUOTE_PUNCTUATION;
    }

    /** Marks that open a chapter title (e.g. 【 or 《). */
    public static boolean isTitleMark(char c) {
        return c == '【' || c == '《' || c == '〖' || c == '［' || c == '#';
    }

    /** Chars drawn two columns wide. */
    public static boolean isWideChar(char c) {
        // U+FF01 to U+FF60 are the full-width ASCII forms, counted wide even where isCjkChar
        // rejects them as letters or digits.
        return isCjkChar(c) || isFullWidthSpace(c) || (c >= '\uff01' && c <= '\uff60');
    }

    public static boolean isPrintable(char c) {
        // Excludes control chars, unassigned code points, lone surrogate halves and the byte-order
        // mark U+FEFF.
        return !Character.isISOControl(c) && Character.getType(c) != Character.UNASSIGNED
                && Character.getType(c) != Character.SURROGATE && c != '\ufeff';
    }

    /** The decoder for an encoding code (see DataSource2). */
    public static com.peltario.txtreaderlib.file.data.DataSource2 getCodec(byte encoding) {
        // The code byte is not checked; any value other than 1, 2 or 3 decodes as GBK.
        return new com.peltario.txtreaderlib.file.data.DataSource2(encoding);
    }
}
