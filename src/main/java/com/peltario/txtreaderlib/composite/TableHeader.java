/*
 * Reads the 15-byte header of the '$'-marked offset table that ObjectParser.readIndexTable turns
 * into page entries.
 */
package com.peltario.txtreaderlib.composite;

import com.peltario.txtreaderlib.file.BinaryReader;

class TableHeader {
    public int id;
    public byte marker;
    public int dataStart;
    public int length;
    public byte flag;
    public byte kind;

    public TableHeader() {
        this.id = 0;
        this.marker = 0;
        this.dataStart = 0;
        this.length = 0;
    }

    public int getEntryCount() {
        // Entries are four-byte offsets after 9 counted bytes, so a length of 49 gives (49 - 9) /
        // 4 = 10. Any length below 13 gives 0 or less, and the read loop then does nothing.
        return (this.length - 9) / 4;
    }

    public boolean isMarked() {
        return this.marker == '$';
    }

    public boolean read(BinaryReader reader) {
        reader.readShort();
        Integer id = reader.readInt();
        Byte marker = reader.readByte();
        Integer dataStart = reader.readInt();
        Integer length = reader.readInt();
        boolean result = length != null;
        if (result) {
            this.id = id;
            this.marker = marker;
            this.dataStart = dataStart;
            this.length = length;
        }
        return result;
    }
}
