/*
 * Reads from one stream but keeps its own logical position: seek and getPosition work only on that
 * field. close resets the position and the data source along with the stream. readAll loads the
 * stream's whole content as one array.
 */
package com.peltario.txtreaderlib.composite;

import java.util.List;

import com.peltario.txtreaderlib.file.BinaryReader;
import com.peltario.txtreaderlib.file.data.DataSource2;
import com.peltario.txtreaderlib.viewer.model.ChapterIndex;
import com.peltario.txtreaderlib.viewer.model.PageContent;

public abstract class StreamedFile extends AbstractCompositeFile
{
	protected DataSource2 dataSource;
	protected long position;

	protected StreamedFile()
	{
	}

	protected StreamedFile(BinaryReader reader)
	{
		super(reader);
	}

	@Override
	public boolean close()
	{
		boolean result = false;
		if (isOpen())
		{
			this.stream.close();
			this.stream = null;
			this.dataSource = null;
			this.position = 0L;

			result = true;
		}
		return result;
	}

	@Override
	public void seek(long position)
	{
		// A position at or past getLength2 is ignored, and the previous position stays.
		if (position < getLength2())
			this.position = position;
	}

	@Override
	public long getPosition()
	{
		return this.position;
	}

	@Override
	public DataSource2 getDataSource()
	{
		return this.dataSource;
	}

	@Override
	public List<PageContent> getImages()
	{
		return null;
	}

	@Override
	public boolean isPaged()
	{
		return true;
	}

	@Override
	public ChapterIndex getAnchors()
	{
		return null;
	}

	public byte[] readAll()
	{
		try
		{
			if ((this.stream != null) && (this.stream.isOpen()))
			{
				// At end of stream the stream's own toBytes result is returned, with no seek.
				if (this.stream.isEof())
					return this.stream.toBytes();

				// Otherwise reads from the start; the length is cast to int, and any exception
				// gives null.
				this.stream.seek(0L);

				byte[] data = new byte[(int) this.stream.getLength()];
				if (data != null)
				{
					this.stream.read(data);
					return data;
				}
			}
		}
		catch (Exception exception)
		{
		}
		return null;
	}
}
