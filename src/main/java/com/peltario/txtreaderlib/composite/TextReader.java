package com.peltario.txtreaderlib.composite;

import com.peltario.txtreaderlib.file.BinaryReader;
import com.peltario.txtreaderlib.file.codec.CharCodec;
import com.peltario.txtreaderlib.file.data.CharsetDetector;

/**
 * A plain text file (TXT, LOG). Opening detects the encoding from the first bytes and skips a
 * byte-order mark; positions count bytes of text after the mark.
 */
public class TextReader extends StreamedFile
{
	private static final int SAMPLE_SIZE = 8192;

	protected long textStart;

	public TextReader(BinaryReader reader)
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
		byte[] sample = new byte[(int) Math.min(SAMPLE_SIZE, this.stream.getLength())];
		this.stream.seek(0L);
		int n = Math.max(0, this.stream.read(sample));
		byte encoding = CharsetDetector.detect(sample, 0, n);
		this.textStart = CharsetDetector.bomLength(sample, n, encoding);
		this.dataSource = CharCodec.getCodec(encoding);
		this.position = 0L;
		return true;
	}

	@Override
	public boolean close()
	{
		if (!isOpen())
			return false;
		this.stream.close();
		this.dataSource = null;
		this.position = 0L;
		return true;
	}

	@Override
	public int readBytes(byte[] buffer)
	{
		if (!isOpen())
			return -1;
		this.stream.seek(this.textStart + this.position);
		int n = this.stream.read(buffer);
		if (n > 0)
			this.position += n;
		return n;
	}

	@Override
	public long getLength2()
	{
		return isOpen() ? this.stream.getLength() - this.textStart : 0L;
	}

	@Override
	public CharSequence getFormatName()
	{
		return "TXT";
	}
}
