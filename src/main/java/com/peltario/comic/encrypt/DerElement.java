/*
 * Holds one parsed DER element, with its tag byte, value length and raw value bytes, as produced
 * by DerParser.readElement. The accessors interpret the value. toParser reads a constructed value
 * as a nested run of elements, toBigInteger reads an INTEGER, and decodeString picks a charset
 * from the string tag. Each interpreter throws IOException when the tag does not fit.
 */
package com.peltario.comic.encrypt;

import java.io.IOException;
import java.math.BigInteger;

/**
 * 处理DER(Distinguished Encoding Rules，识别编码规则)元素的类。
 *
 */
class DerElement {
    /**
     * 标签类型。
     */
    protected final int tag;
    /**
     * 标签号。
     */
    protected final int tagNumber;
    /**
     * 元素的值的长度。
     */
    protected final int length;
    /**
     * 元素值。
     */
    protected final byte[] value;

    /**
     *  DerElement 的新实例。
     *
     * @param pTag            标签类型。
     * @param pLength         元素数据的长度。
     * @param pValue          元素值。
     */
    public DerElement(int pTag, int pLength, byte[] pValue) {
        tag = pTag;
        // Keeps only the low five bits, dropping the class and constructed bits: the tag byte 0x30
        // gives tagNumber 0x10, SEQUENCE, with the constructed flag set.
        tagNumber = tag & 0x1F;
        length = pLength;
        value = pValue;
    }

    /**
     * 返回标签号
     * @return 标签号
     */
    public int getTagNumber() {
        return tagNumber;
    }

    /**
     * 返回此DER的值部分的长度。
     *
     * @return 元素的值部分的长度（以字节为单位）。
     */
    public int getLength() {
        return length;
    }

    /**
     * 获取此元素的值部分。
     *
     * @return 值的部分。
     */
    public byte[] getValue() {
        return value;
    }

    /**
     * 如果该值表示其他几个DER对象，则返回true。
     *
     * @return 如果该DER对象表示其他DER对象，则为true 。
     */
    public boolean isConstructed() {
        // CONSTRUCTED_FLAG is bit 0x20 of the full tag byte, which tagNumber no longer holds.
        return (tag & DerParser.CONSTRUCTED_FLAG) == DerParser.CONSTRUCTED_FLAG;
    }

    /**
     * 返回一个新的DerParser来处理此DER元素的值。
     *
     * @return 构造的解析器，具有此元素的值作为输入数据。
     * @throws IOException 如果元素无效或无法解析，则返回。
     */
    public DerParser toParser()
            throws IOException {
        if (!isConstructed()) {
            throw new IOException("Invalid DER: can't parse primitive entity");
        }
        
        // The nested parser starts at the first value byte, so the children are then read one by
        // one with readElement.
        return new DerParser(value);
    }

    /**
     * 强制编码值部分成为一个BigInteger。
     *
     * @return 值成员的BigInteger解释。
     * @throws IOException 如果类型错误
     */
    public BigInteger toBigInteger()
            throws IOException {
        if (tagNumber != DerParser.TAG_INTEGER) {
            throw new IOException("Invalid DER: object is not integer"); //$NON-NLS-1$
        }

        // BigInteger reads the bytes as big-endian two's complement: {0x00, 0x80} gives 128 and
        // {0x80} gives -128.
        return new BigInteger(value);
    }

    /**
     * 将值保存为字符串。
     *
     * @return 值作为字符串。
     * @throws IOException 如果类型无法处理
     */
    public String decodeString()
            throws IOException {
        String type;

        switch (tagNumber) {
            case DerParser.TAG_NUMERIC_STRING:
            case DerParser.TAG_PRINTABLE_STRING:
            case DerParser.TAG_VIDEOTEX_STRING:
            case DerParser.TAG_IA5_STRING:
            case DerParser.TAG_GRAPHIC_STRING:
            case DerParser.TAG_ISO646_STRING:
            case DerParser.TAG_GENERAL_STRING:
                // These string types are read byte for byte as ISO-8859-1; any tag not listed,
                // including TAG_T61_STRING, reaches default and throws.
                type = "ISO-8859-1"; //$NON-NLS-1$
                break;

            case DerParser.TAG_BMP_STRING:
                type = "UTF-16BE"; //$NON-NLS-1$
                break;

            case DerParser.TAG_UTF8_STRING:
                type = "UTF-8"; //$NON-NLS-1$
                break;

            case DerParser.TAG_UNIVERSAL_STRING:
                throw new IOException("Invalid DER: can't handle UCS-4 string"); //$NON-NLS-1$

            default:
                throw new IOException("Invalid DER: object is not a string"); //$NON-NLS-1$
        }

        return new String(value, type);
    }
}
