/*
 * Represents an opened PDB text document and provides the static routines for its compressed text.
 * read takes the 78-byte database header and then the first record's header. isValid requires the
 * type and creator tags, a known compression value and at least one record. countDecodedLength
 * walks the same byte codes as decompress, without writing, to give an output size. decompress
 * expands each input byte as a literal run, a plain byte, a space plus a character, or a two-byte
 * back-reference.
 */
package com.peltario.txtreaderlib.composite;

import com.peltario.txtreaderlib.file.BinaryReader;

public class PalmDocument {

    /**
     * PDB 文件头。
     */
    public PalmDbHeader header;

    /**
     * 文件记录标题。
     */
    public RecordHeader recordInfo;
    public SegmentIndex metadata;
    public long position = 0;

    public PalmDocument() {
        this.header = new PalmDbHeader();
        this.recordInfo = new RecordHeader();
        this.metadata = new SegmentIndex();
    }

    /**
     * 仅当文件记录信息有效时返回 {@code true}。
     */
    public boolean isValid() {
        return this.header.hasTextReadMagic() && this.recordInfo.isValid();
    }

    public long getPosition() {
        return this.position;
    }

    /**
     * 返回文档中内容的计数。
     */
    public int getCount() {
        return this.recordInfo.getRecordCount();
    }

    /**
     * 使用给定的 {@link BinaryReader} 读取 PDB 记录标题。
     */
    public boolean read(BinaryReader reader) {
        // The database header must be read first: RecordHeader.read reads the next int as the
        // record's offset and seeks there.
        return this.header.read(reader) && this.recordInfo.read(reader);
    }

    /**
     * 返回解压缩后数据的长度（以字节为单位）
     */
    public static int countDecodedLength(byte[] buffer) {
        int x = 0;
        int y = 0;
        int inCount = buffer.length;
        while (inCount-- > 0) {
            switch (buffer[x] & 0xFF) {
                case 0x01: case 0x02: case 0x03: case 0x04:
                case 0x05: case 0x06: case 0x07: case 0x08: {
                    // Codes 1 to 8 announce that many literal bytes follow, and each is counted
                    // once; for example, 03 'a' 'b' 'c' adds 3.
                    int n = buffer[x++];
                    while ((n-- > 0) && (inCount-- > 0)) {
                        x += 1;
                        y += 1;
                    }
                    break;
                }
                default:
                    if ((buffer[x] & 0xFF) < 0x80) {
                        x += 1;
                        y += 1;
                    } else if ((buffer[x] & 0xFF) >= 0xC0) {
                        x += 1;
                        y += 2;
                    } else if (inCount > 0) {
                        // 0x80 to 0xBF starts a two-byte copy whose length is the low three bits
                        // plus 3, that is 3 to 10 bytes. For example, 0x80 0x0A adds (0x0A & 7) +
                        // 3 = 5.
                        int d = ((buffer[x++] << 8) | (buffer[x++] & 0xFF)) & 0x3FFF;
                        int n = (d & 7) + 3;
                        y += n;
                        inCount--;
                    }
                    break;
            }
        }
        return y;
    }

    /**
     * 从源数据缓冲区读取并解压缩到目标缓冲区。内存缓冲区必须调用者提供。
     *
     * @return The total number of bytes written to the destination buffer.
     */
    public static int decompress(byte[] src, byte[] dst) {
        int x = 0;
        int y = 0;
        int inCount = src.length;
        int outCount = dst.length;
        while ((x < inCount) && (y < outCount)) {
            int n;
            int d;
            int b = src[x++] & 0xFF;
            // A byte from 1 to 8 copies the next b bytes unchanged.
            if (b >= 0x01 && b <= 0x08) {
                while ((b-- > 0) && (x < inCount) && (y < outCount)) {
                    dst[y++] = src[x++];
                }
            } else if (b <= 0x7F) {
                dst[y++] = (byte) b;
            } else if (b >= 0xC0) {
                // 0xC0 to 0xFF give a space followed by the byte with its top bit cleared; for
                // example, 0xE1 gives ' ' then 'a'.
                dst[y++] = (byte) ' ';
                if (y < outCount) {
                    dst[y++] = (byte) (b & 0x7F);
                }
            } else if (x < inCount) {
                // The pair forms a 14-bit value: the top 11 bits are the distance back, and the
                // low 3 bits plus 3 are the length. For example, 0x80 0x2A gives a length of 2 + 3
                // = 5 and a distance of 5, repeating the last five bytes.
                d = ((b << 8) | (src[x++] & 0xFF)) & 0x3FFF;
                n = (d & 7) + 3;
                d >>= 3;
                // Decoding stops if the copy would start before the buffer or run past its end.
                if ((y - d < 0) || (y + n > outCount)) {
                    break;
                }
                while ((n-- > 0) && (y < outCount)) {
                    // The copy goes byte by byte, so a distance shorter than the length repeats
                    // bytes just written.
                    dst[y] = dst[y - d];
                    y++;
                }
            }
        }
        return y;
    }
}
