/*
 * Presents a file of embedded images as a catalogue of entries. isSupported opens the file and
 * runs ObjectParser in image mode to fill BookInfo's segment index, then creates one synthetic
 * entry per segment. loadImage later uses the same index and the still-open reader to seek to a
 * segment's bytes and wrap them in a BitmapDecoder; getBook only delegates to it. isSupported must
 * therefore succeed before any page is requested, and entries and segments stay matched by
 * position.
 */
package com.peltario.txtreaderlib.composite;

import com.peltario.txtreaderlib.file.BinaryReader;
import com.peltario.txtreaderlib.reader.parser.zip.BookTheme;
import com.peltario.txtreaderlib.file.Entry;
import com.peltario.txtreaderlib.file.FileCatalog;
import com.peltario.txtreaderlib.file.FileFormats;
import com.peltario.txtreaderlib.reader.parser.zip.ImageSource;
import com.peltario.txtreaderlib.file.PathPair;
import com.peltario.txtreaderlib.reader.parser.zip.BitmapDecoder;

import java.util.ArrayList;

/**
 * 由图片组成的书
 */
public class ImageBook extends FileCatalog {
    /**
     * Parse results for the current file; clear replaces them only when the reader reports closed.
     */
    private BookInfo info = new BookInfo();
    private BinaryReader reader;

    public ImageBook(BinaryReader reader) {
        this.reader = reader;
    }

    /**
     * 提供对给定章节/页面内容的访问。
     */
    @Override
    public BookTheme getBook(int offset) {
        return loadImage(offset);
    }

    /**
     * 打开给定文件并列出其中的图片
     */
    @Override
    public boolean isSupported(String name) {
        boolean retval = false;
        clear();
        // The order matters: the parser runs only if a reader exists and opened the file, and
        // image mode requires stream format 2.
        if ((reader != null) && reader.open(name) && new ObjectParser().parse(reader, info, ObjectParser.MODE_IMAGE)) {
            int count = 0;
            for (Segment s : info.segmentIndex.segments) {
                if (entries == null) {
                    this.entries = new ArrayList<Entry>();
                }
                count++;
                // Names are 1-based, so the first segment gets PIC1 and the third gets PIC3.
                String file = "PIC" + Integer.toString(count);
                Entry entry = new Entry(file, file, (short) 1, true);
                this.entries.add(entry);
            }
            this.name = name;
            retval = true;
        }
        return retval;
    }

    /**
     * 加载 {@link FileCatalog} 中的图像
     */
    public BitmapDecoder loadImage(int offset) {
        // offset must index both the entry list and the segment list; if either bound fails, null
        // is returned rather than an exception.
        if ((this.entries == null) || (offset < 0) || (offset >= this.entries.size())
                || (offset >= info.segmentIndex.segments.size())) {
            return null;
        }
        Segment segment = info.segmentIndex.segments.get(offset);
        // dataLength is a long, and values outside 0 to Integer.MAX_VALUE cannot size a Java
        // array.
        if ((segment.dataLength < 0) || (segment.dataLength > Integer.MAX_VALUE)) {
            return null;
        }
        byte[] image = new byte[(int) segment.dataLength];
        if (image == null) {
            return null;
        }
        // The raw image bytes are read straight from the file, at the position recorded during
        // parsing.
        reader.seek(segment.dataOffset);
        reader.read(image);
        String path = PathPair.join(this.name, this.entries.get(offset).path);
        // This local shadows the reader field, so from here on 'reader' means the decoder, not the
        // file reader.
        BitmapDecoder reader = new BitmapDecoder(new ImageSource(image, path));
        // index and title change only when the decoder opens, so a failed load leaves the current
        // page as it was. A decoder that fails to open is closed, and null is returned.
        if ((reader != null) && reader.open(path)) {
            this.index = offset;
            this.title = path;
        } else {
            if (reader != null) {
                reader.close();
            }
            reader = null;
        }
        return reader;
    }

    @Override
    public boolean clear() {
        // If the reader is still open, info keeps the segments of the file that reader holds.
        if ((this.reader != null) && this.reader.isClosed()) {
            this.reader.hasMore();
            this.info = new BookInfo();
        }
        return super.clear();
    }
}
