package com.peltario.txtreaderlib.viewer.geom;

import com.peltario.txtreaderlib.composite.CompositeFile;

/**
 * Character stream over a {@link CompositeFile}.
 */
public interface TextSource {

    /**
     * This is a constant of the interface; the methods shown do not refer to it.
     */
    int MAX_READ_SIZE = 32768;

    boolean openFile(CompositeFile volume, int position);

    boolean seekTo(long offset);

    boolean read(char[] buf);

    boolean readFully(char[] buf);

    boolean skip(long n);

    boolean isReady();

    boolean isEof();

    long length();

    boolean isOpen();

    CompositeFile getPosition();

    boolean hasNext();

    void close();
}
