/*
 * Builds an animated GIF89a on a caller's stream in a fixed order: start() writes the header, each
 * addFrame() writes one image, and finish() writes the trailer. The first frame fixes the screen
 * size and triggers the logical screen descriptor and, when a repeat count is set, the looping
 * extension; later frames of another size are scaled to it. Each frame is reduced to 256 colours
 * by counting 15-bit colour buckets, then written with its own local colour table and compressed
 * by the nested LzwEncoder. The repeat count is only read when the first frame is written, the
 * delay for every frame.
 */
package com.android.comicsisland.utils;

import android.graphics.Bitmap;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes an animated GIF89a: start(stream), set delay and repeat, addFrame(bitmap) for each
 * frame, finish(). The size is taken from the first frame. Each frame gets its own 256-colour
 * palette, chosen from its most frequent colours (15-bit buckets), and is LZW-compressed.
 */
public class GifEncoder {

    private OutputStream out;
    private boolean started;
    private boolean firstFrame = true;
    private int width;
    private int height;
    /**
     * setDelay rounds ms to hundredths: 125 ms becomes 13.
     */
    private int delay; // in 1/100 s
    /**
     * -1 means no looping extension is written.
     */
    private int repeat = -1;

    /** Time each frame shows, in ms. */
    public void setDelay(int ms) {
        delay = Math.round(ms / 10.0f);
    }

    /** How often the animation plays again: 0 for ever, -1 once. */
    public void setRepeat(int count) {
        repeat = count;
    }

    public boolean start(OutputStream os) {
        if (os == null) {
            return false;
        }
        out = os;
        try {
            writeString("GIF89a");
            // Only a successful header write lets frames be added.
            started = true;
        } catch (IOException e) {
            started = false;
        }
        return started;
    }

