package com.peltario.txtreaderlib.composite;

import com.peltario.txtreaderlib.file.BinaryReader;

/**
 * A KEB book. KEB files are encrypted text whose scheme is not part of the project, so no KEB
 * file opens: open2 answers false and the viewer reports the book as unreadable.
 */
public class KebReader extends StreamedFile
{
	public KebReader(BinaryReader reader)
	{
		super(reader);
	}

	@Override
	public boolean open2(String path)
	{
		return false;
	}

	@Override
	public int readBytes(byte[] buffer)
	{
		return -1;
	}

	@Override
	public long getLength2()
	{
		return 0L;
	}

	@Override
	public CharSequence getFormatName()
	{
		return "KEB";
	}
}
