/*
 * Serves reads from a byte array using a single position field: open resets it to 0, each read
 * advances it, seek moves it within the array, and close resets it. Reads return -1 or null while
 * the reader is not open, but the length, the end test and the bytes stay available even when it
 * is closed.
 */
package com.peltario.txtreaderlib.reader;

import com.peltario.txtreaderlib.file.BinaryReader;

/**
 * BinaryReader over bytes already in memory (a chapter or an archive entry), named by the path it
 * came from. open succeeds as long as the bytes are there; multi-byte values are little-endian.
 */
public class ByteArrayReader implements BinaryReader {
    private byte[] data;
    private final String path;
    private int position;
    private boolean open;

    public ByteArrayReader(byte[] data, String path) {
        this.data = data;
        this.path = path;
    }

    @Override
    public boolean open(String str) {
        // The argument is ignored; the bytes given to the constructor are what gets read.
        position = 0;
        open = data != null;
        return open;
    }

    @Override
    public int read(byte[] buffer) {
        if (!open) {
            return -1;
        }
        int n = Math.min(buffer.length, data.length - position);
        // At the end of the data this returns 0, not -1; -1 only means the reader is not open.
        if (n <= 0) {
            return 0;
        }
        System.arraycopy(data, position, buffer, 0, n);
        position += n;
        return n;
    }

    @Override
    public Byte readByte() {
        if (!open || position >= data.length) {
            return null;
        }
        return Byte.valueOf(data[position++]);
    }

    @Override
    public Short readShort() {
        if (!open || position + 2 > data.length) {
            return null;
        }
        // Low byte first: the bytes 0x34 0x12 give 0x1234.
        int v = (data[position] & 0xff) | ((data[position + 1] & 0xff) << 8);
        position += 2;
        return Short.valueOf((short) v);
    }

    @Override
    public Integer readInt() {
        if (!open || position + 4 > data.length) {
            return null;
        }
        // The bytes 01 00 00 00 give 1; bit 7 of the last byte makes the value negative.
        int v = (data[position] & 0xff) | ((data[position + 1] & 0xff) << 8)
                | ((data[position + 2] & 0xff) << 16) | ((data[position + 3] & 0xff) << 24);
        position += 4;
        return Integer.valueOf(v);
    }

    @Override
    public void seek(long pos) {
        if (data != null) {
            // Clamps to 0..length: seek(-5) gives 0, and seek(100) on 10 bytes gives 10. It works
            // even when the reader is closed.
            position = (int) Math.max(0, Math.min(pos, data.length));
        }
    }

    @Override
    public boolean isOpen() {
        return open;
    }

    @Override
    public boolean close() {
        boolean was = open;
        open = false;
        position = 0;
        return was;
    }

    @Override
    public long getPosition() {
        return position;
    }

    @Override
    public CharSequence getText() {
        return path;
    }

    @Override
    public long getLength() {
        return data != null ? data.length : 0;
    }

    @Override
    public boolean isEof() {
        return data == null || position >= data.length;
    }

    @Override
    public byte[] toBytes() {
        // Returns the field itself, so changing the result changes what later reads see.
        return data;
    }
}
