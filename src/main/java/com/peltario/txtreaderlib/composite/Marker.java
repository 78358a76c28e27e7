/*
 * Consumes six bytes, a short then an int, after an end marker in readPageList. It succeeds only
 * when both reads return values, and it stores nothing, so its fields stay zero.
 */
package com.peltario.txtreaderlib.composite;

import com.peltario.txtreaderlib.file.BinaryReader;

class Marker {
    public byte kind = 0;
    public byte flag;
    public int size;
    public Marker() {
        this.kind = 0;
        this.flag = 0;
        this.size = 0;
    }
    public boolean read(BinaryReader reader) {
        return reader.readShort() != null && reader.readInt() != null;
    }
}
