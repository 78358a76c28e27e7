/*
 * Holds a byte array with a start offset, a length and a char marker; setData leaves length
 * unchanged.
 */
package com.peltario.txtreaderlib.file;

public final class ByteChunk {
    public byte[] bytes = null;
    public int offset = 0;
    public int length = 0;
    public char marker = 0;

    public final void setData(byte[] data, int start) {
        this.bytes = data;
        this.offset = start;
    }
}
