/*
 * Extends ReadPosition with a short text snippet for a saved page, and adds a binary format for
 * lists of such pages. The append methods turn control characters into spaces and keep the text
 * below MAX_CHARS. serializeList and deserializeList must write and read the fields in the same
 * order.
 */
package com.peltario.txtreaderlib.viewer.model;

import com.peltario.txtreaderlib.file.codec.CharCodec;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class PageContent extends ReadPosition {

    private static final long serialVersionUID = 1L;
    /**
     * The length-checked appends stop at MAX_CHARS - 1 characters.
     */
    public static final int MAX_CHARS = 100;


    public StringBuffer text;

    public PageContent(long newChapter, String newText) {
        super(newChapter);
        text = new StringBuffer(newText);
    }

    public PageContent(long firstPos) {
        super(firstPos);
        text = new StringBuffer(MAX_CHARS / 2);
    }

    public PageContent() {
        text = new StringBuffer(MAX_CHARS / 2);
    }

    /**
     * Uses buf directly, so later changes to buf show up in this page's text.
     */
    public PageContent(long chapter, StringBuffer buf) {
        super(chapter);
        text = buf;
    }

    /**
     * Resets chapterOffset, percent and timestamp, but leaves pageOffset unchanged.
     */
    public void clearContent() {
        chapterOffset = 0;
        percent = 0;
        timestamp = 0;

        if (text.length() > 0) {
            text.delete(0, text.length());
        }
    }

    /**
     * Characters 1 to 31 and U+2029, the paragraph separator, become a space. Character 0 and all
     * other characters pass through unchanged.
     */
    public char normalizeChar(char ch) {
        if (ch > 0 && ch < 32 || ch == 8233)
            return 32;
        return ch;
    }

    public void appendChars(char[] data, int dataLen) {
        // Silently ignores null data or a dataLen larger than the array.
        if (data == null || data.length < dataLen)
            return;

        // Appends at most 99 characters per call, and this cap does not count text already in the
        // buffer.
        if (dataLen >= MAX_CHARS)
            dataLen = MAX_CHARS - 1;

        for (int k = 0; k < dataLen; k++) {
            char ch = data[k];
            text.append(normalizeChar(ch));
        }
    }

    /**
     * 从offset开始每两个字节解码为一个字符，规范化后追加到文本中
     * 如果data为null或长度不足offset+size，则不做任何操作
     *
     * @param data   字节数组
     * @param offset 起始位置
     * @param size   要解码的字节数，最多99个
     */
    public void appendBytes(byte[] data, int offset, int size) {
        if (data == null || data.length < offset + size)
            return;

        // size counts bytes, and each pair of bytes gives one character. So size 10 yields five
        // characters, and the 99-byte cap yields at most 50.
        if (size >= MAX_CHARS)
            size = MAX_CHARS - 1;

        for (int k = 0; k < size; k += 2) {
            char ch = CharCodec.toChar(data[offset + k], data[offset
                    + k + 1]);
            text.append(normalizeChar(ch));
        }
    }

    /**
     * 追加文本
     */
    public void appendSequence(CharSequence seq) {
        // Appends only into an empty buffer, and at most as many characters as the buffer's
        // current capacity. A buffer built by the no-arg constructor holds 50, so an 80-character
        // sequence adds 50.
        if (seq != null && text.length() == 0) {
            int len = seq.length();
            if (len > text.capacity())
                len = text.capacity();
            for (int k = 0; k < len; k++) {
                char ch = seq.charAt(k);
                text.append(normalizeChar(ch));
            }
        }
    }

    /**
     * 不做规范化，直接追加字符
     *
     * @param ch
     */
    public boolean appendRaw(char ch) {
        // Both single-char appends refuse once the text has 99 characters, and they report this by
        // returning false.
        if (text.length() < MAX_CHARS - 1) {
            text.append(ch);
            return true;
        }

        return false;
    }

    public boolean appendChar(char ch) {
        if (text.length() < MAX_CHARS - 1) {
            text.append(normalizeChar(ch));
            return true;
        }

        return false;
    }

    public int textLength() {
        return text.length();
    }

    static public byte[] serializeList(List<PageContent> items) {
        byte[] byteArray = null;

        if (items == null)
            return byteArray;

        int capacity = 4 + 316 * items.size();

        ByteArrayOutputStream bytesStream = new ByteArrayOutputStream(
                capacity);
        ObjectOutputStream objectStream;

        try {
            objectStream = new ObjectOutputStream(bytesStream);
            // Layout: an int count, then for each entry chapterOffset, pageOffset, percent,
            // timestamp, the text length and its chars.
            objectStream.writeInt(items.size());

            Iterator<PageContent> ic = items.listIterator();
            while (ic.hasNext()) {
                PageContent info = ic.next();

                objectStream.writeLong(info.chapterOffset);
                objectStream.writeLong(info.pageOffset);
                objectStream.writeFloat(info.percent);
                objectStream.writeLong(info.timestamp);

                // text
                int nchars = info.text.length();
                objectStream.writeInt(nchars);
                for (int k = 0; k < nchars; k++) {
                    objectStream.writeChar(info.text.charAt(k));
                }
            }

            objectStream.flush();

        } catch (IOException e) {

        }

        // An IOException is swallowed, so the returned bytes may hold only part of the list.
        byteArray = bytesStream.toByteArray();
        return byteArray;
    }

    static public ArrayList<PageContent> deserializeList(byte[] byteArray) {
        // A null array gives null. A stream that fails or ends early gives the entries read so
        // far, possibly none.
        if (byteArray == null)
            return null;

        ArrayList<PageContent> items = new ArrayList<PageContent>();
        ByteArrayInputStream is = new ByteArrayInputStream(byteArray);

        try {
            ObjectInputStream inputStream = new ObjectInputStream(is);
            int size = inputStream.readInt();

            long pos = 0;
            for (int k = 0; k < size; k++) {
                pos = inputStream.readLong();
                long idx = inputStream.readLong();
                float percent = inputStream.readFloat();
                long timestamp = inputStream.readLong();
                int nchars = inputStream.readInt();

                // This is only the starting capacity; a longer stored text is still read in full.
                StringBuffer buf = new StringBuffer(MAX_CHARS);
                for (int i = 0; i < nchars; i++) {
                    buf.append(inputStream.readChar());
                }

                PageContent info = new PageContent(pos, buf);
                info.pageOffset = idx;
                info.percent = percent;
                info.timestamp = timestamp;
                items.add(info);
            }
        } catch (Exception e) {

        }

        return items;
    }
}
