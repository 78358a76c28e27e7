package com.peltario.txtreaderlib.composite;

import java.util.List;

import com.peltario.txtreaderlib.file.data.DataSource2;
import com.peltario.txtreaderlib.viewer.model.Chapter;
import com.peltario.txtreaderlib.viewer.model.ChapterIndex;
import com.peltario.txtreaderlib.viewer.model.PageContent;

/**
 * A book made of several files: the text calls go to the file of the chapter now open, which
 * setCurrentFile installs (and, when owned, closes again on the next switch or on close).
 */
public abstract class BookFileBase extends AbstractCompositeFile
{
	protected CompositeFile currentFile;
	protected boolean ownsCurrentFile;

	protected void setCurrentFile(CompositeFile file, boolean owns)
	{
		if (this.currentFile != file)
			closeCurrentFile();
		this.currentFile = file;
		this.ownsCurrentFile = owns;
	}

	protected void closeCurrentFile()
	{
		if (this.currentFile != null && this.ownsCurrentFile)
			this.currentFile.close();
		this.currentFile = null;
	}

	@Override
	public boolean isOpen()
	{
		return (this.currentFile != null) && this.currentFile.isOpen();
	}

	@Override
	public boolean close()
	{
		boolean result = isOpen();
		closeCurrentFile();
		return result;
	}

	@Override
	public long getLength()
	{
		return isOpen() ? this.currentFile.getLength() : 0L;
	}

	@Override
	public CharSequence getFormatName()
	{
		return isOpen() ? this.currentFile.getFormatName() : null;
	}

	@Override
	public int readBytes(byte[] buffer)
	{
		return isOpen() ? this.currentFile.readBytes(buffer) : -1;
	}

	@Override
	public void seek(long position)
	{
		if (isOpen())
			this.currentFile.seek(position);
	}

	@Override
	public long getLength2()
	{
		return isOpen() ? this.currentFile.getLength2() : 0L;
	}

	@Override
	public long getPosition()
	{
		return isOpen() ? this.currentFile.getPosition() : 0L;
	}

	@Override
	public DataSource2 getDataSource()
	{
		return isOpen() ? this.currentFile.getDataSource() : null;
	}

	@Override
	public boolean isPaged()
	{
		return isOpen() && this.currentFile.isPaged();
	}

	@Override
	public List<PageContent> getImages()
	{
		return isOpen() ? this.currentFile.getImages() : null;
	}

	@Override
	public ChapterIndex getAnchors()
	{
		return isOpen() ? this.currentFile.getAnchors() : null;
	}

	@Override
	public String resolveLink(Chapter anchor)
	{
		return isOpen() ? this.currentFile.resolveLink(anchor) : null;
	}
}
