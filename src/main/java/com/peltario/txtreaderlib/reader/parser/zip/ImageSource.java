/*
 * Immutable pair of a picture's bytes and path. isInMemory tells callers to use the bytes;
 * DirImageDecoder passes null bytes, so only the path is set there.
 */
package com.peltario.txtreaderlib.reader.parser.zip;

/**
 * Where a page picture is: bytes in memory (from an archive or a book file) or a file path.
 */
public final class ImageSource {
    private final byte[] bytes;
    private final String path;

    public ImageSource(byte[] bytes, String path) {
        this.bytes = bytes;
        this.path = path;
    }

    public boolean isInMemory() {
        return bytes != null;
    }

    public byte[] getBytes() {
        return bytes;
    }

    public String getPath() {
        return path;
    }
}
