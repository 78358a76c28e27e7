/*
 * Walks a tagged binary stream and fills a BookInfo with metadata strings, a page offset table,
 * page bytes, an optional image, a text length and a list of data segments. parse first validates
 * a 12-byte StreamHeader and checks its format against the requested mode, then loops over
 * records. The code of each '#' record picks a helper that reads that record's body. Most helpers
 * rewind to their start on failure. readIndexTable must come before readCharMap, because
 * readCharMap only fills the page contents that readIndexTable created.
 */
package com.peltario.txtreaderlib.composite;

import com.peltario.txtreaderlib.file.BinaryReader;
import com.peltario.txtreaderlib.viewer.model.PageContent;

import java.io.UnsupportedEncodingException;

public class ObjectParser {
    /**
     * 不限定流格式的模式
     */
    public static final int MODE_NONE = 0;
    /**
     * 解析文本主体的模式
     */
    public static final int MODE_TEXT = 1;
    /**
     * 解析图像主体的模式
     */
    public static final int MODE_IMAGE = 2;

    public ObjectParser() {
    }

    /**
     * 根据指定的模式解析给定读取器中的数据流.
     */
    public boolean parse(BinaryReader reader, BookInfo info, int mode) {
        // Nothing is parsed unless all 12 header bytes are read and the magic matches.
        StreamHeader header = new StreamHeader();
        if (header.read(reader)) {
            if (!header.isMagicValid()) {
                return false;
            }
            // 在图片模式下使用流格式2
            if ((mode == MODE_TEXT) && !header.isFormatOne()) {
                return false;
            }
            // MODE_NONE fails neither format check, so with that mode any format is accepted once
            // the magic is valid.
            if ((mode == MODE_IMAGE) && !header.isFormatTwo()) {
                return false;
            }
            // Records whose kind is not '#' are ignored, and the loop reads the next tag.
            RecordTag record = new RecordTag();
            while (record.read(reader)) {
                if (record.kind == '#') {
                    switch (record.code) {
                        // Codes 14 and 15 both introduce a page list of '$' data segments.
                        case 14:
                        case 15:
                            if (!readPageList(reader, info)) {
                                return false;
                            }
                            break;
                        case 11:
                            if (!readLength(reader, info)) {
                                return false;
                            }
                            break;
                        // Codes 2 to 9 carry UTF-16LE strings. A failed string read stores null in
                        // that field and rewinds the reader.
                        case 2:
                            info.title = readString(reader);
                            break;
                        case 3:
                            info.language = readString(reader);
                            break;
                        case 4:
                            info.author = readString(reader);
                            break;
                        case 5:
                            info.publisher = readString(reader);
                            break;
                        case 6:
                            info.publishDate = readString(reader);
                            break;
                        case 7:
                            info.description = readString(reader);
                            break;
                        case 8:
                            info.rights = readString(reader);
                            break;
                        case 9:
                            info.subject = readString(reader);
                            break;
                        case 131:
                            if (!readIndexTable(reader, info)) {
                                return false;
                            }
                            break;
                        case 132:
                            // 格式 1 时，页内容之后紧接着分段数据
                            if (readCharMap(reader, info) && header.isFormatOne() && !readPieces(reader, info)) {
                                return true;
                            }
                            break;
                        case 130:
                            // The results of readBlock, skipBlock and skipTag are ignored, so
                            // after a failure the loop continues from wherever the helper left the
                            // reader.
                            readBlock(reader, info);
                            break;
                        case 129:
                            skipBlock(reader);
                            break;
                        case 241:
                            skipTag(reader);
                            break;
                        case 12:
                            // Code 12 consumes six more bytes and ends parsing. Any unlisted code
                            // also ends parsing with true.
                            isValidTag(reader);
                            return true;
                        default:
                            return true;
                    }
                }
            }
            // Running out of records counts as success, even when no record was found.
            return true;
        }
        return false;
    }

