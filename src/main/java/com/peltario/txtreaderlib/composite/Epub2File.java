/*
 * EPUB reader addressed by a path ending in "EPUB2" in any case; it drops that final "2" and opens
 * the file through EpubArchive. Example: "book.epub2" opens "book.epub", with any entry path
 * joined back on. getDisplayName puts the "2" back on the archive name and getTitle rebuilds the
 * title path on that name, so the paths this reader gives out come back to it.
 */
package com.peltario.txtreaderlib.composite;

import com.peltario.txtreaderlib.file.PathPair;

public class Epub2File extends CompositeTextFile
{
	public Epub2File()
	{
		super(new EpubArchive());
	}

	@Override
	public boolean open2(String path)
	{
		boolean result = false;
		PathPair pathInfo = PathPair.parse(path);

		if ((pathInfo != null) && (pathInfo.hasPrimaryPath()))
		{
			// "EPUB2" paths are opened through the plain archive path without the trailing "2"
			if (pathInfo.primaryPath.toUpperCase().endsWith("EPUB2"))
			{
				String str = pathInfo.primaryPath.substring(0, pathInfo.primaryPath.length() - 1);

				if (pathInfo.secondaryPath != null)
					str = PathPair.join(str, pathInfo.secondaryPath);

				path = str;
			}

			result = super.open2(path);
		}

		return result;
	}

	@Override
	public CharSequence getTitle()
	{
		if ((this.archive.getTitle() == null) || (this.archive.name == null))
			return null;

		// Only the entry part of the archive title is kept; if parsing fails the title is null.
		PathPair pathPair = PathPair.parse((String) this.archive.getTitle());

		if (pathPair != null)
			return PathPair.join((String) getDisplayName(), pathPair.secondaryPath);

		return null;
	}

	@Override
	public CharSequence getDisplayName()
	{
		return this.archive.name != null ? this.archive.name + "2" : null;
	}

	@Override
	public CharSequence getFormatName()
	{
		return "EPUB2";
	}
}
