/*
 * Skips an 18-byte padding record, a short followed by four ints, for ObjectParser.skipTag. Only
 * the presence of the final int decides success, and none of the read values are stored.
 */
package com.peltario.txtreaderlib.composite;

import com.peltario.txtreaderlib.file.BinaryReader;

class PaddingHeader {
    public int reserved2;
    public int reserved1;
    public int reserved4;
    public int reserved3;
    public byte kind;
    public byte flag;

    public PaddingHeader() {
        this.kind = 0;
        this.flag = 0;
    }

    public boolean read(BinaryReader reader) {
        reader.readShort();
        reader.readInt();
        reader.readInt();
        reader.readInt();
        return reader.readInt() != null;
    }
}
