/*
 * Reads a 9-byte record header (kind, two-byte code, two flag bytes and a four-byte length) that
 * ObjectParser.readPieces uses to sort records after the char map. '#' 241 and '#' 10 records are
 * stepped over, '#' 129 ends the walk, and any other '$' or '#' record becomes a segment.
 */
package com.peltario.txtreaderlib.composite;

import com.peltario.txtreaderlib.file.BinaryReader;

final class RecordHeader2 {
    /** 1 字节标识符 '#' 字符 */
    byte kind;
    /** 2 字节记录标签 */
    short code;
    /** 1 字节标志 */
    byte flag;
    /** 1 字节标志 */
    byte marker;
    /** 4 字节内容的长度 */
    int length;


    public RecordHeader2() {
        this.kind = 0;
        this.code = 0;
        this.marker = 0;
        this.length = 0;
    }

    /**
     * The length field includes these 9 header bytes, and the long result is added directly to
     * file offsets.
     */
    public long getLength() {
        return this.length - 9;
    }

    public boolean isDataOrText() {
        return ((this.kind == '#') && ((this.code == 241) || (this.code == 10)));
    }

    public boolean isSpecialCode() {
        return ((this.kind == '#') && ((this.code == 241) || (this.code == 272)));
    }

    public int getSkipSize() {
        // Applied after the header is read: code 241 has 12 more bytes to skip and code 10 has
        // none.
        return (this.code == 241) ? 12 : 0;
    }

    public boolean isDisplayMarker() {
        return ((this.kind == '#') && (this.code == 129));
    }

    public boolean isDataKind() {
        return ((this.kind == '$') || (this.kind == '#'));
    }

    public boolean read(BinaryReader reader) {
        Byte kind = reader.readByte();
        Short code = reader.readShort();
        Byte flag = reader.readByte();
        Byte marker = reader.readByte();
        Integer length = reader.readInt();
        boolean result;
        // The fields change only when the length was read.
        if (result = length != null) {
            this.kind = kind;
            this.code = code;
            this.flag = flag;
            this.marker = marker;
            this.length = length;
        }
        return result;
    }
}
