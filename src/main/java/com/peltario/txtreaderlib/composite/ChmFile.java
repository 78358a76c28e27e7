/*
 * Reads CHM books through a ChmBookParser catalog, with one loaded entry at a time as the current
 * file. Paths pass through the parser's normalizePath and then have their fragment stripped, so
 * open2, openEntry, containsEntry and resolveLink all use the same entry names. Unlike the base
 * class, opening without an entry path loads the entry named by the book title, not chapter 0, and
 * closes the reader if that fails.
 */
package com.peltario.txtreaderlib.composite;

import java.util.List;

import com.peltario.txtreaderlib.file.FileItem;
import com.peltario.txtreaderlib.file.PathPair;
import com.peltario.txtreaderlib.viewer.model.Chapter;
import com.peltario.txtreaderlib.viewer.model.PageContent;

public class ChmFile extends CompositeTextFile
{
	public ChmFile()
	{
		super(new ChmBookParser());
	}

	@Override
	public boolean open2(String path)
	{
		boolean result = false;
		if (isOpen())
			close();

		PathPair pathInfo = PathPair.parse(path);

		if ((pathInfo == null) || (!pathInfo.hasPrimaryPath()))
		{
			return result;
		}

		if (!this.archive.isSupported(pathInfo.getPrimaryPath()))
		{
			return result;
		}

		if (pathInfo.hasSecondaryPath())
		{
			// A path that names an entry opens that entry directly, and a failure here does not
			// close the reader.
			return openEntry(pathInfo.secondaryPath);
		}

		if ((!this.archive.hasEntries()) || (!openEntry(((ChmBookParser) this.archive).getBookTitle())))
		{
			close();
		}
		else
		{
			return true;
		}

		return false;
	}

	@Override
	public boolean openEntry(String path)
	{
		boolean result = false;
		if ((this.archive.hasEntries()) && (path != null))
		{
			// The previous entry is closed before the new one loads, and the result is whether the
			// new current file reports open.
			closeCurrentFile();
			String str = normalizePath(path);
			ChmBookParser parser = (ChmBookParser) this.archive;

			CompositeFile entry = (CompositeFile) parser.loadChapterByPath(str);

			setCurrentFile(entry, true);

			result = isOpen();
		}
		else
		{
			result = false;
		}
		return result;
	}

	@Override
	public boolean containsEntry(String path)
	{
		ChmBookParser parser = (ChmBookParser) this.archive;

		String str = normalizePath(path);
		return (str != null) && (parser.hasPath(str));
	}

	@Override
	public CharSequence getFormatName()
	{
		return "CHM";
	}

	@Override
	public boolean isPaged()
	{
		return false;
	}

	@Override
	public List<PageContent> getImages()
	{
		return null;
	}

	@Override
	public String resolveLink(Chapter anchor)
	{
		if (anchor != null)
		{
			ChmBookParser parser = (ChmBookParser) this.archive;
			String path = normalizePath(anchor.title);
			// A book-and-entry path is built only when the link target exists in the book;
			// otherwise the result is null.
			if ((path != null) && (parser.hasPath(path)))
			{
				String bookName = (String) getDisplayName();

				return PathPair.join(bookName, path);
			}
		}
		return null;
	}

	private final String normalizePath(String path)
	{
		path = ((ChmBookParser) this.archive).normalizePath(path);
		return FileItem.stripFragment(path);
	}

	public org.a.j getDocument()
	{
		return ((ChmBookParser) this.archive).getTocRoot();
	}
}
