/*
 * Decodes a whole GIF held in memory. read() buffers the stream and parse() walks the block
 * structure once, recording for each image its geometry, palette, disposal, delay and the offset
 * of its compressed data, without decompressing it. Pixels come lazily from getNextFrame(), which
 * LZW-decodes frames in order onto one shared canvas, so each returned image is the composite of
 * all earlier frames after their disposal methods. Callers read first, then alternate advance()
 * and getNextFrame(); moving the pointer backwards, including wrapping around, restarts
 * compositing from frame 0.
 */
package com.android.comicsisland.utils;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Decodes an animated GIF (GIF87a/89a) into full frames: read the stream, then step with
 * advance() and take each frame with getNextFrame(). Frame disposal (keep, restore to background,
 * restore to previous) and transparency are applied, interlaced images are de-interlaced.
 */
public class GifDecoder {

    /**
     * Status codes of read(): open errors cover a null or failing stream, format errors a bad
     * header, an unknown block, no usable image, or a runtime exception while walking the bytes.
     */
    public static final int STATUS_OK = 0;
    public static final int STATUS_FORMAT_ERROR = 1;
    public static final int STATUS_OPEN_ERROR = 2;

    /**
     * Largest LZW table a GIF allows (12-bit codes), used to size the decoder's tables.
     */
    private static final int MAX_STACK_SIZE = 4096;

    /** One image of the file with its place, timing and palette. */
    private static class Frame {
        /**
         * Position and size within the logical screen, in pixels.
         */
        int x, y, width, height;
        boolean interlace;
        boolean transparency;
        int transIndex;
        /**
         * Disposal method from the graphic control extension: 2 clears this frame's area before
         * the next one, 3 restores the canvas as it was before this frame.
         */
        int dispose;
        /**
         * Delay in ms; stays 100 when no graphic control extension precedes the image.
         */
        int delay = 100;
        int[] colorTable;
        /**
         * Offset in data of the frame's LZW minimum code size byte, where decodeBitmapData begins.
         */
        int dataStart;
    }

    /**
     * The complete file; pos is the read cursor shared by parsing and decoding.
     */
    private byte[] data;
    private int pos;
    private int status;
    private int width;
    private int height;
    private int[] globalColorTable;
    private int bgIndex;
    private final List<Frame> frames = new ArrayList<Frame>();
    /**
     * Index of the current frame, -1 until the first advance().
     */
    private int framePointer = -1;
    /**
     * The ARGB canvas of width·height pixels that frames are drawn onto; lastDecoded is the last
     * frame already drawn on it, -1 when it must be rebuilt.
     */
    private int[] image;
    /**
     * Copy of the canvas taken before a frame with disposal 3, put back before the following
     * frame.
     */
    private int[] previousImage;
    private Bitmap currentBitmap;
    private int lastDecoded = -1;

    /** Reads the whole GIF; {@code contentLength} is a size hint (0 if unknown). */
    public int read(InputStream in, int contentLength) {
        if (in == null) {
            status = STATUS_OPEN_ERROR;
            return status;
        }
        try {
            // The hint only sizes the buffer; the stream is read to its end either way.
            ByteArrayOutputStream buffer = new ByteArrayOutputStream(contentLength > 0 ? contentLength + 4096 : 16384);
            byte[] chunk = new byte[16384];
            int n;
            while ((n = in.read(chunk)) != -1) {
                buffer.write(chunk, 0, n);
            }
            data = buffer.toByteArray();
            parse();
        } catch (IOException e) {
            status = STATUS_OPEN_ERROR;
        } catch (RuntimeException e) {
            status = STATUS_FORMAT_ERROR;
        } finally {
            try {
                in.close();
            } catch (IOException ignored) {
            }
        }
        // A file that parsed without error but held no image with a palette is also a format
        // error.
        if (frames.isEmpty() && status == STATUS_OK) {
            status = STATUS_FORMAT_ERROR;
        }
        // Resets the pointer so the first advance() selects frame 0.
        framePointer = -1;
        return status;
    }

