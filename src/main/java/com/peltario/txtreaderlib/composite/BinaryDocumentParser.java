/*
 * Reads a tagged binary book layout into a BookInfo. parse checks an EncryptionHeader, then loops
 * over tags and hands each known one to a helper that reads or skips its payload. The helpers
 * share the reader position as their only cursor, and most rewind to their start when their header
 * does not match. Some tags depend on earlier ones: the byte map fills pages made by the index
 * list, and the segment table trims its last segment with the total size.
 */
package com.peltario.txtreaderlib.composite;

import java.io.UnsupportedEncodingException;

import com.android.comicsisland.utils.AppUtils;
import com.peltario.txtreaderlib.util.SignatureCache;
import com.peltario.txtreaderlib.viewer.model.PageContent;

public class BinaryDocumentParser
{
	/**
	 * Values for parse's mode: 1 requires a version-one header and 2 a version-two header, while
	 * any other value accepts either.
	 */
	public static final int MODE_NORMAL = 0;
	public static final int MODE_FIRST = 1;
	public static final int MODE_SECOND = 2;

	public boolean parse(com.peltario.txtreaderlib.file.BinaryReader reader, BookInfo info, int mode)
	{
		boolean result = false;

		EncryptionHeader header = new EncryptionHeader();
		header.readFrom(reader);

		// The header needs valid magic, and then either AppUtils.enabled must be set or
		// SignatureCache must accept the header data; otherwise nothing more is read and the
		// result is false.
		if ((header.hasValidMagic()) && (AppUtils.enabled || SignatureCache.matchesSignature(header.data)))
		{
			switch (mode)
			{
			case 1:
				if (!header.isVersionOne())
					return result;
				break;
			case 2:
				if (!header.isVersionTwo())
					return result;
				break;
			default:
				break;
			}

			TagConstants tag = new TagConstants();

			// Tags whose key code is not 35 are passed over. The loop ends when readFrom fails,
			// and that counts as success.
			while (tag.readFrom(reader))
			{
				if (tag.keyCode == 35)
				{
					switch (tag.keyLength)
					{
					case 241:
						skipMarker(reader);
						break;
					case 258:
						info.tag258Text = readString(reader);
						break;
					case 259:
						info.tag259Text = readString(reader);
						break;
					case 260:
						info.tag260Text = readString(reader);
						break;
					case 261:
						info.tag261Text = readString(reader);
						break;
					case 262:
						info.tag262Text = readString(reader);
						break;
					case 263:
						info.tag263Text = readString(reader);
						break;
					case 264:
						info.tag264Text = readString(reader);
						break;
					case 265:
						info.tag265Text = readString(reader);
						break;
					// This creates the PageContent list that the byte map fills, so it must come
					// earlier in the stream.
					case 387:
						if (!readIndexList(reader, info))
							return result;

						break;
					case 388:
						// The segment table is read only for version-one headers, and only after a
						// byte map was read.
						if ((readByteMap(reader, info)) && (header.isVersionOne()))
						{
							if (!readSegmentTable(reader, info))
							{
								return true;
							}

						}

						break;
					case 14:
					case 15:
						if (!readSections(reader, info))
						{
							return result;
						}

						break;
					case 273:
						if (!readTotalSize(reader, info))
							return result;
						break;
					case 274:
						hasMoreData(reader);
						return true;
					case 385:
						skipBlock(reader);
						break;
					case 386:
						readEmbeddedData(reader, info);
						break;
					// An unknown key length stops parsing but still reports success, and whatever
					// was read so far stays in info.
					default:
						return true;
					}
				}
			}

			return true;
		}

		return result;
	}

