/*
 * Decodes one character at a time from a byte buffer held in a ByteChunk, forward or backward, so
 * text can be walked in both directions without decoding all of it. The encoding is fixed at
 * construction. decodePrev finds where the previous char starts and then reuses decodeNext on it.
 * decodeNext returns false without touching the chunk when the offset is out of range or the
 * buffer ends mid-character.
 */
package com.peltario.txtreaderlib.file.data;

import com.peltario.txtreaderlib.file.ByteChunk;

/**
 * Character decoder of a text stream: decodes one char after (decodeNext) or before (decodePrev)
 * the chunk offset, putting the char in chunk.marker and the new byte offset in chunk.length.
 * Encodings: GBK (0), UTF-8 (1), UTF-16 little-endian (2), UTF-16 big-endian (3).
 */
public class DataSource2 {
    public static final byte GBK = 0;
    public static final byte UTF8 = 1;
    public static final byte UTF16LE = 2;
    public static final byte UTF16BE = 3;

    private final byte encoding;

    public DataSource2(byte encoding) {
        this.encoding = encoding;
    }

    public byte getEncoding() {
        return encoding;
    }

    /** The widest char in bytes (the only width for UTF-16). */
    public byte getCharWidth() {
        // The UTF-8 branch reads at most 3 bytes per char; GBK and UTF-16 chars take at most 2.
        return encoding == UTF8 ? (byte) 3 : (byte) 2;
    }

    public boolean isFixedWidth() {
        return encoding == UTF16BE || encoding == UTF16LE;
    }

    public char getLineSeparator() {
        return '\n';
    }

    public String getCharsetName() {
        return CharsetDetector.toCharsetName(encoding);
    }

    public boolean decodeNext(ByteChunk chunk) {
        byte[] b = chunk.bytes;
        int i = chunk.offset;
        if (b == null || i < 0 || i >= b.length) {
            return false;
        }
        int c = b[i] & 0xff;
        switch (encoding) {
            case UTF16BE:
                if (i + 1 >= b.length) return false;
                // Bytes 0x4E 0x2D give U+4E2D, and the next char starts two bytes later.
                chunk.marker = (char) ((c << 8) | (b[i + 1] & 0xff));
                chunk.length = i + 2;
                return true;
            case UTF16LE:
                if (i + 1 >= b.length) return false;
                // Stored bytes 0x2D 0x4E give U+4E2D.
                chunk.marker = (char) (c | ((b[i + 1] & 0xff) << 8));
                chunk.length = i + 2;
                return true;
            case UTF8: {
                int n;
                int v;
                // Lead bytes below 0x80 take one byte, 0xC0 to 0xDF two, 0xE0 and above three; a
                // continuation byte in lead position yields '?' and advances one byte so decoding
                // can go on.
                if (c < 0x80) { n = 1; v = c; }
                else if (c >= 0xe0) { n = 3; v = c & 0x0f; }
                else if (c >= 0xc0) { n = 2; v = c & 0x1f; }
                else { chunk.marker = '?'; chunk.length = i + 1; return true; }
                // Uses > because i + n is the end offset: three bytes at offset 5 need a length of
                // at least 8.
                if (i + n > b.length) return false;
                for (int k = 1; k < n; k++) {
                    // For E4 B8 AD, v starts at 0x04, becomes (0x04<<6)|0x38 = 0x138, then
                    // (0x138<<6)|0x2D = 0x4E2D.
                    v = (v << 6) | (b[i + k] & 0x3f);
                }
                chunk.marker = (char) v;
                chunk.length = i + n;
                return true;
            }
            default: {
                // ASCII is one byte in GBK; any higher byte is taken as the lead of a two-byte
                // pair.
                if (c < 0x80) {
                    chunk.marker = (char) c;
                    chunk.length = i + 1;
                    return true;
                }
                if (i + 1 >= b.length) return false;
                chunk.marker = decodeGbk(b, i);
                chunk.length = i + 2;
                return true;
            }
        }
    }

    public boolean decodePrev(ByteChunk chunk) {
        byte[] b = chunk.bytes;
        int i = chunk.offset;
        // The offset may equal b.length, meaning decode the last char of the buffer.
        if (b == null || i <= 0 || i > b.length) {
            return false;
        }
        int start;
        switch (encoding) {
            case UTF16BE:
            case UTF16LE:
                start = i - 2;
                break;
            case UTF8:
                start = i - 1;
                // Steps back over at most two continuation bytes (10xxxxxx) to reach the lead
                // byte, matching the three-byte limit of decodeNext.
                while (start > 0 && start > i - 3 && (b[start] & 0xc0) == 0x80) {
                    start--;
                }
                break;
            default:
                // a byte that can trail a GBK pair, after a lead byte, ends a two-byte char
                start = (i >= 2 && (b[i - 1] & 0xff) >= 0x40 && (b[i - 2] & 0xff) >= 0x81) ? i - 2 : i - 1;
                break;
        }
        if (start < 0) {
            return false;
        }
        chunk.offset = start;
        if (!decodeNext(chunk)) {
            return false;
        }
        // decodeNext has put the char in marker; offset goes back to i and length is set to start,
        // so after decodePrev, length holds the new, earlier offset.
        chunk.offset = i;
        chunk.length = start;
        return true;
    }

    private static char decodeGbk(byte[] b, int i) {
        try {
            // Malformed pairs become the charset's replacement char; the catch covers a runtime
            // without the GBK charset.
            String s = new String(b, i, 2, "GBK");
            return s.length() > 0 ? s.charAt(0) : '?';
        } catch (Exception e) {
            return '?';
        }
    }
}