    /**
     * Turns each record after the char map into a Segment, stepping over '#' 241 and '#' 10
     * records, until the '#' 129 marker. Every segment is first given 32768 text units, and the
     * last one is trimmed to what remains of info.textLength. For example, with a textLength of
     * 70000 and three segments, the text offsets are 0, 32768 and 65536, and the last length
     * becomes 70000 - 65536 = 4464.
     */
    protected boolean readPieces(BinaryReader reader, BookInfo info) {
        long textOffset = 0;
        RecordHeader2 tag;
        while (true) {
            tag = new RecordHeader2();
            if ((!tag.read(reader)) || !tag.isDataKind()) {
                return false;
            }
            if (tag.isDataOrText()) {
                long cp = reader.getSize();
                // getSkipSize is 12 for code 241 and 0 for code 10, so only 241 records have a
                // body to jump past.
                reader.seek(cp + tag.getSkipSize());
                continue;
            }
            if (tag.isDisplayMarker()) {
                break;
            }
            // getLength is the length field minus 9, so a length field below 9 aborts.
            if (tag.getLength() < 0) {
                return false;
            }
            Segment segment = new Segment();
            segment.textOffset = textOffset;
            // The segment's bytes start right after its 9-byte header, at the current reader
            // position.
            segment.dataOffset = reader.getSize();
            segment.dataLength = tag.getLength();
            segment.textLength = 32768;
            info.segmentIndex.segments.add(segment);
            long offset = segment.dataOffset + tag.getLength();
            reader.seek(offset);
            textOffset += segment.textLength;
        }
        if (!info.segmentIndex.segments.isEmpty()) {
            int idx = info.segmentIndex.segments.size() - 1;
            Segment segment = info.segmentIndex.segments.get(idx);
            segment.textLength = info.textLength - segment.textOffset;
            if (segment.textLength > 32768) {
                segment.textLength = 32768;
            }
        }
        // After the marker comes one byte, then a size that must equal the marker record's own
        // length field.
        reader.readByte();
        int tagSize = reader.readInt();
        if (tag.length != tagSize) {
            return false;
        }
        // The next int counts 9 header bytes plus 4 bytes per segment. For example, 21 gives (21 -
        // 9) / 4 = 3, which must match the segment count before those entries are skipped.
        int count = (reader.readInt() - 9) / 4;
        if (count == info.segmentIndex.segments.size()) {
            long cp = reader.getSize();
            reader.seek(cp + count * 4);
            return true;
        }
        return false;
    }

    /**
     * 读取各页内容的字节数据。操作成功时返回 {@code true}
     */
    protected boolean readCharMap(BinaryReader reader, BookInfo info) {
        SectionHeader section = new SectionHeader();
        long offset = reader.getSize();
        if ((!section.read(reader)) || !section.isMarked()) {
            // On failure the reader returns to offset, so parse reads the next record from where
            // this one began.
            reader.seek(offset);
            return false;
        }
        int dataLength = section.getDataLength();
        if (dataLength < 0) {
            reader.seek(offset);
            return false;
        }
        byte[] bytes = new byte[dataLength];
        reader.read(bytes);

        int pos = 0;
        // Pages past the end of the data, or after a bad prefix, get no bytes, yet the method
        // still returns true.
        for (PageContent pc : info.pageContents) {
            if (pos >= bytes.length) {
                break;
            }
            // Each page's bytes follow a one-byte length. Java bytes are signed, so a prefix of
            // 0x80 or more reads as negative and stops the walk. For example, {2, 'a', 'b', 1,
            // 'c'} gives "ab" to the first page and "c" to the second.
            int length = bytes[pos++];
            if ((length < 0) || (length > bytes.length - pos)) {
                break;
            }
            pc.appendBytes(bytes, pos, length);
            pos += length;
        }
        return true;
    }

    /**
     * 读取偏移表并将其转换为页面内容列表。操作成功时返回 {@code true}
     */
    protected boolean readIndexTable(BinaryReader reader, BookInfo info) {
        TableHeader table = new TableHeader();
        long offset = reader.getSize();
        // 确保读到了索引表头
        if ((!table.read(reader)) || !table.isMarked()) {
            reader.seek(offset);
            return false;
        }
        // The previous page list is discarded even when fewer entries are read than the header
        // announces.
        info.pageContents.clear();
        // 按索引表的条目数读取
        for (int i = 0; i < table.getEntryCount(); i++) {
            // 将偏移量附加到页面内容列表
            Integer entryOffset = reader.readInt();
            // A short read ends the loop early and keeps the entries already added.
            if (entryOffset == null) {
                break;
            }
            PageContent pageContent = new PageContent();
            pageContent.chapterOffset = entryOffset;
            info.pageContents.add(pageContent);
        }
        return true;
    }

