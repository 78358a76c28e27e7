package com.peltario.txtreaderlib.composite;

import com.peltario.txtreaderlib.reader.parser.composite.ArchiveBookParser;

/**
 * A ZIP archive of text files read as one book, one entry per chapter.
 */
public class ZipReader extends CompositeTextFile
{
	public ZipReader()
	{
		super(new ArchiveBookParser());
	}

	@Override
	public CharSequence getFormatName()
	{
		return "ZIP";
	}
}
