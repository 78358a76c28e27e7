/*
 * Reads the first record of a PDB text document. It takes the record's offset, seeks there, and
 * reads a 2-byte compression flag, 2 reserved bytes, a 4-byte text length, the record count, the
 * record size and a further int. swapFields byte-swaps the compression flag, text length, record
 * count and record size after reading. Validity requires a known compression value and a positive
 * record count.
 */
package com.peltario.txtreaderlib.composite;

import com.peltario.txtreaderlib.file.BinaryReader;

final class RecordHeader {
    /** 数据未压缩标识 */
    public static final short NO_COMPRESSION = 1;
    /** 数据压缩标识 */
    public static final short REGULAR_COMPRESSION = 2;
    /** PalmDoc 压缩标识 */
    public static final short PALMDOC_COMPRESSION = (short) 0x0101;
    /** 4B */
    public int position;
    /**  2B  压缩标记 */
    public short compression;
    /** 2B  保留字段 */
    public short reserved;
    /**  4B  未压缩数据长度 */
    public int textLength;
    /** 2B  记录数量 */
    public short recordCount;
    /** 2B  每条记录的最大尺寸 */
    public short recordSize;

    public RecordHeader() {
    }

    public void swapFields() {
        this.compression = Short.reverseBytes(this.compression);
        this.recordCount = Short.reverseBytes(this.recordCount);
        this.textLength = Integer.reverseBytes(textLength);
        this.recordSize = Short.reverseBytes(recordSize);
    }

    /**
     * 如果 {@link #compression} 仅在指定范围内，则返回 {@code true}
     */
    public boolean isValid() {
        // This runs after swapFields, so the constants are compared with swapped values; 0x0101
        // reads the same in either byte order.
        return (this.compression == NO_COMPRESSION ||
                this.compression == REGULAR_COMPRESSION ||
                this.compression == PALMDOC_COMPRESSION) && this.recordCount > 0;
    }

    /**
     * 返回解压缩的文本长度。
     */
    public long getTextLength() {
        return textLength;
    }

    /**
     * 返回记录大小（以字节为单位）。
     */
    public long getRecordSize() {
        return recordSize;
    }

    /**
     * 返回文档中内容的数量记录。
     */
    public int getRecordCount() {
        return this.recordCount;
    }

    /**
     * 压缩标记为 {@link #REGULAR_COMPRESSION} 时返回 {@code true}
     */
    public boolean isPalmDoc() {
        return compression == REGULAR_COMPRESSION;
    }

    public boolean read(BinaryReader reader) {
        boolean retval = false;

        // 设置读取位置
        long size = Integer.reverseBytes(reader.readInt());
        // The int read next is byte-reversed to get the file offset of the record.
        reader.seek(size);

        this.compression = reader.readShort();
        this.reserved = reader.readShort();

        this.textLength = reader.readInt();

        this.recordCount = reader.readShort();
        this.recordSize = reader.readShort();
        // reserved and position are not swapped; only the four fields in swapFields are.
        Integer position = reader.readInt();
        retval = position != null;
        if (retval) {
            this.position = position;
            // Swapping happens only once every read has succeeded; for example, a stored
            // compression of 0x0200 becomes 2.
            swapFields();
            retval = isValid();
        }
        return retval;
    }
}
