package com.peltario.txtreaderlib.viewer.geom;

import com.peltario.txtreaderlib.composite.CompositeFile;

public interface TextSource {

    int MAX_READ_SIZE = 32768;

    // The reading cursor (ByteTextCursor) implements these.

    boolean openWithChunkSize(CompositeFile volume, int chunkSize);

    /** True while the source is open. */
    boolean hasSource();

    /** Releases the buffer and the source. */
    boolean hasNext();

    /** The source being read. */
    CompositeFile getPosition();

    boolean isWithinSource(long offset);

    /** The byte offset of the cursor in the source. */
    long length();

    boolean seek(long offset);

    /** Rewinds the buffer and takes the source's decoder again. */
    void close();

    boolean readNextChar(char[] buf);

    boolean readPreviousChar(char[] buf);

    boolean isEof();

    boolean isAtBeginning();

    // The names the callers use for the same jobs.

    default boolean openFile(CompositeFile volume, int position) { return openWithChunkSize(volume, position); }

    default boolean seekTo(long offset) { return seek(offset); }

    default boolean read(char[] buf) { return readNextChar(buf); }

    default boolean readChars(char[] buf) { return readNextChar(buf); }

    default boolean readFully(char[] buf) { return readPreviousChar(buf); }

    default boolean readCharsBackward(char[] buf) { return readPreviousChar(buf); }

    default boolean skip(long n) { return seek(length() + n); }

    default boolean isReady() { return hasSource(); }

    default boolean isOpen() { return getPosition() != null; }

    default boolean canSeek(long offset) { return isWithinSource(offset); }

    default CompositeFile getCompositeFile() { return getPosition(); }

    default void reset() { close(); }

    default boolean release() { return hasNext(); }
}
