/*
 * Reads container formats whose chapters are themselves CompositeFile readers. A FileCatalog lists
 * the entries and hands out one book per chapter, which setCurrentFile makes current. Opening
 * splits the path into a container path and an optional entry path, checks the container, then
 * opens that entry or the first chapter. Chapter queries go to the catalog and reading goes to the
 * current file; close shuts that file and also clears the catalog.
 */
package com.peltario.txtreaderlib.composite;

import android.util.Log;

import java.util.List;

import com.peltario.txtreaderlib.file.Entry;
import com.peltario.txtreaderlib.file.FileCatalog;
import com.peltario.txtreaderlib.file.PathPair;

public abstract class CompositeTextFile extends BookFileBase
{
	protected PathPair pathInfo;

	protected FileCatalog archive;

	protected CompositeTextFile(FileCatalog archive)
	{
		this.archive = archive;
	}

	@Override
	public boolean open2(String path)
	{
		boolean result = false;

		// Reopening always closes the previous book first, including its catalog.
		if (isOpen())
			close();

		PathPair pathInfo = PathPair.parse(path);

		Log.i("readerlog", "KJCompositeTextFile-open():" + path);
		if ((pathInfo == null) || (!pathInfo.hasPrimaryPath()))
		{
			Log.e("readerlog", "KJCompositeTextFile-open() return false:filepath 为空");
			return result;
		}

		if (!this.archive.isSupported(pathInfo.getPrimaryPath()))
		{
			Log.e("readerlog", "KJCompositeTextFile-open() fileInfo return false");
			return result;
		}

		if (pathInfo.hasSecondaryPath())
		{
			result = openEntry(pathInfo.secondaryPath);
		}
		else if (this.archive.hasEntries())
		{
			result = openChapter(0);
		}
		else
		{
			// A container with no entries is closed again, and open2 returns false.
			close();
		}

		return result;
	}

	@Override
	public boolean close()
	{
		boolean result = false;

		if (isOpen())
		{
			result = super.close();
			this.archive.clear();
		}

		return result;
	}

	@Override
	public CharSequence getTitle()
	{
		return this.archive.getTitle();
	}

	@Override
	public CharSequence getDisplayName()
	{
		return this.archive.name;
	}

	@Override
	public boolean isChapterized()
	{
		return true;
	}

	@Override
	public List<Entry> getChapters()
	{
		List<Entry> chapters = null;

		if (this.archive.hasEntries())
		{
			chapters = this.archive.getEntryList();
		}

		return chapters;
	}

	@Override
	public Entry getCurrentChapter()
	{
		return this.archive.getCurrent();
	}

	@Override
	public int getCurrentIndex()
	{
		return this.archive.getIndex();
	}

	@Override
	public Entry getFirstChapter()
	{
		return this.archive.getPrevious();
	}

	@Override
	public Entry getLastChapter()
	{
		return this.archive.getNext();
	}

	@Override
	public boolean openEntry(String path)
	{
		boolean result = false;

		// Only a non-empty catalog and a non-null name are tried; the name's catalog position
		// picks the chapter.
		if (this.archive.hasEntries() && path != null)
		{
			int index = this.archive.indexOf(path);

			result = openChapter(index);
		}
		else
		{
			result = false;
			Log.e("readerlog", "innerFiles 为空或zise为0");
		}
		return result;
	}

	@Override
	public boolean containsEntry(String path)
	{
		// Needs an open reader; a name counts as present when indexOf returns 0 or more.
		if (isOpen())
		{
			if (path != null)
			{
				int position = this.archive.indexOf(path);

				return position >= 0;
			}
		}

		return false;
	}

	@Override
	public boolean isFirstChapter()
	{
		if (!isChapterized())
			return false;

		List<Entry> chapters = getChapters();

		if ((chapters == null) || ((chapters.size()) < 1))
			return false;

		// Compared by identity, so this is true only when the catalog returns the very same Entry
		// object from getEntryList and getCurrent.
		if (chapters.get(0) == getCurrentChapter())
			return true;

		return false;
	}

	@Override
	public boolean isLastChapter()
	{
		if (!isChapterized())
			return false;

		List<Entry> chapters = getChapters();

		if ((chapters == null) || (chapters.size() < 1))
			return false;

		if (chapters.get(chapters.size() - 1) == getCurrentChapter())
			return true;

		return false;
	}

	@Override
	public List<Entry> getToc()
	{
		return this.archive != null ? this.archive.getEntries() : null;
	}

	/**
	 * Gets chapter index from the catalog and makes it current. super.close closes only the
	 * current chapter file; this class's close would also clear the catalog the new chapter came
	 * from. A null book changes nothing and gives false.
	 */
	protected boolean openChapter(int index)
	{
		boolean result = false;

		CompositeFile file = (CompositeFile) this.archive.getBook(index);

		if (file != null)
		{
			super.close();
			setCurrentFile(file, true);
			result = isOpen();
		}

		return result;
	}
}
