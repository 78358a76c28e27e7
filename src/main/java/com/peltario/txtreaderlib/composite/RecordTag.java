package com.peltario.txtreaderlib.composite;

import com.peltario.txtreaderlib.file.BinaryReader;

/**
 * The start of a record of a UMD book: its kind byte ('#' for a function record, '$' for a data
 * block) and its 16-bit type code (little-endian). The rest of the record is read by the header
 * class of that type.
 */
class RecordTag
{
	public char kind;
	public int code;

	public boolean read(BinaryReader reader)
	{
		Byte k = reader.readByte();
		if (k == null)
			return false;
		Short c = reader.readShort();
		if (c == null)
			return false;
		this.kind = (char) (k & 0xff);
		this.code = c & 0xffff;
		return true;
	}
}