    /**
     * 读取媒体缓冲区。如果操作成功，则返回 {@code true}
     */
    protected boolean readBlock(BinaryReader reader, BookInfo info) {
        ImageHeader image = new ImageHeader();
        long cp = reader.getSize();
        if ((image.read(reader)) && image.isMarked()) {
            // The image body starts right after the 16-byte ImageHeader.
            info.imageOffset = (int) reader.getSize();
            info.imageLength = image.getDataLength();
            // Allocation and read errors are swallowed, which can leave imageData unchanged or
            // only partly read; the seek below still moves past the declared block.
            try {
                reader.seek(info.imageOffset);
                info.imageData = new byte[info.imageLength];
                reader.read(info.imageData);
            } catch (Error e) {
                //! Prevents OutOfMemory errors wherever used
            } catch (Exception e) {
                //! Prevents data stream errors wherever used
            }
            // Seeking by offset plus length keeps the stream aligned whether or not the body was
            // read.
            reader.seek(info.imageOffset + info.imageLength);
            return true;
        } else {
            reader.seek(cp);
        }
        return false;
    }

    /**
     * 读取数据段列表并追加到分段索引。
     */
    protected boolean readPageList(BinaryReader reader, BookInfo info) {
        DataHeader data = new DataHeader();

        // Skips three bytes between the record tag and the first data header.
        reader.readByte();
        reader.readShort();

        while (data.read(reader)) {
            if (!data.isDataKind()) {
                // Rewinds the 9 bytes DataHeader just consumed, so parse reads the next record
                // from its start.
                reader.seek(reader.getSize() - 9);
                return true;
            }
            if (data.getDataLength() < 0) {
                return false;
            }
            Segment segment = new Segment();
            // Text and data positions coincide for these segments: both start at the payload, and
            // both lengths equal the payload size.
            segment.textOffset = reader.getSize();
            segment.dataOffset = segment.textOffset;
            segment.textLength = data.getDataLength();
            segment.dataLength = segment.textLength;
            info.segmentIndex.segments.add(segment);
            long pos = segment.dataOffset + segment.dataLength;
            reader.seek(pos);
            EndMarker end = new EndMarker();
            // When a '#' code 10 trailer follows the payload, it and the six bytes after it are
            // consumed. Otherwise the reader goes back to the end of the payload.
            if (end.read(reader) && end.isEndMarker()) {
                Marker m = new Marker();
                m.read(reader);
                continue;
            }
            reader.seek(pos);
        }
        return true;
    }

    /**
     * 读取文本长度, 如果操作成功，则返回 {@code true}
     */
    protected boolean readLength(BinaryReader reader, BookInfo info) {
        ValueHeader value = new ValueHeader();
        long cp = reader.getSize();
        if (value.read(reader)) {
            // The value becomes the total text length that readPieces uses to trim the last
            // segment.
            info.textLength = value.value;
            return true;
        } else {
            reader.seek(cp);
        }
        return false;
    }

    /** 跳过媒体缓冲区。操作成功时返回 {@code true} */
    protected boolean skipBlock(BinaryReader reader) {
        SizedHeader block = new SizedHeader();
        if (block.read(reader)) {
            long cp = reader.getSize();
            // getDataSize rounds the body down to whole 4-byte entries; for example, a length of
            // 30 skips (30 - 9) / 4 * 4 = 20 bytes.
            reader.seek(cp + block.getDataSize());
            return true;
        }
        return false;
    }

    /**
     * 如果操作成功，则返回 {@code true}
     */
    protected boolean skipTag(BinaryReader reader) {
        PaddingHeader padding = new PaddingHeader();
        // Consumes 18 bytes, and only the last int decides success.
        return padding.read(reader);
    }

    /** 如果操作成功，则返回 {@code true} */
    protected boolean isValidTag(BinaryReader reader) {
        // Consumes an int and a short, six bytes in all, without keeping them.
        return reader.readInt() != null && reader.readShort() != null;
    }

    /**
     * 读一个字符串
     */
    protected String readString(BinaryReader reader) {
        StringHeader header = new StringHeader();
        long pos = reader.getSize();
        // The length byte minus 5 gives the byte count of the text; for example, 15 yields 10
        // bytes, which is five UTF-16LE characters. A result of 0 or less produces no string.
        if (header.read(reader) && header.getTextLength() > 0) {
            byte[] bytes = new byte[header.getTextLength()];
            reader.read(bytes);
            try {
                return new String(bytes, "UTF-16LE");
            } catch (UnsupportedEncodingException e) {
            }
        }
        // On failure the reader goes back to the string header, and null is returned.
        reader.seek(pos);
        return null;
    }
}
