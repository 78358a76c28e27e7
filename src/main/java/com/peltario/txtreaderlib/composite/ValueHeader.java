/*
 * Reads a two-byte tag and a four-byte value for ObjectParser.readLength, which stores the value
 * as the book's text length. Both reads must succeed, and only the value is kept.
 */
package com.peltario.txtreaderlib.composite;

import com.peltario.txtreaderlib.file.BinaryReader;

class ValueHeader {
    /** 1B  */
    public byte kind;

    /** 字符标识 */
    public byte flag;

    /** 4B */
    public int value;

    public ValueHeader() {
        this.value = 0;
    }

    public boolean read(BinaryReader reader) {
        Short kind = reader.readShort();
        Integer value = reader.readInt();
        boolean result = (kind != null) && (value != null);
        if (result) {
            this.value = value;
        }
        return result;
    }
}
