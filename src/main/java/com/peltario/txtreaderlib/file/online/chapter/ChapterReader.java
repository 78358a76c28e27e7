/*
 * Writes chapter text into a simple stream format and reads it back, either one chapter or only
 * the list of indexes. A writer calls write with the header fields once, then write with a
 * ChapterData for each chapter on the same stream. Readers read the header first and check it
 * against MAGIC. Records have no count or terminator, so reading stops at end of stream through
 * EOFException. Strings use DataOutputStream's modified UTF-8 with a two-byte length, and ints and
 * longs are big-endian.
 */
package com.peltario.txtreaderlib.file.online.chapter;

import com.peltario.txtreaderlib.file.koc.model.ChapterData;
import com.peltario.txtreaderlib.file.koc.model.ChapterIndex;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads and writes KOC chapter files. A file is a header (magic "KOC1", owner, book or charset,
 * key, write time) followed by chapter records (index, chapter id, title, text length, text
 * bytes), all in DataOutputStream form.
 */
public class ChapterReader {
    private static final int MAGIC = 0x4b4f4331; // "KOC1"

    /** Starts a chapter file: the header alone. */
    public boolean writeChapter(OutputStream os, String owner, String bookId, String key) {
        try {
            // The caller keeps ownership of os: records are appended later with write(os,
            // chapter), and nothing is closed here.
            write(os, owner, bookId, key);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    public void write(OutputStream os, String owner, String bookOrCharset, String key) throws IOException {
        // flush pushes the bytes through to os without closing it.
        DataOutputStream out = new DataOutputStream(os);
        out.writeInt(MAGIC);
        // Nulls become empty strings because writeUTF rejects null, so once read back an empty
        // string cannot be told apart from null.
        out.writeUTF(nonNull(owner));
        out.writeUTF(nonNull(bookOrCharset));
        out.writeUTF(nonNull(key));
        // Write time in milliseconds, read back into ChapterIndex.time.
        out.writeLong(System.currentTimeMillis());
        out.flush();
    }

    /** Appends one chapter record with the chapter's text (data, else content). */
    public void write(OutputStream os, ChapterData chapter) throws IOException {
        DataOutputStream out = new DataOutputStream(os);
        // data wins over content; with neither, a zero length is written and the record has no
        // text bytes.
        byte[] text = chapter.data != null ? chapter.data : chapter.content;
        out.writeInt(chapter.index);
        out.writeUTF(nonNull(chapter.chapterId));
        // Falls back to name when title is null.
        out.writeUTF(nonNull(chapter.title != null ? chapter.title : chapter.name));
        // writeUTF throws UTFDataFormatException for strings over 65535 encoded bytes, so ids and
        // titles must stay within that.
        out.writeInt(text != null ? text.length : 0);
        if (text != null) {
            out.write(text);
        }
        out.flush();
    }

    private static final class Header {
        String owner;
        String book;
        String key;
        long time;
    }

    private static Header readHeader(DataInputStream in) throws IOException {
        // A different first int means this is not a chapter file; a stream shorter than four bytes
        // throws EOFException to the caller instead.
        if (in.readInt() != MAGIC) {
            return null;
        }
        Header h = new Header();
        h.owner = in.readUTF();
        h.book = in.readUTF();
        h.key = in.readUTF();
        h.time = in.readLong();
        return h;
    }

    /**
     * The chapter with index ch from the file (when the file holds one chapter record, that
     * record), its text in data; null when it is not there. The name is the file's key.
     */
    public ChapterData readChapter(InputStream is, String name, int ch) throws IOException {
        DataInputStream in = new DataInputStream(is);
        Header header = readHeader(in);
        if (header == null) {
            return null;
        }
        List<ChapterData> records = new ArrayList<ChapterData>();
        try {
            while (true) {
                ChapterData data = new ChapterData();
                data.index = in.readInt();
                data.number = data.index;
                data.chapterId = in.readUTF();
                data.title = in.readUTF();
                data.name = data.title;
                // The length prefix sizes the buffer; on a cut record readFully throws
                // EOFException, which ends the loop and drops that partial record.
                byte[] text = new byte[in.readInt()];
                in.readFully(text);
                data.setData(text);
                data.size = text.length;
                // Every record takes the header key, which records the file it came from.
                data.key = header.key;
                records.add(data);
                // Returns at the first match, so later records with the same index are never read.
                if (data.index == ch) {
                    return data;
                }
            }
        } catch (EOFException end) {
            // no more records
        }
        // A file with exactly one record returns that record even when its index differs from ch;
        // with no records, or several and no match, the result is null.
        return records.size() == 1 ? records.get(0) : null;
    }

    /** Which chapters the file holds. */
    public ChapterIndex readIndex(InputStream is) throws IOException {
        DataInputStream in = new DataInputStream(is);
        Header header = readHeader(in);
        if (header == null) {
            return null;
        }
        List<Integer> indexes = new ArrayList<Integer>();
        try {
            while (true) {
                indexes.add(in.readInt());
                // The chapter id and title are read only to move past them.
                in.readUTF();
                in.readUTF();
                int length = in.readInt();
                // skipBytes can skip fewer bytes than asked at end of stream; the index of a
                // record whose text is cut short is still kept.
                if (in.skipBytes(length) < length) {
                    break;
                }
            }
        } catch (EOFException end) {
            // no more records
        }
        ChapterIndex index = new ChapterIndex();
        // The header's book-or-charset field becomes id and its key becomes name, which
        // ChapterIndex lookups compare against.
        index.id = header.book;
        index.name = header.key;
        index.time = header.time;
        // Copies into a primitive array in file order, duplicates included.
        index.itemIndexes = new int[indexes.size()];
        for (int i = 0; i < indexes.size(); i++) {
            index.itemIndexes[i] = indexes.get(i);
        }
        return index;
    }

    private static String nonNull(String s) {
        return s != null ? s : "";
    }
}
