/*
 * Reads a 9-byte record header: one kind byte, a four-byte field that is read and dropped, and a
 * four-byte length. ObjectParser.readPageList uses it to step through '$' data segments.
 */
package com.peltario.txtreaderlib.composite;

import com.peltario.txtreaderlib.file.BinaryReader;

class DataHeader {
    public byte kind;
    public int id;
    public int length;

    public DataHeader() {
        this.kind = 0;
        this.id = 0;
        this.length = 0;
    }

    /**
     * The length counts the 9 header bytes, so a length of 109 gives a 100-byte payload. Lengths
     * under 9 come out negative, and readPageList fails on them.
     */
    public int getDataLength() {
        return this.length - 9;
    }

    public boolean isDataKind() {
        return this.kind == '$';
    }

    public boolean read(BinaryReader reader) {
        Byte kind = reader.readByte();
        reader.readInt();
        Integer length = reader.readInt();
        boolean result = length != null;
        if (result) {
            this.kind = kind;
            this.length = length;
        }
        return result;
    }
}
