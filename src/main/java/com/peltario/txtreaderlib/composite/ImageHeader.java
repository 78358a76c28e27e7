/*
 * Reads a 16-byte image block header: three skipped bytes, a four-byte id, a marker byte, a
 * four-byte offset and a four-byte length. ObjectParser.readBlock accepts the block only when the
 * marker is '$', then reads getDataLength bytes of image data.
 */
package com.peltario.txtreaderlib.composite;

import com.peltario.txtreaderlib.file.BinaryReader;

class ImageHeader {
    public int id;
    public int offset;
    public byte marker;
    public int length;

    public byte flag;
    public byte subtype;
    public byte kind;

    public ImageHeader() {
        this.id = 0;
        this.marker = 0;
        this.offset = 0;
        this.length = 0;
    }

    public boolean isMarked() {
        return this.marker == '$';
    }

    public int getDataLength() {
        // The length counts 9 header bytes. Values below 9 give 0 instead of a negative size: a
        // length of 5 yields 0 and a length of 59 yields 50.
        return (this.length < 9) ? 0 : (this.length - 9);
    }

    public boolean read(BinaryReader reader) {
        reader.readShort();
        reader.readByte();
        Integer id = reader.readInt();
        Byte marker = reader.readByte();
        Integer offset = reader.readInt();
        Integer length = reader.readInt();
        // All four values must be present; if any read fails, the object keeps its previous field
        // values.
        boolean result = (id != null) && (marker != null) && (offset != null) && (length != null);
        if (result) {
            this.id = id;
            this.offset = offset;
            this.marker = marker;
            this.length = length;
        }
        return result;
    }
}
