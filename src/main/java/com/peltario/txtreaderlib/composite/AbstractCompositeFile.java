/*
 * Reads a single document through one BinaryReader, which the reader owns until close. close shuts
 * the stream and sets the field to null, and every query checks isOpen first, so a closed reader
 * returns 0 or null and never touches a released stream. The chapter, entry and link methods give
 * fixed answers for one document with no chapters, and subclasses override them.
 */
package com.peltario.txtreaderlib.composite;

import java.util.List;

import com.peltario.txtreaderlib.file.BinaryReader;
import com.peltario.txtreaderlib.file.Entry;
import com.peltario.txtreaderlib.viewer.model.Chapter;
import com.peltario.txtreaderlib.viewer.model.ChapterIndex;

public abstract class AbstractCompositeFile implements CompositeFile
{
	/**
	 * Null before opening and after close; isOpen treats a null stream and a stream that reports
	 * closed the same way.
	 */
	protected BinaryReader stream;

	protected AbstractCompositeFile()
	{
		this(null);
	}

	protected AbstractCompositeFile(BinaryReader stream)
	{
		this.stream = stream;
	}

	/**
	 * Closes a reader that nobody closed; close does nothing once the stream is null.
	 */
	@Override
	protected void finalize() throws Throwable
	{
		close();
		super.finalize();
	}

	@Override
	public boolean close()
	{
		boolean result = false;
		if (isOpen())
		{
			this.stream.close();
			// Clearing the field makes a second close return false.
			this.stream = null;
			result = true;
		}
		return result;
	}

	@Override
	public boolean isOpen()
	{
		return (this.stream != null) && (this.stream.isOpen());
	}

	@Override
	public long getLength()
	{
		return isOpen() ? this.stream.getLength() : 0L;
	}

	@Override
	public CharSequence getTitle()
	{
		return isOpen() ? this.stream.getText() : null;
	}

	@Override
	public CharSequence getDisplayName()
	{
		return null;
	}

	@Override
	public boolean isChapterized()
	{
		return false;
	}

	@Override
	public List<Entry> getChapters()
	{
		return null;
	}

	@Override
	public Entry getCurrentChapter()
	{
		return null;
	}

	@Override
	public int getCurrentIndex()
	{
		return -1;
	}

	@Override
	public Entry getFirstChapter()
	{
		return null;
	}

	@Override
	public Entry getLastChapter()
	{
		return null;
	}

	/**
	 * With no chapters the reader counts as both first and last, and getCurrentIndex returns -1.
	 */
	@Override
	public boolean isFirstChapter()
	{
		return true;
	}

	@Override
	public boolean isLastChapter()
	{
		return true;
	}

	@Override
	public boolean openEntry(String path)
	{
		return false;
	}

	@Override
	public boolean containsEntry(String path)
	{
		return false;
	}

	@Override
	public List<Entry> getToc()
	{
		return null;
	}

	@Override
	public ChapterIndex getAnchors()
	{
		return null;
	}

	@Override
	public String resolveLink(Chapter anchor)
	{
		return null;
	}
}
