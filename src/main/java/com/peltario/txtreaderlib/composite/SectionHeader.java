/*
 * Reads the 15-byte header of the '$'-marked section that ObjectParser.readCharMap turns into page
 * bytes: a skipped short, a four-byte id, the marker byte, a four-byte start value and a four-byte
 * length.
 */
package com.peltario.txtreaderlib.composite;

import com.peltario.txtreaderlib.file.BinaryReader;

/** 以 '$' 标记的数据段头 */
class SectionHeader {
    public byte kind;
    /** 字符标识 */
    public byte flag;
    /** 4B  标识 */
    public int id;
    /** 1B  标记 */
    public byte marker;
    /** 4B */
    public int dataStart;
    /** 4B  长度 */
    public int length;

    public SectionHeader() {
        this.id = 0;
        this.marker = 0;
        this.dataStart = 0;
        this.length = 0;
    }

    /**
     * The length counts 9 bytes that are not page data, so 209 yields a 200-byte buffer.
     * readCharMap rejects negative results.
     */
    public int getDataLength() {
        return this.length - 9;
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
