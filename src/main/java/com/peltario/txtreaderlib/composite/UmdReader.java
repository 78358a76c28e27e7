/*
 * Reads a UMD book as one stream of decompressed bytes. On open, ObjectParser fills a BookInfo
 * with the segment table, and a UTF-16LE codec is attached for decoding. Each read maps the
 * current position to its segment and inflates that segment's packed block. Then it copies from
 * the right offset, moving on to the next segment until the buffer is full or the text ends. Only
 * the last inflated segment is kept, so reads that move forward through the text inflate each
 * segment once.
 */
package com.peltario.txtreaderlib.composite;

import java.util.zip.Inflater;

import com.peltario.txtreaderlib.file.BinaryReader;
import com.peltario.txtreaderlib.file.codec.CharCodec;
import com.peltario.txtreaderlib.file.data.DataSource2;

/**
 * A UMD text book: ObjectParser reads the segment table; each segment holds a zlib-compressed
 * block of UTF-16LE text, inflated when a read reaches it (the last one is kept).
 */
public class UmdReader extends StreamedFile
{
	private BookInfo info;
	private Segment cachedSegment;
	private byte[] cachedText;

	public UmdReader(BinaryReader reader)
	{
		super(reader);
	}

	@Override
	public boolean open2(String path)
	{
		if (this.stream == null)
			return false;
		if (this.stream.isOpen())
			this.stream.close();
		if (!this.stream.open(path))
			return false;
		BookInfo parsed = new BookInfo();
		this.stream.seek(0L);
		// A book with a valid header but no segments is still rejected. In both failure cases the
		// stream is closed before returning false.
		if (!new ObjectParser().parse(this.stream, parsed, ObjectParser.MODE_TEXT)
				|| parsed.segmentIndex.segments.isEmpty())
		{
			this.stream.close();
			return false;
		}
		this.info = parsed;
		this.dataSource = CharCodec.getCodec(DataSource2.UTF16LE);
		this.position = 0L;
		// Drops any inflated text left from a previously opened book.
		this.cachedSegment = null;
		this.cachedText = null;
		return true;
	}

	@Override
	public boolean close()
	{
		if (!isOpen())
			return false;
		this.stream.close();
		this.info = null;
		this.cachedSegment = null;
		this.cachedText = null;
		this.dataSource = null;
		this.position = 0L;
		return true;
	}

	@Override
	public CharSequence getTitle()
	{
		return (this.info != null && this.info.title != null) ? this.info.title : super.getTitle();
	}

	@Override
	public CharSequence getDisplayName()
	{
		return this.info != null ? this.info.author : null;
	}

	@Override
	public int readBytes(byte[] buffer)
	{
		if (!isOpen())
			return -1;
		int done = 0;
		// A read can cross segment borders. For example, position 100 in a segment at textOffset 0
		// holding 120 bytes, read with a 50-byte buffer, copies 20 bytes, then the next pass
		// copies 30 from the following segment.
		while (done < buffer.length && this.position < getLength2())
		{
			Segment segment = this.info.segmentIndex.findSegment(this.position);
			byte[] text = segment != null ? segmentText(segment) : null;
			if (text == null)
				break;
			int from = (int) (this.position - segment.textOffset);
			int n = Math.min(buffer.length - done, text.length - from);
			// Stops when the inflated text is shorter than the segment's range covers, instead of
			// looping without progress.
			if (n <= 0)
				break;
			System.arraycopy(text, from, buffer, done, n);
			done += n;
			this.position += n;
		}
		return done;
	}

	private byte[] segmentText(Segment segment)
	{
		// Identity check against the single cached segment.
		if (segment == this.cachedSegment)
			return this.cachedText;
		byte[] packed = new byte[(int) segment.dataLength];
		this.stream.seek(segment.dataOffset);
		if (this.stream.read(packed) != packed.length)
			return null;
		Inflater inflater = new Inflater();
		try
		{
			inflater.setInput(packed);
			// Sized from the declared text length, with a minimum of one byte so a zero length
			// still gives a usable buffer. A single inflate call fills it.
			byte[] out = new byte[(int) Math.max(segment.textLength, 1)];
			int n = inflater.inflate(out);
			// Trims to the bytes actually inflated, so the read loop sees the real text length.
			if (n < out.length)
			{
				byte[] shorter = new byte[n];
				System.arraycopy(out, 0, shorter, 0, n);
				out = shorter;
			}
			this.cachedSegment = segment;
			this.cachedText = out;
			return out;
		}
		catch (Exception e)
		{
			return null;
		}
		finally
		{
			// Releases the inflater's native resources on success, failure and exception alike.
			inflater.end();
		}
	}

	@Override
	public long getLength2()
	{
		return (isOpen() && this.info != null) ? this.info.textLength : 0L;
	}

	@Override
	public CharSequence getFormatName()
	{
		return "UMD";
	}
}
