/*
 * Holds a fixed-layout header read field by field from a BinaryReader, with checks on its three
 * magic bytes, its version and its 32-byte data block.
 */
package com.peltario.txtreaderlib.composite;

import com.peltario.txtreaderlib.file.BinaryReader;

class EncryptionHeader {
	public byte magic1;
	public byte magic2;
	public byte magic3 = 0;
	public byte flags = 0;
	public short sectionCount = 0;
	public short sectionSize = 0;
	public byte version = 0;
	public short headerLength = 0;
	public byte[] data = new byte[32];
	
	/**
	 * Read order is three magic bytes, the 32 data bytes, flags, two shorts, version, then a
	 * short; the result is always true.
	 */
	public boolean readFrom(BinaryReader in) {
		magic1 = in.readByte().byteValue();
		magic2 = in.readByte().byteValue();
		magic3 = in.readByte().byteValue();
		in.read(data);
		flags = in.readByte().byteValue();
		sectionCount = in.readShort().shortValue();
		sectionSize = in.readShort().shortValue();
		version = in.readByte().byteValue();
		headerLength = in.readShort().shortValue();
		return true;
	}
	
	public boolean hasValidMagic() {
		return    magic1 == 'K'
			   && magic2 == 'E'
			   && magic3 == 'B';
	}
	
	public int getHeaderSize() {
		return 11;
	}
	
	public boolean isVersionOne() {
		return version == 1;
	}
	
	public boolean isVersionTwo() {
		return version == 2;
	}
	
	public boolean isDataEmpty() {
		for (int i = 0; i < data.length; i++) {
			if (data[i] != 0)
				return false;
		}
		return true;
	}
	
	public boolean setData(byte[] buf) {
		boolean result = true;
		// A buffer shorter than 32 bytes is rejected and data is left unchanged; a longer one
		// contributes only its first 32 bytes, and dataMatches likewise compares only those.
		if (buf == null || buf.length < data.length) {
			result = false;
		} else {
			for (int i = 0; i < data.length; i++) {
				data[i] = buf[i];
			}
		}
		return result;
	}
	
	public boolean dataMatches(byte[] buf) {
		if (buf == null || buf.length < data.length)
			return false;
		for (int i = 0; i < data.length; i++) {
			if (data[i] != buf[i])
				return false;
		}
		return true;
	}
	
}
