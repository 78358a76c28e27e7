package com.peltario.txtreaderlib.composite;

import com.peltario.txtreaderlib.file.Entry;
import com.peltario.txtreaderlib.file.book.model.PageLayout;
import com.peltario.txtreaderlib.file.koc.model.ChapterData;

/**
 * An online book (KOC): its chapters come from the book layout of the screen that opened it
 * (AppContext's chapter provider) and from the stored KOC chapter files, one chapter open at a
 * time.
 */
public class KocReader extends CompositeTextFile
{
	public KocReader()
	{
		super(new TxtBookParser());
	}

	private TxtBookParser parser()
	{
		return (TxtBookParser) this.archive;
	}

	@Override
	public CharSequence getFormatName()
	{
		return "KOC";
	}

	public PageLayout getPageLayout()
	{
		return parser().getBookSource();
	}

	public PageLayout getBookInfo()
	{
		return getPageLayout();
	}

	/** The chapter list (its size is the chapter count). */
	public PageLayout getPageTable()
	{
		PageLayout layout = getPageLayout();
		return layout != null ? layout : new PageLayout();
	}

	public int getCurrentChapterIndex()
	{
		return this.archive.getIndex();
	}

	public Entry getNextChapter()
	{
		return this.archive.getNext();
	}

	public Entry getPrevChapter()
	{
		return this.archive.getPrevious();
	}

	public boolean isAtBeginning()
	{
		return getCurrentChapterIndex() <= 0;
	}

	public boolean isAtEnd()
	{
		PageLayout layout = getPageLayout();
		return layout == null || getCurrentChapterIndex() >= layout.getCount() - 1;
	}

	/** The book is closed, so a load started for it is void. */
	public boolean isCancelled()
	{
		return !this.archive.hasEntries();
	}

	/** The open chapter when it has no text yet and must be bought first; null otherwise. */
	public ChapterData getLockedChapter()
	{
		PageLayout layout = getPageLayout();
		ChapterData chapter = layout != null ? layout.getChapter(getCurrentChapterIndex()) : null;
		if (chapter != null && !chapter.isFree() && !chapter.hasData() && !isOpen())
			return chapter;
		return null;
	}
}
