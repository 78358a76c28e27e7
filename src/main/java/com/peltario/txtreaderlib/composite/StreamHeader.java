/*
 * Reads and checks the 12-byte header that opens the stream ObjectParser parses: a four-byte
 * magic, a kind byte, two shorts, a format byte and a flags short. parse rejects the stream unless
 * the magic equals a fixed constant and the format suits the mode, which is 1 for text and 2 for
 * images.
 */
package com.peltario.txtreaderlib.composite;

import com.peltario.txtreaderlib.file.BinaryReader;

/** 流 Header 12 字节 */
class StreamHeader {
    /** 4 字节标识 */
    public int magic;
    /** 1 字节 */
    public byte kind;
    /** 2 字节版本 */
    public short version;
    /** 2 字节 */
    public short count;
    /** 1 字节格式，1 或 2 */
    public byte format;
    /** 2 字节 */
    public short flags;

    public StreamHeader() {
        this.magic = 0;
        this.kind = 0;
        this.version = 0;
        this.count = 0;
        this.format = 0;
        this.flags = 0;
    }

    public boolean read(BinaryReader reader) {
        Integer magic = reader.readInt();
        Byte kind = reader.readByte();
        Short version = reader.readShort();
        Short count = reader.readShort();
        Byte format = reader.readByte();
        Short flags = reader.readShort();
        // All six reads must succeed; otherwise the fields keep their defaults and parse returns
        // false.
        if (magic == null || kind == null || version == null || count == null || format == null || flags == null) {
            return false;
        }
        this.magic = magic;
        this.kind = kind;
        this.version = version;
        this.count = count;
        this.format = format;
        this.flags = flags;
        return true;
    }
    public boolean isMagicValid() {
        return this.magic == -560292983;
    }

    /**
     * This matches the bytes read: 4 + 1 + 2 + 2 + 1 + 2 = 12.
     */
    public int getSize() {
        return 12;
    }

    public boolean isFormatOne() {
        return this.format == 1;
    }

    public boolean isFormatTwo() {
        return this.format == 2;
    }
}
