/*
 * Builds an in-memory text book from a decoded string. The text is stored as UTF-16LE bytes
 * alongside the codec CharCodec returns for code 2, and chapter ranges measured in 16-bit units
 * are converted to byte offsets.
 */
package com.peltario.txtreaderlib.composite;

import com.peltario.txtreaderlib.file.codec.CharCodec;
import com.peltario.txtreaderlib.file.data.DataSource2;
import com.peltario.txtreaderlib.viewer.model.Chapter;
import com.peltario.txtreaderlib.viewer.model.ChapterIndex;

public class TextFactory {
    /**
     * 以字节为单位存储未压缩的文本流。
     */
    public byte[] textBytes;

    /**
     * 文本编码
     */
    public DataSource2 encoding;

    /**
     * 页面
     */
    public ChapterIndex pieces;
    public TextFactory() {
    }

    /**
     * 使用给定的文本创建 {@link TextFactory}，文本为空时返回 {@code null}。
     */
    public static TextFactory fromText(String text, ChapterIndex pieces) {
        if ((text == null) || (text.length() <= 0)) {
            return null;
        }
        try {
            TextFactory book = new TextFactory();
            book.textBytes = text.getBytes("UTF-16LE");
            book.encoding = CharCodec.getCodec((byte) 2);
            /** 将文本偏移值从 16 位单元修改为字节 */
            if ((pieces != null) && (pieces.size() > 0)) {
                for (Chapter i : pieces) {
                    // Shifting left by one doubles each bound, so a chapter covering units 10 to
                    // 25 becomes bytes 20 to 50. The given chapters are changed in place.
                    i.range.start <<= 1;
                    i.range.end <<= 1;
                }
                book.pieces = pieces;
            }
            return book;
        } catch (Exception ex) {

        }
        // Null is returned both for null or empty text and for any exception during encoding.
        return null;
    }
}
