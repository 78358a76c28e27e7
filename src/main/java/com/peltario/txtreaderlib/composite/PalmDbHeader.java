/*
 * Holds the fixed 78-byte header at the start of a PDB file and reads it field by field in layout
 * order: a 32-byte name, two shorts, six ints, the 4-byte type and creator tags, two more ints and
 * a short record count. hasTextReadMagic checks the type and creator tags without regard to case,
 * and PalmDocument combines that check with RecordHeader validation. After reading, only the
 * record count is byte-swapped; the other multi-byte fields stay as the reader returned them.
 */
package com.peltario.txtreaderlib.composite;

import com.peltario.txtreaderlib.file.BinaryReader;

final class PalmDbHeader {
    /** 数据库名称，32 个字节大小。 */
    public byte[] name;

    /** 文件属性字。 */
    public short attributes;

    /** 文件版本号。 */
    public short version;

    /** 创建时间。 */
    public int creationDate;

    /** 修改时间。 */
    public int modificationDate;

    /** 备份时间。 */
    public int lastBackupDate;

    /** 修改次数。 */
    public int modificationNumber;

    /** Offset to AppInfo. */
    public int appInfoOffset;

    /** Offset to SortInfo. */
    public int sortInfoOffset;

    /** 4 字节数据库类型，应为 'TEXt'（不区分大小写） */
    public byte[] type;

    /** 4 字节数据库创建程序 ID，应为 'REAd'（不区分大小写） */
    public byte[] creator;

    /** 4 字节数据库唯一 ID 种子。 */
    public int uniqueIdSeed;

    /** Used internally. */
    public int nextRecordList;

    /** PDB 文件中的记录数量 */
    public short recordCount;

    public PalmDbHeader() {
        this.name = new byte[32];
        this.type = new byte[4];
        this.creator = new byte[4];
    }

    /**
     * 获取当前 PDB 文件头的长度。
     */
    public int getHeaderSize() {
        // This matches the bytes read: 32 + 2*2 + 6*4 + 4 + 4 + 2*4 + 2 = 78.
        return 78;
    }

    /**
     * 仅当 {@link #creator} 和 {@link #type} 均符合指定值时返回 {@code true}
     */
    public boolean hasTextReadMagic() {
        return ((this.type[0] == 'T') || (this.type[0] == 't')) && ((this.type[1] == 'E') || (this.type[1] == 'e')) && ((this.type[2] == 'X') || (this.type[2] == 'x')) && ((this.type[3] == 'T') || (this.type[3] == 't')) && ((this.creator[0] == 'R') || (this.creator[0] == 'r')) && ((this.creator[1] == 'E') || (this.creator[1] == 'e')) && ((this.creator[2] == 'A') || (this.creator[2] == 'a')) && ((this.creator[3] == 'D') || (this.creator[3] == 'd'));
    }

    /**
     * 倒置 {@link #recordCount} 字节值。
     */
    void swapRecordCount() {
        // Swapping the two bytes turns 0x0100 into 0x0001, so a count read in the other byte order
        // becomes 1.
        this.recordCount = Short.reverseBytes(this.recordCount);
    }

    /**
     * 使用给定的 {@link BinaryReader} 读取 PDB 文件头。
     */
    public boolean read(BinaryReader reader) {
        // Reads from the reader's current position with no seeking, and fills the byte arrays in
        // place.
        reader.read(this.name);
        this.attributes = reader.readShort();
        this.version = reader.readShort();
        this.creationDate = reader.readInt();
        this.modificationDate = reader.readInt();
        this.lastBackupDate = reader.readInt();
        this.modificationNumber = reader.readInt();
        this.appInfoOffset = reader.readInt();
        this.sortInfoOffset = reader.readInt();
        reader.read(this.type);
        reader.read(this.creator);
        this.uniqueIdSeed = reader.readInt();
        this.nextRecordList = reader.readInt();
        Short recordCount = reader.readShort();
        this.recordCount = recordCount;
        swapRecordCount();
        return recordCount != null;
    }
}
