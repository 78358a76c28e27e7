/*
 * Reads the 15-byte header of a block that ObjectParser.skipBlock jumps over, storing its kind,
 * flag, id, marker, count and length.
 */
package com.peltario.txtreaderlib.composite;

import com.peltario.txtreaderlib.file.BinaryReader;

class SizedHeader {
    public byte kind;
    public byte flag;
    public int id;
    public byte marker;
    public int count;
    public int length;

    public SizedHeader() {
        this.kind = 0;
        this.flag = 0;
        this.id = 0;
        this.marker = 0;
        this.count = 0;
        this.length = 0;
    }

    public int getDataSize() {
        // Rounds the body after 9 header bytes down to a multiple of 4: a length of 30 leaves 21,
        // which rounds to 20. Lengths below 9 give 0 or less.
        return (this.length - 9) / 4 * 4;
    }

    public boolean read(BinaryReader reader) {
        Byte kind = reader.readByte();
        Byte flag = reader.readByte();
        Integer id = reader.readInt();
        Byte marker = reader.readByte();
        Integer count = reader.readInt();
        Integer length = reader.readInt();
        boolean result = length != null;
        if (result) {
            this.kind = kind;
            this.flag = flag;
            this.id = id;
            this.marker = marker;
            this.count = count;
            this.length = length;
        }
        return result;
    }
}
