package com.peltario.txtreaderlib.composite;

import java.util.List;

import com.peltario.txtreaderlib.file.Document;
import com.peltario.txtreaderlib.file.data.DataSource2;
import com.peltario.txtreaderlib.viewer.model.Chapter;
import com.peltario.txtreaderlib.viewer.model.ChapterIndex;
import com.peltario.txtreaderlib.viewer.model.PageContent;

public abstract interface CompositeFile extends Document
{
	public abstract int readBytes(byte[] buffer);

	public abstract String resolveLink(Chapter chapter);

	public abstract void seek(long position);

	public abstract long getLength2();

	public abstract long getPosition();

	public abstract DataSource2 getDataSource();

	public abstract boolean isPaged();

	public abstract List<PageContent> getImages();

	public abstract ChapterIndex getAnchors();
}