    public int getStatus() {
        return status;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getFrameCount() {
        return frames.size();
    }

    /** Delay of frame n in ms (-1 if there is no such frame). */
    public int getDelay(int n) {
        return n >= 0 && n < frames.size() ? frames.get(n).delay : -1;
    }

    /** Moves to the next frame, wrapping to the first after the last. */
    public boolean advance() {
        if (frames.isEmpty()) {
            return false;
        }
        // With 3 frames the pointer goes 0, 1, 2, 0, 1, ...
        framePointer = (framePointer + 1) % frames.size();
        return true;
    }

    public int getCurrentFrameIndex() {
        return framePointer;
    }

    /** The full image of the current frame (call advance() first); null if there are no frames. */
    public Bitmap getNextFrame() {
        if (frames.isEmpty() || framePointer < 0) {
            return null;
        }
        // Frames depend on earlier ones through disposal, so going back (e.g. wrapping from the
        // last frame to 0) clears the canvas and redraws from frame 0, while going forward decodes
        // only the frames after lastDecoded.
        if (framePointer < lastDecoded || lastDecoded < 0) {
            image = new int[width * height];
            previousImage = null;
            lastDecoded = -1;
        }
        for (int i = lastDecoded + 1; i <= framePointer; i++) {
            decodeFrame(i);
        }
        lastDecoded = framePointer;
        currentBitmap = Bitmap.createBitmap(image, width, height, Bitmap.Config.ARGB_8888);
        return currentBitmap;
    }

    // ---------------------------------------------------------------- parsing

    private int readByte() {
        // Masks to 0..255 because Java bytes are signed; reading past the end throws, which read()
        // reports as a format error.
        return data[pos++] & 0xff;
    }

    private int readShort() {
        // 16-bit values are little-endian: bytes 0x40 0x01 give 320.
        return readByte() | (readByte() << 8);
    }

    private int[] readColorTable(int entries) {
        // Always 256 slots so any 8-bit index finds one; slots beyond the declared size stay 0,
        // which is transparent black.
        int[] table = new int[256];
        for (int i = 0; i < entries; i++) {
            int r = readByte();
            int g = readByte();
            int b = readByte();
            table[i] = 0xff000000 | (r << 16) | (g << 8) | b;
        }
        return table;
    }

    /**
     * Sub-blocks are a length byte followed by that many bytes; a zero length ends the chain.
     */
    private void skipBlocks() {
        int size;
        do {
            size = readByte();
            pos += size;
        } while (size > 0);
    }

    private void parse() {
        status = STATUS_OK;
        // The header is GIF87a or GIF89a; only the GIF prefix is checked.
        String id = new String(data, 0, 6);
        if (!id.startsWith("GIF")) {
            status = STATUS_FORMAT_ERROR;
            return;
        }
        pos = 6;
        width = readShort();
        height = readShort();
        int packed = readByte();
        boolean globalTable = (packed & 0x80) != 0;
        // The low three bits give 2^(n+1) entries: n = 7 gives 256, n = 0 gives 2.
        int globalSize = 2 << (packed & 7);
        bgIndex = readByte();
        readByte(); // pixel aspect ratio
        if (globalTable) {
            globalColorTable = readColorTable(globalSize);
        }
        // Graphic control values seen before an image descriptor are stored in pending and belong
        // to the next image; a fresh Frame follows each image so they do not carry over.
        Frame pending = new Frame();
        boolean done = false;
        while (!done && pos < data.length) {
            int code = readByte();
            switch (code) {
                case 0x2C: // image descriptor
                    Frame frame = pending;
                    frame.x = readShort();
                    frame.y = readShort();
                    frame.width = readShort();
                    frame.height = readShort();
                    int flags = readByte();
                    frame.interlace = (flags & 0x40) != 0;
                    // A local colour table, when flagged, replaces the global one for this image.
                    frame.colorTable = (flags & 0x80) != 0 ? readColorTable(2 << (flags & 7)) : globalColorTable;
                    frame.dataStart = pos;
                    readByte(); // LZW minimum code size
                    // Only the start of the compressed data is recorded here; decoding waits for
                    // getNextFrame.
                    skipBlocks();
                    // An image with neither a local nor a global palette cannot be coloured and is
                    // left out.
                    if (frame.colorTable != null) {
                        frames.add(frame);
                    }
                    pending = new Frame();
                    break;
                case 0x21: // extension
                    int label = readByte();
                    if (label == 0xF9) {
                        readByte(); // block size (4)
                        int gce = readByte();
                        // Packed byte: bits 2 to 4 hold the disposal method, bit 0 the
                        // transparency flag.
                        pending.dispose = (gce & 0x1c) >> 2;
                        pending.transparency = (gce & 1) != 0;
                        // The delay is stored in hundredths of a second; results under 20 ms
                        // become 100 ms, so 0 gives 100 and 5 gives 50.
                        int delay = readShort() * 10;
                        pending.delay = delay < 20 ? 100 : delay;
                        pending.transIndex = readByte();
                        readByte(); // block terminator
                    } else {
                        skipBlocks();
                    }
                    break;
                case 0x3B: // trailer
                    done = true;
                    break;
                // Any other byte cannot start a block, so parsing stops with a format error,
                // keeping the frames already found.
                default:
                    status = STATUS_FORMAT_ERROR;
                    done = true;
                    break;
            }
        }
    }

    // ---------------------------------------------------------------- decoding

    private void decodeFrame(int index) {
        Frame frame = frames.get(index);
        if (index > 0) {
            Frame previous = frames.get(index - 1);
            // Disposal 2 clears the previous frame's rectangle, clipped to the screen, to
            // transparent, or to the global background colour when neither frame uses
            // transparency.
            if (previous.dispose == 2) {
                int bg = 0;
                if (!frame.transparency && globalColorTable != null && bgIndex < 256 && !previous.transparency) {
                    bg = globalColorTable[bgIndex];
                }
                for (int y = previous.y; y < previous.y + previous.height && y < height; y++) {
                    for (int x = previous.x; x < previous.x + previous.width && x < width; x++) {
                        image[y * width + x] = bg;
                    }
                }
            } else if (previous.dispose == 3 && previousImage != null) {
                // Disposal 3 puts back the canvas saved before the previous frame was drawn.
                System.arraycopy(previousImage, 0, image, 0, image.length);
            }
        }
        // Save the canvas before drawing so the next frame can restore it.
        if (frame.dispose == 3) {
            previousImage = image.clone();
        }
        byte[] pixels = decodeBitmapData(frame);
        int[] table = frame.colorTable;
        int pass = 1;
        int inc = 8;
        int iline = 0;
        for (int i = 0; i < frame.height; i++) {
            int line = i;
            if (frame.interlace) {
                if (iline >= frame.height) {
                    pass++;
                    switch (pass) {
                        case 2:
                            iline = 4;
                            break;
                        case 3:
                            iline = 2;
                            inc = 4;
                            break;
                        case 4:
                            iline = 1;
                            inc = 2;
                            break;
                        default:
                            break;
                    }
                }
                line = iline;
                iline += inc;
            }
            line += frame.y;
            // Lines below the screen are skipped, and each line is clipped at the right edge of
            // the screen.
            if (line >= height) {
                continue;
            }
            int k = line * width + frame.x;
            int end = Math.min(k + frame.width, (line + 1) * width);
            int sx = i * frame.width;
            while (k < end) {
                int colorIndex = pixels[sx++] & 0xff;
                // A transparent pixel leaves the canvas as it was, so the earlier frame shows
                // through.
                if (!(frame.transparency && colorIndex == frame.transIndex)) {
                    image[k] = table[colorIndex];
                }
                k++;
            }
        }
    }

    /** LZW-decodes the frame's data sub-blocks into palette indexes. */
    private byte[] decodeBitmapData(Frame frame) {
        // One palette index per pixel; if the data ends early the rest stay 0.
        int npix = frame.width * frame.height;
        byte[] pixels = new byte[npix];
        short[] prefix = new short[MAX_STACK_SIZE];
        byte[] suffix = new byte[MAX_STACK_SIZE];
        byte[] pixelStack = new byte[MAX_STACK_SIZE + 1];

        pos = frame.dataStart;
        int dataSize = readByte();
        // With minimum code size 8: clear is 256, end of information 257, the first free code 258,
        // and codes start 9 bits wide.
        int clear = 1 << dataSize;
        int endOfInformation = clear + 1;
        int available = clear + 2;
        int oldCode = -1;
        int codeSize = dataSize + 1;
        int codeMask = (1 << codeSize) - 1;
        for (int code = 0; code < clear; code++) {
            prefix[code] = 0;
            suffix[code] = (byte) code;
        }
        int datum = 0;
        int bits = 0;
        int count = 0;
        int first = 0;
        int top = 0;
        int pi = 0;
        int blockPos = 0;
        byte[] block = new byte[256];
        for (int i = 0; i < npix; ) {
            // A code expands into pixelStack in reverse order; each loop pass emits one pixel from
            // the stack and reads a new code only when the stack is empty.
            if (top == 0) {
                // Codes are packed least significant bit first; bytes are fed into datum one at a
                // time, starting the next sub-block when the current one is used up.
                if (bits < codeSize) {
                    if (count == 0) {
                        count = readByte();
                        // A zero-length sub-block ends the image data.
                        if (count <= 0) {
                            break;
                        }
                        System.arraycopy(data, pos, block, 0, count);
                        pos += count;
                        blockPos = 0;
                    }
                    datum += (block[blockPos] & 0xff) << bits;
                    bits += 8;
                    blockPos++;
                    count--;
                    continue;
                }
                int code = datum & codeMask;
                datum >>= codeSize;
                bits -= codeSize;
                // A code past the next free slot cannot be valid, so decoding stops as it does at
                // end of information.
                if (code > available || code == endOfInformation) {
                    break;
                }
                // A clear code resets the table to the single-pixel codes and the width to its
                // starting size.
                if (code == clear) {
                    codeSize = dataSize + 1;
                    codeMask = (1 << codeSize) - 1;
                    available = clear + 2;
                    oldCode = -1;
                    continue;
                }
                // The first code after a clear is a single pixel and adds no table entry.
                if (oldCode == -1) {
                    pixelStack[top++] = suffix[code];
                    oldCode = code;
                    first = code;
                    continue;
                }
                int inCode = code;
                // A code not yet in the table stands for the previous string plus that string's
                // own first pixel.
                if (code == available) {
                    pixelStack[top++] = (byte) first;
                    code = oldCode;
                }
                // Follows the prefix chain back to a root code, pushing each suffix on the way.
                while (code > clear) {
                    pixelStack[top++] = suffix[code];
                    code = prefix[code];
                }
                first = suffix[code] & 0xff;
                // With all 4096 entries in use no entry can be added, and decoding stops.
                if (available >= MAX_STACK_SIZE) {
                    break;
                }
                pixelStack[top++] = (byte) first;
                prefix[available] = (short) oldCode;
                suffix[available] = (byte) first;
                available++;
                // When the next free code needs one more bit, codes widen, up to 12 bits: after
                // entry 511 is added, available is 512, 512 & 511 is 0, so the width becomes 10
                // and the mask 1023.
                if ((available & codeMask) == 0 && available < MAX_STACK_SIZE) {
                    codeSize++;
                    codeMask += available;
                }
                oldCode = inCode;
            }
            // Pops one pixel; the stack is filled in reverse, so popping yields the string in
            // order.
            top--;
            pixels[pi++] = pixelStack[top];
            i++;
        }
        return pixels;
    }
}
