package com.peltario.txtreaderlib.composite;

import com.peltario.txtreaderlib.reader.parser.zip.ZipBookParser;

/**
 * A RAR archive of text files read as one book, one entry per chapter (ZipBookParser lists and
 * unpacks the archive).
 */
public class RarReader extends CompositeTextFile
{
	public RarReader()
	{
		super(new ZipBookParser());
	}

	@Override
	public CharSequence getFormatName()
	{
		return "RAR";
	}
}
