/*
 * Reads a one-byte code and a two-byte length from a BinaryReader, next to a table of numeric tag
 * constants.
 */
package com.peltario.txtreaderlib.composite;

import com.peltario.txtreaderlib.file.BinaryReader;

class TagConstants {
	/**
	 * Each constant name carries the decimal value of its hex literal, for example 0x0102 is 258
	 * and 0x00f1 is 241.
	 */
	public static final int TAG_258 = 0x0102;
	public static final int TAG_259 = 0x0103;
	public static final int TAG_260 = 0x0104;
	public static final int TAG_261 = 0x0105;
	public static final int TAG_262 = 0x0106;
	public static final int TAG_263 = 0x0107;
	public static final int TAG_264 = 0x0108;
	public static final int TAG_265 = 0x0109;
	public static final int TAG_272 = 0x0110;
	public static final int TAG_273 = 0x0111;
	public static final int TAG_274 = 0x0112;
	public static final int TAG_14 = 0x000e;
	public static final int TAG_15 = 0x000f;
	public static final int TAG_385 = 0x0181;
	public static final int TAG_241 = 0x00f1;
	public static final int TAG_386 = 0x0182;
	public static final int TAG_387 = 0x0183;
	public static final int TAG_388 = 0x0184;
	public byte keyCode = 0;
	public short keyLength = 0;
	
	public boolean readFrom(BinaryReader in) {
		Byte valueByte = in.readByte();
		Short valueShort = in.readShort();
		// On failure keyCode and keyLength keep their earlier values, so callers must check the
		// result before using them.
		if (valueByte == null || valueShort == null) {
			return false;
		}
		keyCode = valueByte;
		keyLength = valueShort;
		return true;
	}
}
