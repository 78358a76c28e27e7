package com.peltario.txtreaderlib.composite;

import java.util.ArrayList;
import java.util.List;

import com.peltario.txtreaderlib.viewer.model.PageContent;

/**
 * What the binary book parsers (ObjectParser, BinaryDocumentParser) read from a book file: its
 * descriptive strings, the text segments and page offsets, and the cover or embedded image.
 */
class BookInfo
{
	public String title;
	public String language;
	public String author;
	public String publisher;
	public String publishDate;
	public String description;
	public String rights;
	public String subject;

	public String tag258Text;
	public String tag259Text;
	public String tag260Text;
	public String tag261Text;
	public String tag262Text;
	public String tag263Text;
	public String tag264Text;
	public String tag265Text;

	/** Length in bytes of the whole (decompressed) text. */
	public long textLength;
	public long totalSize;

	public SegmentIndex segmentIndex = new SegmentIndex();
	public List<PageContent> pageContents = new ArrayList<PageContent>();
	public List<PageContent> pages = new ArrayList<PageContent>();

	public int imageOffset;
	public int imageLength;
	public byte[] imageData;

	public int embeddedOffset;
	public int embeddedLength;
	public byte[] embeddedData;
}
