package com.peltario.txtreaderlib.composite;

import com.peltario.txtreaderlib.reader.parser.zip.ZipBookParser;

/**
 * A ZIP archive of text files read as one book, one entry per chapter.
 */
public class ZipReader extends CompositeTextFile
{
	public ZipReader()
	{
		super(new ZipBookParser());
	}

	@Override
	public CharSequence getFormatName()
	{
		return "ZIP";
	}
}
