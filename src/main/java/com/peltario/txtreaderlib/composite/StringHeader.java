/*
 * Reads the kind byte and length byte in front of a string. getTextLength subtracts 5 from the
 * length, so 15 yields 10 bytes of UTF-16LE text, and the result is cast back to a byte.
 */
package com.peltario.txtreaderlib.composite;

import com.peltario.txtreaderlib.file.BinaryReader;

class StringHeader {
    public byte kind;
    public byte length;

    public StringHeader() {
    }
    public byte getTextLength() {
        return (byte) (length - 5);
    }
    public boolean read(BinaryReader reader) {
        Byte kind = reader.readByte();
        Byte length = reader.readByte();
        boolean result = (kind != null) && (length != null);
        if (result) {
            this.kind = kind;
            this.length = length;
        }
        return result;
    }
}
