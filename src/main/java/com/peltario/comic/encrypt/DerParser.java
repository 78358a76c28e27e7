/*
 * Reads DER elements one after another from an input stream and wraps each in a DerElement. An
 * element is a tag byte, a length and that many value bytes. readElement and readLength share the
 * stream, so every call moves it forward and the order tag, length, value must be kept. Nested
 * structures are read through toParser on a constructed element, which starts a new parser over
 * its value bytes.
 */
package com.peltario.comic.encrypt;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;

/**
 * 专门用于DER编码对象的数据解析器。
 * 
 */
class DerParser {
	/**
	 * Class values occupy the top two bits of a tag byte: 0x00, 0x40, 0x80 and 0xC0.
	 */
	public static final int CLASS_UNIVERSAL = 0;
	public static final int CLASS_APPLICATION = 64;
	public static final int CLASS_CONTEXT = 128;
	public static final int CLASS_PRIVATE = 192;

	/**
	 * 构造类型标志。
	 */
	public static final int CONSTRUCTED_FLAG = 32;

	/**
	 * EOC标记号。
	 */
	public static final int TAG_EOC = 0x00;

	/**
	 * BOOLEAN标记号。
	 */
	public static final int TAG_BOOLEAN = 0x01;

	/**
	 * INTEGER标记号。
	 */
	public static final int TAG_INTEGER = 0x02;

	/**
	 * BIT STRING标记号。
	 */
	public static final int TAG_BIT_STRING = 0x03;

	/**
	 * OCTET STRING标记号。
	 */
	public static final int TAG_OCTET_STRING = 0x04;

	/**
	 * NULL标记号。
	 */
	public static final int TAG_NULL = 0x05;

	/**
	 * OBJECT IDENTIFIER标记号。
	 */
	public static final int TAG_OID = 0x06;

	/**
	 * REAL标记号。
	 */
	public static final int TAG_REAL = 0x09;

	/**
	 * ENUMERATED标记号。
	 */
	public static final int TAG_ENUMERATED = 0x0a;

	/**
	 * RELATIVE OID标记号。
	 */
	public static final int TAG_RELATIVE_OID = 0x0d;

	/**
	 * SEQUENCE标记号。
	 */
	public static final int TAG_SEQUENCE = 0x10;

	/**
	 * SET标记号。
	 */
	public static final int TAG_SET = 0x11;

	/**
	 * NUMERIC STRING标记号。
	 */
	public static final int TAG_NUMERIC_STRING = 0x12;

	/**
	 * PRINTABLE STRING标记号。
	 */
	public static final int TAG_PRINTABLE_STRING = 0x13;

	/**
	 * T61 STRING (TELETEX STRING)标记号。
	 */
	public static final int TAG_T61_STRING = 0x14;

	/**
	 * VIDEOTEX STRING标记号。
	 */
	public static final int TAG_VIDEOTEX_STRING = 0x15;

	/**
	 * IA5 STRING标记号。
	 */
	public static final int TAG_IA5_STRING = 0x16;

	/**
	 * GRAPHIC STRING标记号。
	 */
	public static final int TAG_GRAPHIC_STRING = 0x19;

	/**
	 * ISO646 STRING标记号。
	 */
	public static final int TAG_ISO646_STRING = 0x1a;

	/**
	 * GENERAL STRING标记号。
	 */
	public static final int TAG_GENERAL_STRING = 0x1b;

	/**
	 * UTF8 STRING标记号。
	 */
	public static final int TAG_UTF8_STRING = 0x0c;

	/**
	 * UNIVERSAL STRING标记号。
	 */
	public static final int TAG_UNIVERSAL_STRING = 0x1c;

	/**
	 * BMP STRING标记号。
	 */
	public static final int TAG_BMP_STRING = 0x1e;

	/**
	 * UTC TIME标记号。
	 */
	public static final int TAG_UTC_TIME = 0x17;

	/**
	 * GENERALIZED TIME标记号。
	 */
	public static final int TAG_GENERALIZED_TIME = 0x18;

	/**
	 * The only state; its position is the parser's cursor, and nothing here closes it.
	 */
	protected InputStream stream;

	/**
	 * 解析器的新实例。
	 * @param pStream          输入流
	 * @throws IOException 如果在最初读取阶段发生I / O错误，则返回
	 */
	public DerParser(final InputStream pStream) throws IOException {
		this.stream = pStream;
	}

	/**
	 * DerParser的新实例。
	 * @param pData    输入字节数组
	 * @throws IOException 如果在最初读取阶段发生I / O错误，则返回
	 */
	public DerParser(final byte[] pData) throws IOException {
		this(new ByteArrayInputStream(pData));
	}

	/**
	 * 读取下一个对象。
	 * @return 有效DER元素的包装。
	 * @throws IOException 如果对象无效，则返回
	 */
	public DerElement readElement() throws IOException {
		int byte1 = stream.read();
		if (byte1 == -1) {
			throw new IOException(
					"Invalid DER: stream too short, missing tag");
		}
		// The whole first byte is kept as the tag, so the class and constructed bits travel with
		// it into DerElement.
		int tag = byte1;

		int length = readLength();
		byte[] value = new byte[length];
		// A single read must return the full value; any shorter count, including -1 at end of
		// stream, throws.
		int n = stream.read(value);
		if (n < length) {
			throw new IOException("Invalid DER: stream too short, missing value");
		}

		return new DerElement(tag, length, value);
	}

	/**
	 * 返回下一个DER元素值的长度。
	 * @return 长度字段的长度。
	 * @throws IOException 如果解码的长度无效，则返回
	 */
	private int readLength() throws IOException {
		int byte1 = stream.read();
		if (byte1 == -1) {
			throw new IOException("Invalid DER: length missing");
		}

		// Short form: with the top bit clear, the byte itself is the length, 0 to 127.
		if ((byte1 & ~0x7F) == 0) {
			return byte1;
		}

		// Long form: the low seven bits count the length bytes that follow; more than four of
		// them, or the byte 0xFF, is rejected.
		int num = byte1 & 0x7F;
		if (byte1 >= 0xFF || num > 4) {
			throw new IOException("Invalid DER: length field too big ("
					+ byte1 + ")"); //$NON-NLS-1$
		}
		byte[] bytes = new byte[num];

		int n = stream.read(bytes);
		if (n < num) {
			throw new IOException("Invalid DER: length too short");
		}

		// The length bytes are read as an unsigned big-endian number: 0x82 followed by 0x01 0x00
		// gives 256.
		return new BigInteger(1, bytes).intValue();
	}
}
