/*
 * Wraps a read-only RandomAccessFile so the reader can open a file, move one shared file pointer
 * with seek, and pull bytes, little-endian shorts and ints, or the whole file from it. Every read
 * starts at the current pointer and advances it, so a caller must seek before reading a value at a
 * known offset. While no file is open, reads return -1 or null, and position and length report 0.
 * open closes any previous file first, so one instance holds at most one file at a time.
 */
package com.peltario.txtreaderlib.file;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * BinaryReader over a file on storage (RandomAccessFile). Multi-byte values are little-endian, as
 * the book formats read through it store them. Reads at the end give null / -1.
 */
public class DefaultReaderCallback implements BinaryReader {
    private RandomAccessFile file;
    private String path;

    @Override
    public boolean open(String path) {
        // Closing first means a failed open leaves the reader closed, not still on the previous
        // file.
        close();
        try {
            File f = new File(path);
            // Directories and missing paths fail here without throwing.
            if (!f.isFile()) {
                return false;
            }
            this.file = new RandomAccessFile(f, "r");
            this.path = path;
            return true;
        } catch (IOException e) {
            this.file = null;
            return false;
        }
    }

    @Override
    public int read(byte[] buffer) {
        if (file == null) {
            return -1;
        }
        try {
            // May return fewer bytes than buffer.length; readShort and readInt treat any short
            // read as end of data and return null.
            return file.read(buffer);
        } catch (IOException e) {
            return -1;
        }
    }

    @Override
    public Byte readByte() {
        if (file == null) {
            return null;
        }
        try {
            int b = file.read();
            return b < 0 ? null : Byte.valueOf((byte) b);
        } catch (IOException e) {
            return null;
        }
    }

    @Override
    public Short readShort() {
        byte[] b = new byte[2];
        if (read(b) != 2) {
            return null;
        }
        // Little-endian: stored bytes 0x34, 0x12 give 0x1234. The masks stop each byte's sign from
        // spreading into the upper bits before the shift.
        return Short.valueOf((short) ((b[0] & 0xff) | ((b[1] & 0xff) << 8)));
    }

    @Override
    public Integer readInt() {
        byte[] b = new byte[4];
        if (read(b) != 4) {
            return null;
        }
        // Stored bytes 01 00 00 80 give 0x80000001, a negative int, because the last byte's top
        // bit lands in the sign bit.
        return Integer.valueOf((b[0] & 0xff) | ((b[1] & 0xff) << 8) | ((b[2] & 0xff) << 16) | ((b[3] & 0xff) << 24));
    }

    @Override
    public void seek(long position) {
        if (file != null) {
            try {
                file.seek(position);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean isOpen() {
        return file != null;
    }

    @Override
    public boolean close() {
        if (file == null) {
            return false;
        }
        try {
            file.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        file = null;
        return true;
    }

    @Override
    public long getPosition() {
        try {
            return file != null ? file.getFilePointer() : 0L;
        } catch (IOException e) {
            return 0L;
        }
    }

    @Override
    public CharSequence getText() {
        // Returns the path given to the last successful open, not any file content.
        return path;
    }

    @Override
    public long getLength() {
        try {
            return file != null ? file.length() : 0L;
        } catch (IOException e) {
            return 0L;
        }
    }

    @Override
    public boolean isEof() {
        // Also true when nothing is open, since both sides are then 0.
        return getPosition() >= getLength();
    }

    @Override
    public byte[] toBytes() {
        if (file == null) {
            return null;
        }
        byte[] data = new byte[(int) getLength()];
        // Reads from offset 0 and leaves the pointer after what was read; the result is null when
        // that single read returns fewer bytes than the file length.
        seek(0L);
        int n = read(data);
        return n == data.length ? data : null;
    }
}
