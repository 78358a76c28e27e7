/*
 * Picks one of DataSource2's encoding codes for a sample of bytes and maps codes to Java charset
 * names. detect looks only at the given window, clipped to the array end, and bomLength tells a
 * caller how many leading bytes to skip once the encoding is known.
 */
package com.peltario.txtreaderlib.file.data;

/**
 * Guesses the encoding of text bytes: a byte-order mark first, then whether the bytes are valid
 * UTF-8 with multi-byte sequences; otherwise GBK. Codes as in DataSource2.
 */
public class CharsetDetector {

    public static byte detect(byte[] data, int offset, int length) {
        // Clipping to data.length lets callers pass a length larger than the bytes actually held.
        int end = Math.min(data.length, offset + length);
        if (end - offset >= 3 && (data[offset] & 0xff) == 0xef && (data[offset + 1] & 0xff) == 0xbb && (data[offset + 2] & 0xff) == 0xbf) {
            return DataSource2.UTF8;
        }
        if (end - offset >= 2) {
            int b0 = data[offset] & 0xff;
            int b1 = data[offset + 1] & 0xff;
            if (b0 == 0xfe && b1 == 0xff) return DataSource2.UTF16BE;
            if (b0 == 0xff && b1 == 0xfe) return DataSource2.UTF16LE;
        }
        boolean multi = false;
        int i = offset;
        while (i < end) {
            int c = data[i] & 0xff;
            // n is the number of continuation bytes the lead byte announces: 0xE4 gives 2 and 0xC3
            // gives 1, while a stray continuation byte (0x80 to 0xBF) gives -1 and rules out
            // UTF-8.
            int n = c < 0x80 ? 0 : c >= 0xf0 ? 3 : c >= 0xe0 ? 2 : c >= 0xc0 ? 1 : -1;
            if (n < 0) return DataSource2.GBK;
            // A cut final sequence ends the scan without rejecting it, so a sample that ends
            // mid-character can still count as UTF-8.
            if (i + n >= end) break; // a sequence cut by the sample end
            for (int k = 1; k <= n; k++) {
                if ((data[i + k] & 0xc0) != 0x80) return DataSource2.GBK;
            }
            if (n > 0) multi = true;
            i += n + 1;
        }
        // Pure ASCII has no multi-byte sequence and reports GBK, which decodes ASCII bytes the
        // same way.
        return multi ? DataSource2.UTF8 : DataSource2.GBK;
    }

    /** Length of the byte-order mark at the start of data for the encoding, 0 if none. */
    public static int bomLength(byte[] data, int length, byte encoding) {
        if (encoding == DataSource2.UTF8 && length >= 3 && (data[0] & 0xff) == 0xef && (data[1] & 0xff) == 0xbb && (data[2] & 0xff) == 0xbf) {
            return 3;
        }
        // Either UTF-16 mark is accepted for either UTF-16 code, so the answer is 2 even when the
        // mark and the encoding disagree.
        if ((encoding == DataSource2.UTF16BE || encoding == DataSource2.UTF16LE) && length >= 2
                && (((data[0] & 0xff) == 0xfe && (data[1] & 0xff) == 0xff) || ((data[0] & 0xff) == 0xff && (data[1] & 0xff) == 0xfe))) {
            return 2;
        }
        return 0;
    }

    public static String toCharsetName(byte encoding) {
        switch (encoding) {
            case DataSource2.UTF8: return "UTF-8";
            case DataSource2.UTF16BE: return "UTF-16BE";
            case DataSource2.UTF16LE: return "UTF-16LE";
            // Unknown codes map to GBK, matching DataSource2's fallback branch.
            default: return "GBK";
        }
    }
}
