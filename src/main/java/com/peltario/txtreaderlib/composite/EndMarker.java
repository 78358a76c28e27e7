/*
 * Reads a 3-byte trailer, a kind byte and a two-byte code, that readPageList probes after each
 * data segment to decide whether a Marker follows.
 */
package com.peltario.txtreaderlib.composite;

import com.peltario.txtreaderlib.file.BinaryReader;

class EndMarker {
    public byte kind;
    public short code;

    public EndMarker() {
        this.kind = 0;
        this.code = 0;
    }

    public boolean isEndMarker() {
        // '\043' is the octal escape for '#', so this matches a '#' kind with code 10.
        return (this.kind == '\043') && (this.code == 10);
    }

    public boolean read(BinaryReader reader) {
        Byte kind = reader.readByte();
        Short code = reader.readShort();
        boolean result;
        if (result = code != null) {
            this.kind = kind;
            this.code = code;
        }
        return result;
    }
}