    public boolean addFrame(Bitmap bitmap) {
        if (bitmap == null || !started) {
            return false;
        }
        try {
            // firstFrame is cleared only after the frame is fully written, so a failed first frame
            // leaves size and screen block to the next call.
            if (firstFrame) {
                width = bitmap.getWidth();
                height = bitmap.getHeight();
            }
            int[] argb = new int[width * height];
            // Frames of another size are scaled, with filtering, to the first frame's size.
            Bitmap frame = bitmap.getWidth() == width && bitmap.getHeight() == height ? bitmap
                    : Bitmap.createScaledBitmap(bitmap, width, height, true);
            frame.getPixels(argb, 0, width, 0, 0, width, height);
            int[] palette = new int[256];
            byte[] indexed = quantize(argb, palette);
            if (firstFrame) {
                writeLogicalScreen();
                // Without this extension viewers play the animation once.
                if (repeat >= 0) {
                    writeNetscapeExtension();
                }
            }
            writeGraphicControl();
            writeImageDescriptor();
            // All 256 entries are written because the descriptor declares a 256-entry local table.
            for (int color : palette) {
                out.write((color >> 16) & 0xff);
                out.write((color >> 8) & 0xff);
                out.write(color & 0xff);
            }
            new LzwEncoder(indexed).encode(out);
            firstFrame = false;
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** Writes the trailer and flushes; the stream stays open. */
    public boolean finish() {
        if (!started) {
            return false;
        }
        // Resets state so the encoder can start another file.
        started = false;
        firstFrame = true;
        try {
            out.write(0x3b);
            out.flush();
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    // ---------------------------------------------------------------- colours

    private static int bucket(int argb) {
        // Keeps the top 5 bits of each channel as a 15-bit index, alpha dropped: 0xFF8040 gives
        // red 31, green 16, blue 8.
        return ((argb >> 9) & 0x7c00) | ((argb >> 6) & 0x3e0) | ((argb >> 3) & 0x1f);
    }

    /** Picks the 256 most used 15-bit colours as palette and maps every pixel to its nearest entry. */
    private static byte[] quantize(int[] argb, int[] palette) {
        // Counts the pixels in each of the 32768 buckets.
        int[] counts = new int[32768];
        for (int pixel : argb) {
            counts[bucket(pixel)]++;
        }
        int used = 0;
        int[] chosen = new int[256];
        boolean[] taken = new boolean[32768];
        // Up to 256 times, takes the untaken bucket with the highest count, scanning all buckets
        // each time; ties go to the lower index, and it stops early when fewer buckets are in use.
        for (int n = 0; n < 256; n++) {
            int best = -1;
            for (int b = 0; b < 32768; b++) {
                if (!taken[b] && counts[b] > 0 && (best < 0 || counts[b] > counts[best])) {
                    best = b;
                }
            }
            if (best < 0) {
                break;
            }
            taken[best] = true;
            chosen[used++] = best;
        }
        for (int i = 0; i < 256; i++) {
            int b = i < used ? chosen[i] : 0;
            // Expands 5-bit channels back to 0..255: 31 gives 255, 16 gives 131. Unfilled slots
            // are black.
            int r = ((b >> 10) & 0x1f) * 255 / 31;
            int g = ((b >> 5) & 0x1f) * 255 / 31;
            int bl = (b & 0x1f) * 255 / 31;
            palette[i] = (r << 16) | (g << 8) | bl;
        }
        int[] map = new int[32768];
        java.util.Arrays.fill(map, -1);
        byte[] indexed = new byte[argb.length];
        for (int i = 0; i < argb.length; i++) {
            int b = bucket(argb[i]);
            // The nearest entry is found once per bucket and cached in map; when a frame uses 256
            // buckets or fewer, each bucket maps to its own entry.
            if (map[b] < 0) {
                map[b] = nearest(b, palette, Math.max(used, 1));
            }
            indexed[i] = (byte) map[b];
        }
        return indexed;
    }

    /**
     * Squared RGB distance over the first used entries; ties keep the lower index.
     */
    private static int nearest(int b, int[] palette, int used) {
        int r = ((b >> 10) & 0x1f) * 255 / 31;
        int g = ((b >> 5) & 0x1f) * 255 / 31;
        int bl = (b & 0x1f) * 255 / 31;
        int best = 0;
        int bestDist = Integer.MAX_VALUE;
        for (int i = 0; i < used; i++) {
            int dr = r - ((palette[i] >> 16) & 0xff);
            int dg = g - ((palette[i] >> 8) & 0xff);
            int db = bl - (palette[i] & 0xff);
            int dist = dr * dr + dg * dg + db * db;
            if (dist < bestDist) {
                bestDist = dist;
                best = i;
            }
        }
        return best;
    }

    // ---------------------------------------------------------------- blocks

    private void writeLogicalScreen() throws IOException {
        writeShort(width);
        writeShort(height);
        // No global table, so every frame carries a local one.
        out.write(0x00); // no global colour table
        out.write(0);    // background colour index
        out.write(0);    // pixel aspect ratio
    }

    private void writeNetscapeExtension() throws IOException {
        out.write(0x21);
        out.write(0xff);
        out.write(11);
        writeString("NETSCAPE2.0");
        out.write(3);
        out.write(1);
        // Loop count, 0 meaning endless.
        writeShort(repeat);
        out.write(0);
    }

    private void writeGraphicControl() throws IOException {
        out.write(0x21);
        out.write(0xf9);
        out.write(4);
        // No disposal method and no transparent colour: each frame covers the whole screen.
        out.write(0x00); // no disposal given, no transparency
        writeShort(delay);
        out.write(0);    // transparent colour index (unused)
        out.write(0);
    }

    private void writeImageDescriptor() throws IOException {
        out.write(0x2c);
        writeShort(0);
        writeShort(0);
        writeShort(width);
        writeShort(height);
        // Bit 7 flags a local table; the low bits 7 mean 2^(7+1) = 256 entries.
        out.write(0x80 | 7); // local colour table of 256 entries, not interlaced
    }

    private void writeShort(int value) throws IOException {
        out.write(value & 0xff);
        out.write((value >> 8) & 0xff);
    }

    private void writeString(String s) throws IOException {
        for (int i = 0; i < s.length(); i++) {
            out.write((byte) s.charAt(i));
        }
    }

    // ---------------------------------------------------------------- LZW

    /** GIF LZW compression of 8-bit palette indexes, written as data sub-blocks. */
    private static class LzwEncoder {

        /**
         * Codes grow to at most 12 bits, the GIF limit.
         */
        private static final int BITS = 12;
        /**
         * Size of the open-addressing table: htab holds each string's key, (pixel << 12) + prefix
         * code, and codetab the code given to it.
         */
        private static final int HSIZE = 5003;

        private final byte[] pixels;
        private int curPixel;
        private final int[] htab = new int[HSIZE];
        private final int[] codetab = new int[HSIZE];
        private int nBits;
        private int maxcode;
        private int freeEnt;
        private boolean clearFlag;
        private int initBits;
        private int clearCode;
        private int eofCode;
        private int curAccum;
        private int curBits;
        private final byte[] accum = new byte[256];
        private int aCount;

        LzwEncoder(byte[] pixels) {
            this.pixels = pixels;
        }

        void encode(OutputStream os) throws IOException {
            // Palette indexes are 8 bits, so clear is 256, end of information 257, the first free
            // code 258, and codes start 9 bits wide.
            int initCodeSize = 8;
            os.write(initCodeSize);
            initBits = initCodeSize + 1;
            clearFlag = false;
            nBits = initBits;
            maxcode = (1 << nBits) - 1;
            clearCode = 1 << (initBits - 1);
            eofCode = clearCode + 1;
            freeEnt = clearCode + 2;
            aCount = 0;
            curPixel = 0;
            // ent is the code of the longest string matched so far, starting with the first pixel;
            // with no pixels it is -1 and only the clear and end codes are written.
            int ent = nextPixel();
            java.util.Arrays.fill(htab, -1);
            output(clearCode, os);
            int c;
            outer:
            while ((c = nextPixel()) != -1) {
                // (c << 4) ^ ent stays below 5003 because c < 256 and ent < 4096, so it always
                // indexes the table.
                int fcode = (c << BITS) + ent;
                int i = (c << 4) ^ ent; // xor hashing
                if (htab[i] == fcode) {
                    ent = codetab[i];
                    continue;
                } else if (htab[i] >= 0) {
                    // On a collision, probe backwards by a fixed step, wrapping around, until the
                    // key or an empty slot turns up.
                    int disp = i == 0 ? 1 : HSIZE - i;
                    do {
                        if ((i -= disp) < 0) {
                            i += HSIZE;
                        }
                        if (htab[i] == fcode) {
                            ent = codetab[i];
                            continue outer;
                        }
                    } while (htab[i] >= 0);
                }
                // The extended string is new: emit the known part's code, start over from the
                // current pixel, and give the new string the next free code.
                output(ent, os);
                ent = c;
                if (freeEnt < (1 << BITS)) {
                    codetab[i] = freeEnt++;
                    htab[i] = fcode;
                } else {
                    java.util.Arrays.fill(htab, -1);
                    freeEnt = clearCode + 2;
                    clearFlag = true;
                    output(clearCode, os);
                }
            }
            if (ent >= 0) {
                output(ent, os);
            }
            output(eofCode, os);
            os.write(0); // block terminator
        }

        private int nextPixel() {
            return curPixel < pixels.length ? pixels[curPixel++] & 0xff : -1;
        }

        private void output(int code, OutputStream os) throws IOException {
            // curAccum holds curBits pending bits; the new code goes above them, least significant
            // bit first, and whole bytes are moved out.
            curAccum &= (1 << curBits) - 1;
            curAccum = curBits > 0 ? curAccum | (code << curBits) : code;
            curBits += nBits;
            while (curBits >= 8) {
                addChar((byte) (curAccum & 0xff), os);
                curAccum >>= 8;
                curBits -= 8;
            }
            // Codes widen when the next free code no longer fits, e.g. from 9 to 10 bits once
            // freeEnt passes 511; at 12 bits maxcode becomes 4096 so widening stops, and after a
            // clear the width goes back to 9.
            if (freeEnt > maxcode || clearFlag) {
                if (clearFlag) {
                    nBits = initBits;
                    maxcode = (1 << nBits) - 1;
                    clearFlag = false;
                } else {
                    nBits++;
                    maxcode = nBits == BITS ? 1 << BITS : (1 << nBits) - 1;
                }
            }
            if (code == eofCode) {
                // After the end code the leftover bits are padded to a whole byte and the partial
                // sub-block is written.
                while (curBits > 0) {
                    addChar((byte) (curAccum & 0xff), os);
                    curAccum >>= 8;
                    curBits -= 8;
                }
                flushChar(os);
            }
        }

        private void addChar(byte c, OutputStream os) throws IOException {
            accum[aCount++] = c;
            // Sub-blocks are cut at 254 bytes, within the 255-byte limit of a GIF sub-block.
            if (aCount >= 254) {
                flushChar(os);
            }
        }

        private void flushChar(OutputStream os) throws IOException {
            if (aCount > 0) {
                // Each sub-block is its length byte followed by that many bytes.
                os.write(aCount);
                os.write(accum, 0, aCount);
                aCount = 0;
            }
        }
    }
}