	/**
	 * Builds text segments from consecutive records until a display marker, then checks the
	 * trailer that follows. Each record's payload becomes one segment of 32768 text units, and
	 * textOffset grows by 32768 per segment. An unreadable record or a trailer mismatch gives
	 * false.
	 */
	protected boolean readSegmentTable(com.peltario.txtreaderlib.file.BinaryReader reader, BookInfo info)
	{
		boolean result = false;

		long temp = 0L;

		RecordHeader2 header;

		while (true)
		{
			header = new RecordHeader2();

			if ((header.read(reader)) && (header.isDataKind()))
			{
				if (header.isSpecialCode())
				{
					reader.seek(reader.getPosition() + header.getSkipSize());
				}
				else
				{
					if (header.isDisplayMarker())
					{
						break;
					}

					Segment segment = new Segment();

					segment.textOffset = temp;
					segment.dataOffset = reader.getPosition();
					segment.dataLength = header.getLength();
					segment.textLength = 32768L;

					info.segmentIndex.segments.add(segment);

					reader.seek(segment.dataOffset + header.getLength());

					temp += 32768L;
				}

			}
			else
			{
				return result;
			}

		}

		// Trims the last segment to the text that remains. Example: totalSize 100000 with four
		// segments puts the last at 98304, so its textLength becomes 1696.
		if (!info.segmentIndex.segments.isEmpty())
		{
			int lastIndex = info.segmentIndex.segments.size() - 1;
			Segment segment = info.segmentIndex.segments.get(lastIndex);

			segment.textLength = (info.totalSize - segment.textOffset);

			if (segment.textLength > 32768L)
				segment.textLength = 32768L;
		}

		reader.readByte();

		int length = reader.readInt();

		// header still holds the display-marker record that ended the loop, and its length must
		// equal the int read here.
		if (header.length != length)
			return result;

		// Example: a stored 49 gives (49 - 9) / 4 = 10 entries, which must equal the segment
		// count; those 4-byte entries are then skipped.
		int count = (reader.readInt().intValue() - 9) / 4;

		if (count != info.segmentIndex.segments.size())
			return result;

		reader.seek(count * 4 + reader.getPosition());

		result = true;

		return result;
	}

	/**
	 * Splits a marked block into byte runs, one per page in order, where each run is a length byte
	 * followed by that many bytes. Example: {2, a, b, 0, 1, c} gives page 0 a and b, page 1
	 * nothing and page 2 c. If the header fails or its length is more than the bytes left, the
	 * reader rewinds and the method returns false.
	 */
	protected boolean readByteMap(com.peltario.txtreaderlib.file.BinaryReader reader, BookInfo info)
	{
		boolean result = false;

		SectionHeader header = new SectionHeader();

		long currPosition = reader.getPosition();

		if ((header.read(reader)) && (header.isMarked()) && (header.getDataLength() >= 0)
				&& (header.getDataLength() <= reader.getLength() - reader.getPosition()))
		{
			byte[] bytes = new byte[header.getDataLength()];

			reader.read(bytes);

			int index = 0;

			// each entry is a length byte followed by that many bytes
			for (PageContent page : info.pages)
			{
				if (index >= bytes.length)
					break;

				byte byteSize = bytes[index];
				index++;

				// Java bytes are signed, so a length byte of 128 or more reads as negative and
				// stops the split, as does a run past the end. Later pages get nothing, yet the
				// result is still true.
				if ((byteSize < 0) || (index + byteSize > bytes.length))
					break;

				page.appendBytes(bytes, index, byteSize);

				index += byteSize;
			}

			result = true;
		}
		else
		{
			reader.seek(currPosition);
		}

		return result;
	}

	protected boolean readIndexList(com.peltario.txtreaderlib.file.BinaryReader reader, BookInfo info)
	{
		int i = 0;

		TableHeader header = new TableHeader();

		long footPosition = reader.getPosition();

		if ((header.read(reader)) && (header.isMarked()))
		{
			// Replaces any earlier page list; each entry is one int, used as that page's
			// chapterOffset.
			info.pages.clear();

			for (int k = 0; k < header.getEntryCount(); k++)
			{
				PageContent page = new PageContent();
				page.chapterOffset = reader.readInt().intValue();
				info.pages.add(page);
			}

			i = 1;
		}
		else
		{
			reader.seek(footPosition);
		}

		return i != 0;
	}

