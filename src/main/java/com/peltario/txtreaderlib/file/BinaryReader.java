package com.peltario.txtreaderlib.file;

/**
 * Reads binary data with a seekable position. Reads return null values in place of exceptions.
 */
public interface BinaryReader {
    int read(byte[] buffer);

    Byte readByte();

    void seek(long position);

    boolean open(String str);

    Short readShort();

    Integer readInt();

    boolean isOpen();

    boolean close();

    long getPosition();

    CharSequence getText();

    long getLength();

    boolean isEof();

    byte[] toBytes();

    /** The current read position (same as getPosition). */
    default long getSize() {
        return getPosition();
    }

    /** Releases the reader (same as close). */
    default boolean hasMore() {
        return close();
    }

    default boolean isClosed() {
        return !isOpen();
    }
}