	protected boolean readEmbeddedData(com.peltario.txtreaderlib.file.BinaryReader reader, BookInfo info)
	{
		boolean result = false;

		ImageHeader imageHeader = new ImageHeader();

		long startPosition = reader.getPosition();

		if ((imageHeader.read(reader)) && (imageHeader.isMarked()))
		{
			info.embeddedOffset = (int) reader.getPosition();
			info.embeddedLength = imageHeader.getDataLength();
			// A failed read or allocation is ignored. The reader still moves past the block and
			// the method returns true, so parsing goes on.
			try
			{
				reader.seek(info.embeddedOffset);
				info.embeddedData = new byte[info.embeddedLength];
				reader.read(info.embeddedData);
			}
			catch (Exception exception)
			{
			}
			catch (Error error)
			{
			}
			reader.seek(info.embeddedOffset + info.embeddedLength);
			result = true;
		}
		else
		{
			reader.seek(startPosition);
		}

		return result;
	}

	/**
	 * Skips a byte and a short, then records each data payload as a segment whose text range and
	 * data range are the same bytes. After a payload, an end marker is consumed along with the
	 * Marker after it; without one, the reader goes back to the payload end. Always returns true.
	 */
	protected boolean readSections(com.peltario.txtreaderlib.file.BinaryReader reader, BookInfo info)
	{
		DataHeader header = new DataHeader();

		reader.readByte();
		reader.readShort();

		while (header.read(reader))
		{
			if (!header.isDataKind())
			{
				// Rewinds 9 bytes and stops, so the bytes from there are left to the tag loop in
				// parse.
				reader.seek(reader.getPosition() - 9L);
				break;
			}

			Segment segment = new Segment();

			segment.dataOffset = (segment.textOffset = reader.getPosition());
			segment.dataLength = (segment.textLength = header.getDataLength());

			info.segmentIndex.segments.add(segment);

			long end = segment.dataOffset + segment.dataLength;

			reader.seek(end);

			EndMarker endMarker = new EndMarker();

			if ((endMarker.read(reader)) && (endMarker.isEndMarker()))
			{
				new Marker().read(reader);
			}
			else
			{
				reader.seek(end);
			}

		}

		return true;
	}

	protected boolean readTotalSize(com.peltario.txtreaderlib.file.BinaryReader reader, BookInfo info)
	{
		boolean result = false;

		ValueHeader header = new ValueHeader();

		long startPosition = reader.getPosition();

		if (header.read(reader))
		{
			info.totalSize = header.value;
			result = true;
		}
		else
		{
			reader.seek(startPosition);
		}

		return result;
	}

	/**
	 * Skips as many bytes as the header states; a failed header is not rewound.
	 */
	protected boolean skipBlock(com.peltario.txtreaderlib.file.BinaryReader reader)
	{
		boolean result = false;

		SizedHeader header = new SizedHeader();

		if (header.read(reader))
		{
			long position = reader.getPosition();

			reader.seek(header.getDataSize() + position);

			result = true;
		}

		return result;
	}

	protected boolean skipMarker(com.peltario.txtreaderlib.file.BinaryReader reader)
	{
		PaddingHeader header = new PaddingHeader();

		return header.read(reader);
	}

	protected boolean hasMoreData(com.peltario.txtreaderlib.file.BinaryReader reader)
	{
		if ((reader.readInt() == null) || (reader.readShort() == null))
		{
			return false;
		}

		return true;
	}

	/**
	 * Reads a UTF-16LE string whose length is given in bytes; the length must be positive and fit
	 * in the rest of the stream. Example: length 10 gives five characters. On failure the reader
	 * rewinds and the method returns null, so the info field is set to null.
	 */
	protected String readString(com.peltario.txtreaderlib.file.BinaryReader reader)
	{
		String str = null;

		StringHeader strHeader = new StringHeader();

		long startPosition = reader.getPosition();

		if ((strHeader.read(reader)) && (strHeader.getTextLength() > 0)
				&& (strHeader.getTextLength() <= reader.getLength() - reader.getPosition()))
		{
			byte[] bytes = new byte[strHeader.getTextLength()];

			reader.read(bytes);
			try
			{
				str = new String(bytes, "UTF-16LE");
			}
			catch (UnsupportedEncodingException exception)
			{
			}
		}

		if (str == null)
		{
			reader.seek(startPosition);
		}

		return str;
	}
}
