/*
 * Pages through text held in a CompositeFile for a TextViewer host, building each screen as a
 * PageLayout2 of TextLine objects through a TextNavigator that tracks the read position. Paging
 * forward pushes the start of the page being left onto a history stack, so stepping back can seek
 * straight to it. The scroll modes instead drop and add lines in place, and a PendingLines buffer
 * keeps lines laid out ahead of the top for backward scrolling. Chapter lists, bookmarks and
 * annotation spans are loaded lazily from host.source and written back on flush or refresh. Most
 * public methods return a default until openFromStream or openFromFile has given the navigator a
 * reader, and close nulls the fields, so the object cannot be used again.
 */
package com.peltario.txtreaderlib.viewer.cache;

import com.peltario.txtreaderlib.file.Entry;
import com.peltario.txtreaderlib.file.FileFormats;
import com.peltario.txtreaderlib.file.FileItem;
import com.peltario.txtreaderlib.file.PathPair;
import com.peltario.txtreaderlib.composite.CompositeFile;
import com.peltario.txtreaderlib.composite.KocReader;
import com.peltario.txtreaderlib.file.codec.CharCodec;
import com.peltario.txtreaderlib.util.ByteArrayUtils;
import com.peltario.txtreaderlib.util.StringUtils;
import com.peltario.txtreaderlib.viewer.OneShotFlag;
import com.peltario.txtreaderlib.viewer.Renderable;
import com.peltario.txtreaderlib.viewer.TextViewer;
import com.peltario.txtreaderlib.viewer.span.RangeNode;
import com.peltario.txtreaderlib.viewer.span.SpanSet;
import com.peltario.txtreaderlib.viewer.model.Chapter;
import com.peltario.txtreaderlib.viewer.model.ChapterIndex;
import com.peltario.txtreaderlib.viewer.model.PageContent;
import com.peltario.txtreaderlib.viewer.model.ReadPosition;
import com.peltario.txtreaderlib.viewer.model.Segment;
import com.peltario.txtreaderlib.viewer.event.PayloadEvent;
import com.peltario.txtreaderlib.viewer.event.ReaderListenerAdapter;
import com.peltario.txtreaderlib.viewer.event.ViewerEvent;
import com.peltario.txtreaderlib.viewer.geom.ByteTextCursor;
import com.peltario.txtreaderlib.viewer.geom.IntPoint;
import com.peltario.txtreaderlib.viewer.geom.IntPoint2;
import com.peltario.txtreaderlib.viewer.geom.IntRect;
import com.peltario.txtreaderlib.viewer.geom.PageLayout2;
import com.peltario.txtreaderlib.viewer.geom.Range;
import com.peltario.txtreaderlib.viewer.geom.TextLine;
import com.peltario.txtreaderlib.viewer.geom.TextLinePool;
import com.peltario.txtreaderlib.viewer.gesture.GestureDispatcher;
import com.peltario.txtreaderlib.viewer.gesture.PanTool;
import com.peltario.txtreaderlib.viewer.gesture.SelTool;
import com.peltario.txtreaderlib.viewer.gesture.TapTool;
import com.peltario.txtreaderlib.viewer.gesture.TouchListener;
import com.peltario.txtreaderlib.viewer.layout.DataSource2;
import com.peltario.txtreaderlib.viewer.layout.PageRenderer;
import com.peltario.txtreaderlib.viewer.layout.TextStyle2;
import com.peltario.txtreaderlib.viewer.layout.ViewState;
import com.peltario.txtreaderlib.viewer.render.Renderer;
import com.peltario.txtreaderlib.viewer.render.TextNavigator;
import com.peltario.txtreaderlib.viewer.render.TextRenderer;
import com.peltario.txtreaderlib.viewer.timer.AutoScrollTimer;
import com.peltario.txtreaderlib.viewer.timer.FlingScroller;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

/**
 * Implements LayoutReader by delegation. Host events arrive through the ReaderListenerAdapter
 * callbacks, and tool, page and chapter requests are answered from the navigator and the current
 * layout.
 */
public class ReaderController2 extends ReaderListenerAdapter implements LayoutReader {
	protected TextViewer host;
	protected Renderer renderer;
	/**
	 * Built with this controller as owner and filled by initTools from the constructor. close
	 * clears it and sets it to null, so isSelTool checks the dispatcher for null first.
	 */
	protected GestureDispatcher toolManager = new GestureDispatcher(this);
	/**
	 * Created eagerly, so the null check in isOpen only matters after releaseResources has nulled
	 * it.
	 */
	protected TextNavigator bookModel = new TextNavigator();
    protected PageLayout2 layout;
	/**
	 * Each gotoNextPage2 pushes the first cursor of the page being left, and gotoPrevPage2 pops
	 * one only after a successful seek. Seeks, links and every scroll mode clear it, because
	 * scrolled pages no longer start at the recorded positions.
	 */
	protected Stack<ReadPosition> historyStack = new Stack<ReadPosition>();
	/**
	 * Cached bookmark list, read with listEntries(title, false). flushBookmarks writes it back and
	 * drops it.
	 */
	protected List<PageContent> bookmarks;
	/**
	 * Cached chapter list. It is either the navigator's own paragraphs or the stored list read
	 * with listEntries(title, true), and null means it must be loaded again.
	 */
	protected List<PageContent> chapters;
    protected SpanSet annotationStore;
	private boolean autoTurn;
	private PayloadEvent listener;
	/**
	 * Set by setBookmarks. It is cleared when clearBookmarks writes the list back or when
	 * getSavedBookmarks reloads it.
	 */
	private boolean chaptersDirty = false;
	/**
	 * These scratch objects are reused on every call instead of being allocated. Their contents
	 * hold only until the next method that writes them, so methods such as seekToPercent and
	 * stepChapter must not be nested.
	 */
	private ReadPosition tempPosition = new ReadPosition();
	/**
	 * locateLine writes the found column into slot 0.
	 */
	private int[] indexHolder = new int[2]; 
	private IntPoint lineSpan = new IntPoint();
	private IntRect tempRange = new IntRect();
	private IntPoint2 tempRange2 = new IntPoint2();
	private String title;
	static int sequence = 0;
	private Range selectedRange;
	/**
	 * Created by updateSelectionHighlight(true) and stopped and nulled by
	 * updateSelectionHighlight(false). drawPage clears its running flag on each frame.
	 */
	private AutoScrollTimer selectionTask = null;
	/**
	 * Created by setZoom, advanced one step per drawPage, and ended by cancelFling.
	 */
	private FlingScroller panTask = null;
	/**
	 * Lines already laid out just before the current top of the page. Backward scrollByLines
	 * reuses them while their position still matches the layout's first cursor.
	 */
	private PendingLines pageBuffer = new PendingLines(); 
	
    /**
     * Holds lines in text order. position is the chapter offset the contents were built against,
     * and -1 marks an empty or invalid buffer.
     */
    final class PendingLines {
    	
    	public List<TextLine> lines = new ArrayList<TextLine>();
    	public long position = -1;

		public boolean isEmpty() { return lines.isEmpty(); }
		
		/**
		 * Hands every line back to TextLinePool instead of just dropping the references.
		 */
		public void clear() {
			while (!lines.isEmpty())
				TextLinePool.recycle(lines.remove(0));			
			position = -1;
		}
		
    	
		/**
		 * Moves every line out of the layout, leaving it empty, and inserts each one at index 0
		 * from last to first, so text order is kept and the lines go in front of any already
		 * buffered. Example: layout [a,b,c] with buffer [d] ends as buffer [a,b,c,d].
		 */
		public void storeFrom(PageLayout2 layout, long pos) {
			position = pos;
			int lineIx = layout.lines.size();
			while (!layout.lines.isEmpty())
				lines.add(0, layout.lines.remove(--lineIx));
		}

		/**
		 * Takes lines from the end of the buffer, which are the ones nearest the page top, and
		 * puts them on top of the layout until count is reached, the buffer runs out or the layout
		 * is overfull. It then restamps position with the new first cursor so the rest still
		 * matches on the next call, and returns how many lines moved. Example: buffer [a,b,c] and
		 * count 2 gives layout [b,c,...] and buffer [a].
		 */
		public int restoreLines(PageLayout2 layout, int count) {
			int lineIx = 0;
			while (lineIx < count && !lines.isEmpty() && !layout.isOverfull()) {
				TextLine line = lines.remove(lines.size()-1);
				layout.lines.add(0, line);
				++lineIx;
			}
			if (isEmpty())
				position = -1;
			else
				position = layout.getFirstCursor().chapterOffset;
			return lineIx;
		}
    }
    
	/**
	 * Registers with the host so that onPageFlip, onScroll and onResume arrive here. close removes
	 * the registration.
	 */
	public ReaderController2(TextViewer host, Renderer renderer) {
		this.host = host;
		this.renderer = renderer;
		layout = new PageLayout2();
		host.addListener(this);
		initTools();
	}

	public void setAutoTurn(boolean value) {
		autoTurn = value;
	}

	public boolean isAutoTurn() { return autoTurn; }

	public final PageLayout2 getLayout() { return layout; }
	
	/**
	 * Cached until onResume clears it while the footer is shown.
	 */
	public final String getTitle2() {
		if (title == null)
			title = host.settings.spacing.toString();
		return title;
	}
	
	/**
	 * Registers TapTool and SelTool and selects index 0, so TapTool is current until
	 * setupDefaultTool runs.
	 */
	protected void initTools() {
		TouchListener[] viewerTools = new TouchListener[] { new TapTool(), new SelTool(), };
		toolManager.setToolsAndSelect(viewerTools, 0);
	}

	public void setupDefaultTool() {
		// fall back to the pan tool when the saved tool is not registered
		TouchListener currentTool = toolManager.findTool(host.settings.pageLayout.textToolId); 
		if (currentTool == null)
			currentTool = toolManager.findTool("Text.PanTool");
		toolManager.setCurrentTool(currentTool);
	}

	@Override
	public PayloadEvent getListener() {
		return listener;
	}

	@Override
	public void setListener(PayloadEvent listener) {
		this.listener = listener;
	}

	@Override
	public float getPercent() {
		if (isOpen()) {
			ReadPosition cur = layout.getFirstCursor();
			if (cur != null)
				return (float)cur.chapterOffset/(float)bookModel.getChapterOffset();
		}
		return 0f;
	}

	@Override
	public boolean seekToPercent(float percent) {
		boolean ready = true;
		if (getPercent() != percent) {
			if (percent == 0f) {
				seekToPosition(0);
			} else if (percent == 1f) {
				seekToPosition(bookModel.getChapterOffset());
				ready = gotoPrevPage2();
			} else {
				tempPosition.chapterOffset = (long)(bookModel.getChapterOffset()*percent);
				if (bookModel.clampPosition(tempPosition)) {
					seekToPosition(tempPosition.chapterOffset);
				} else {
					ready = false;
				}
			}
		}
		return ready;
	}

	@Override
	public long getCurPos() {
		if (isOpen()) {
			ReadPosition cur = layout.getFirstCursor();
			if (cur != null)
				return cur.chapterOffset;
		}
		return 0;
	}

	@Override
	public boolean seekToPosition(long pos) {
		boolean ready = false;
		tempPosition.chapterOffset = pos;
		if (isOpen() && bookModel.seekToPosition(tempPosition)) {
			layout.recycleLines();
			historyStack.clear();
			gotoNextPage2();
			ready = true;
		}
		return ready;
	}

	@Override
	public CharSequence getTitle() {
		return bookModel.getChapterTitle();
	}

	@Override
	public CharSequence getName() {
		return bookModel.getDisplayTitle();
	}

	@Override
	public boolean isOpen() {
		return bookModel == null ? false : bookModel.isReady();
	}

	@Override
	public boolean close() {
		boolean closed = false;
		host.removeListener(this);
		renderer = null;
		toolManager.clearTools();
		toolManager = null;
		if (isOpen()) {
			if (!isLayoutIdle())
				startLayout();
			releaseResources();
			closed = true;
		}
		return closed;
	}
	
	/**
	 * Lines go back to the pool before the layout reference is dropped, and the navigator is
	 * closed last.
	 */
	private void releaseResources() {
		layout.recycleLines();
		layout = null;
		historyStack.clear();
		historyStack = null;
		selectedRange = null;
		if (bookmarks != null)
			bookmarks.clear();
		bookmarks = null;
		chapters = null;
		annotationStore = null;
		tempRange2 = null;
		host = null;
		renderer = null;
		pageBuffer = null;
		bookModel.close();
		bookModel = null;		
	}

	@Override
	public CharSequence getSummary() {
		return bookModel.getChapter().getDescription();
	}

	@Override
	public int getFormatType() {
		// The format key passed to FileFormats when looking for neighbouring files. It matches the
		// engine kind requested in createReader.
		return 1;
	}

	@Override
	public boolean gotoNextPage() {
		boolean ready = false;
		if (isOpen()) {
			String path = (String)getName();
			String nextFile = FileFormats.findNextEntry(getFormatType(), path);
			if (nextFile != null)
				ready = host.openBookWithFlag(nextFile, 109);
		}
		return ready;
	}

	@Override
	public boolean gotoPrevPage() {
		boolean ready = false;
		if (isOpen()) {
			String path = (String)getName();
			String nextFile = FileFormats.findPreviousEntry(getFormatType(), path);
			if (nextFile != null)
				ready = host.openBookWithFlag(nextFile, 109);
		}
		return ready;
	}

	@Override
	public void clearBookmarks() {
		if (hasCustomChapters() && chaptersDirty) {
			DataSource2 source = host.source;
			String tag = (String)getTitle();
			List<PageContent> temp = chapters;
			if (source != null)
				source.listChildren(tag, true, temp);
			chaptersDirty = false;
		}
	}

	@Override
	public void flushBookmarks() {
		if (bookmarks != null) {
			host.source.listChildren((String)getTitle(), false, bookmarks);
			bookmarks = null;
		}
	}

	@Override
	public List<Entry> getChapters() {
		return !isOpen() ? null : bookModel.getChapter().getChapters();
	}

	@Override
	public Entry getCurrentChapter() {
		return !isOpen() ? null : bookModel.getChapter().getCurrentChapter();
	}

    @Override
    public int getChapterIndex() {
        return !isOpen() ? -1 : bookModel.getChapter().getCurrentIndex();
    }

	@Override
	public boolean hasPrevChapter() {
		boolean loaded = false;
		if (isOpen() && !isSelTool()) {
			if (isSupported()) {
				Entry chapter = bookModel.getChapter().getLastChapter();
				if (chapter != null) {
					String chapterTitle = new PathPair((String)getName(), chapter.path).toJoinedString();
					if (host.isChm() || host.isFormat("") || host.isFormat("EPUB") || host.isFormat("EPUB2")) {
						tempPosition.chapterOffset = 0;
						loaded = host.openBookInternal(chapterTitle, tempPosition, 106);
					} else {
						loaded = host.openBookWithFlag(chapterTitle, 106);
					}
				}
			} else {
				PageContent cursor = getBookmark();
				List<PageContent> temp = getSavedBookmarks();
				if (temp != null && cursor != null) {
					for (PageContent chapter : temp) {
						if (chapter.chapterOffset > cursor.chapterOffset) {
							getHost().jumpToChapter(chapter);
							return true;
						}
					}
				}
			}
		}
		return loaded;
	}

	@Override
	public boolean hasNextChapter() {
		return stepChapter(false);
	}

	/**
	 * The supported branch opens the getFirstChapter entry. For the blank format, restartChapter
	 * picks mode 105 over 109. The CHM and EPUB shortcut at offset 0 applies only when not
	 * restarting. The fallback walk jumps to the chapter before the first one at or after the page
	 * start. With chapters 0, 500 and 1200: page 600 jumps to 500, page 0 jumps to 0, and page
	 * 1300 finds none, so it takes the last chapter, 1200.
	 */
	public boolean stepChapter(boolean restartChapter) {
		boolean loaded = false;
		if (isOpen() && !isSelTool()) {
			if (isSupported()) {
				Entry chapter = bookModel.getChapter().getFirstChapter();
				if (chapter != null) {
					String chapterTitle = new PathPair((String)getName(), chapter.path).toJoinedString();
					if (host.isFormat("")) {
						int mode = restartChapter ? 105 : 109;
						loaded = host.openBookInternal(chapterTitle, null, mode);
					} else if ((host.isChm() || host.isFormat("EPUB") || host.isFormat("EPUB2")) && !restartChapter) {
						tempPosition.chapterOffset = 0;
						loaded = host.openBookInternal(chapterTitle, tempPosition, 105);
					} else {
						loaded = host.openBookWithFlag(chapterTitle, 105);
					}
				}
			} else {
				PageContent cursor = getBookmark();
				List<PageContent> temp = getSavedBookmarks();
				if (temp != null && cursor != null) {
					PageContent last = null;
					for (PageContent chapter : temp) {
                        if (chapter.chapterOffset >= cursor.chapterOffset) {
                        	getHost().jumpToChapter(last == null ? chapter : last);
                            return true;
                        }
                        last = chapter;
					}
					if (last != null && cursor != null && last.chapterOffset < cursor.chapterOffset) {
						getHost().jumpToChapter(last);
						return true;
					}
				}
			}
		}
		return loaded;
	}

	@Override
	public boolean gotoLink(String link, ReadPosition position) {
		boolean visited = false;
		if (isOpen() && link != null && isSupported()) {
			selectedRange = null;
			chapters = null;
			host.saveReadingState(false);
			if (bookModel.searchFrom(link, position.chapterOffset)) {
				if (!isLayoutIdle())
					startLayout();
				layout.recycleLines();
				historyStack.clear();
				bookmarks = null;
				layout.resetFromView(host.settings);
				gotoNextPage2();
				host.resolvePath(null);
				visited = true;
			}
		}
		return visited;
	}

	/**
	 * Same sequence as gotoLink but without saving state, and using searchAndSeek. When nextPage
	 * is true, the emptied history makes gotoPrevPage2 take its buildPage branch from the seek
	 * point instead of laying out forward.
	 */
	public boolean reopenFile(String link, boolean nextPage) {
		boolean visited = false;
		if (isOpen() && link != null && isSupported()) {
			selectedRange = null;
			chapters = null;
			if (bookModel.searchAndSeek(link, nextPage)) {
				if (!isLayoutIdle())
					startLayout();
				layout.recycleLines();
				historyStack.clear();
				bookmarks = null;
				layout.resetFromView(host.settings);
				if (nextPage)
					gotoPrevPage2();
				else
					gotoNextPage2();
				host.resolvePath(null);
				visited = true;
			}
		}
		return visited;
	}


	@Override
	public String getLinkTarget(String link) {
		String path = null;
		if (isOpen() && link != null && isSupported()) {
			PathPair paths = PathPair.parse(link);
			if (paths.hasPrimaryPath())
				path = paths.secondaryPath;
		}
		return path;
	}

	@Override
	public boolean isSupported() {
		// Whether chapter entries are opened as separate files. The chapter methods branch on this
		// between opening entries and walking saved chapter offsets.
		return bookModel.getChapter().isEncrypted();
	}

	@Override
	public boolean isWebsite() {
		return false;
	}

	@Override
	public PageContent getBookmark() {
		PageContent bookmark = null;
		if (isOpen()) {
			bookmark = layout.getVisibleText();
			if (bookmark == null)
				bookmark = new PageContent();
            if ("KOC".equalsIgnoreCase((String) getSummary())) {
            	KocReader reader = (KocReader)getChapterCatalog();
                int pageCount = reader.getPageTable().getPageCount();
                if (pageCount > 0)
                    bookmark.percent = (float)(getChapterIndex()+1)/(float)pageCount;
            } else {
                bookmark.percent = (float)bookmark.chapterOffset/(float)bookModel.getChapterOffset();
            }
		}
		return bookmark;
	}

	@Override
	public List<PageContent> getBookmarks() {
		List<PageContent> temp = null;
		if (isOpen()) {
			if (ByteArrayUtils.isNullOrEmpty(bookmarks))
				bookmarks = host.source.listEntries((String)getTitle(), false);
			temp = bookmarks;
		}
		return temp;
	}

	@Override
	public List<PageContent> getSavedBookmarks() {
		List<PageContent> temp = null;
		if (isOpen()) {
			temp = bookModel.getParagraphs();
			if (chapters == null) {
				if (temp != null)
					chapters = temp; // the book's own chapter list takes precedence over stored ones
				else if (hasCustomChapters())
					chapters = host.source.listEntries((String)getTitle(), true);
				chaptersDirty = false;
			}
			temp = chapters;
		}
		return temp;
	}

	@Override
	public List<Entry> getTableOfContents() {
		return !isOpen() ? null : bookModel.getCatalog();
	}

	@Override
	public void setBookmarks(List<PageContent> entries) {
		if (entries == null)
			chapters = new ArrayList<PageContent>();
		else
			chapters = entries;
		chaptersDirty = true;
	}

	@Override
	public boolean addBookmark(PageContent mark) {
		boolean added = false;
		if (isOpen() && mark != null) {
			List<PageContent> temp = getBookmarks();
			if (temp != null) {
				if (temp.isEmpty() || temp.get(temp.size()-1).chapterOffset != mark.chapterOffset)
					temp.add(mark);
				added = true;
			}
		}
		return added;
	}

	@Override
	public boolean gotoPrevPage2() {
		boolean ready = true;
		if (historyStack.size() > 0) {
			if (bookModel.seekToPosition(historyStack.peek())) {
				historyStack.pop();
				layout.recycleLines();
				ready = bookModel.layoutTitledPage(this, layout, host.settings);
				host.syncSettings(false, true);
			} else {
				ready = false;
			}
		} else {
			ReadPosition pos = layout.isEmpty() ? bookModel.getPosition() : layout.getFirstCursor();
			if (pos != null && !layout.isAtStart()) {
				bookModel.seekToPosition(pos);
				PageLayout2 newLayout = new PageLayout2();
				newLayout.copyConfig(layout);
				ready = bookModel.buildPage(this, newLayout, host.settings);
				if (!ready && !newLayout.isFull()) {
					pos.chapterOffset = 0;
					bookModel.seekToPosition(pos);
					newLayout.recycleLines();
					bookModel.layoutTitledPage(this, newLayout, host.settings);
				}
				layout.recycleLines();
				layout = newLayout;
				host.syncSettings(false, false);
			} else {
				ready = true;
			}
		}
		return ready;
	}

	@Override
	public boolean gotoNextPage2() {
		boolean ready = false;
		if (!bookModel.isAtEnd()) {
			PageLayout2 newLayout = new PageLayout2();
			newLayout.copyConfig(layout);
			if (host.settings.selection.isOverlapping() && !layout.isEmpty())
				newLayout.appendLine(layout.lines.remove(layout.lines.size()-1));
			ReadPosition pos = layout.getFirstCursor();
			layout.recycleLines();
			ready = bookModel.layoutTitledPage(this, newLayout, host.settings);
			if (pos != null)
				historyStack.push(pos);
			layout = newLayout;
			host.syncSettings(false, false);
		}
		return ready;
	}

	// lays out the following page into a scratch layout and returns its start as a fraction of the text
	public float getNextPagePercent() {
		// The scratch layout is laid out before the isOpen check, and it is never swapped in or
		// recycled.
		PageLayout2 newLayout = new PageLayout2();
		newLayout.copyConfig(layout);
		bookModel.layoutTitledPage(this, newLayout, host.settings);
		if (isOpen()) {
			ReadPosition cur = newLayout.getFirstCursor();
			if (cur != null)
				return (float)cur.chapterOffset/(float)bookModel.getChapterOffset();
		}
		return 0f;
	}

	@Override
	public void drawPage(Renderable canvas, IntRect r1, IntRect r2) {
		TouchListener tool = toolManager.getCurrentTool();
		Renderer viewport2 = tool != null ? tool.getRenderer() : null;
		if (viewport2 != null) {
			viewport2.draw2(canvas, this, r1, r2);
		} else {
			if (isOpen()) {
				layout.setHighlights(bookModel.getChapter().getIndex());
				layout.setAnnotations(getAnnotations());
				layout.setAnchorRange(selectedRange);
			}
			Renderer viewport = getViewport();
			if (viewport != null)
				viewport.draw2(canvas, this, r1, r2);
			if (selectionTask != null) {
				synchronized (selectionTask) {
					selectionTask.running = false;
				}
			}
			if (panTask != null)
				panTask.step();
		}
	}

	@Override
	public byte getCharType(char ch) {
		// Measured by the text renderer when there is one. Otherwise the current text size is cast
		// to a byte.
		TextRenderer viewport = (TextRenderer)getViewport();
		return viewport != null ? viewport.measureChar(ch) : (byte)host.settings.paint.textStyle.textSize;
	}

	@Override
	public Renderer getViewport() {
		return renderer;
	}

	public boolean hasRenderer() {
		TouchListener tool = toolManager.getCurrentTool();
		Renderer viewport2 = tool != null ? tool.getRenderer() : null;
		return viewport2 != null;
	}

	@Override
	public TextViewer getHost() {
		return host;
	}

	@Override
	public GestureDispatcher getEventDispatcher() {
		return toolManager;
	}

	@Override
	public boolean hasPendingChange(int key) {
		return false;
	}

	@Override
	public boolean isLocked(int key) {
		return false;
	}

	@Override
	public void onAction(int key) {
	}

	@Override
	public int[] getPageOffsets() {
		return host.settings.scroll.getTopItems();
	}

	@Override
	public int[] getLineBreaks() {
		return host.settings.scroll.getBottomItems();
	}

	@Override
	public void clearLayoutCache() {
		host.settings.scroll.reset();
	}

	@Override
	public PageRenderer getRenderer() {
		return host.settings.pageSettings;
	}

	@Override
	public void stopLayout() {
		ensureLayout();
		host.notifyListener(true, null);
		host.settings.selection.resetMode();
		updateSelectionHighlight(true);
		host.dispatchAutoScroll(null);
	}

	@Override
	public void startLayout() {
		if (!isLayoutIdle()) {
			updateSelectionHighlight(false);
			host.settings.selection.reset();
			trimPages();
			host.dispatchAutoScroll(null);
		}
	}

	@Override
	public void ensureLayout() {
		startLayout();
	}

	@Override
	public boolean isLayoutIdle() {
		return host.settings.selection.isIdle();
	}

	protected void updateSelectionHighlight(boolean running) {
		if (selectionTask != null) {
			selectionTask.stop();
			selectionTask = null;
		}
		if (running) {
			selectionTask = new AutoScrollTimer(this);
			selectionTask.start();
		}
	}

	protected final void trimPages() {
		if (isLayoutIdle()) {
			if (layout.isOverfull()) {
				ReadPosition backPos = layout.getLastCursor();
				while (layout.lines.size() > layout.visibleLineCount) {
					backPos = layout.getLastCursor();
					layout.removeLastLine();
				}
				bookModel.seekToPosition(backPos);
			}
		}
	}

	@Override
	public boolean performAction(int key) {
		switch (key) {
		case 105:
			gotoPrevPage();
			break;
		case 106:
			gotoNextPage();
			break;
		case 108:
			toggleSelection();
			break;
		case 114:
			decreaseFontSize();
			break;
		case 115:
			increaseFontSize();
			break;
		case 116:
			scrollUp();
			break;
		case 117:
			scrollDown();
			break;
		case 121:
			if (!host.isFormat("ZIP") && !host.isFormat(""))
				hasPrevChapter();
			else
				isReady();
			break;
		case 122:
			if (!host.isFormat("ZIP") && !host.isFormat(""))
				hasNextChapter();
			else
				isPaging();
			break;
		case 131:
			switchToSelTool();
			break;
		default:
			return false;
		}
		return true;
	}

	@Override
	public boolean isActionEnabled(int key) {
		switch (key) {
		case 100:
		case 101:
		case 108:
		case 111:
		case 116:
		case 117:
		case 118:
		case 126:
		case 131:
			return !isSelTool();
		case 104:
		case 105:
		case 106:
			return true;
		case 114:
		case 115:
			return host.settings.selection.isFixed();
		case 121:
		case 122:
			if (!isSelTool()) {
				List<PageContent> chapters = getSavedBookmarks();
				if (!hasCustomChapters() || (chapters != null && chapters.size() > 0))
					return true;
			}
			break;
		case 123:
		case 124:
			return host.isFormat("") || host.isFormat("EPUB");
		case 130:
			return !isSelTool() && isSupported();
		}
		return false;
	}

	/**
	 * While the selection is running, the key adjusts the value through action 114. Otherwise it
	 * is forwarded to the host as event 116. scrollDown pairs 115 with 117 the same way.
	 */
	public void scrollUp() {
		if (!isSelTool()) {
			TextViewer app = getHost();
			if (app.settings.selection.isRunning())
				performAction(114);
			else
				app.dispatchEvent(116, null);
		}
	}

	public void scrollDown() {
		if (!isSelTool()) {
			TextViewer app = getHost();
			if (app.settings.selection.isRunning())
				performAction(115);
			else
				app.dispatchEvent(117, null);
		}
	}
	
	/**
	 * Changes only the selection's secondary value, copies it into dragState, and clamps it to the
	 * range 1 to textSize. Example: with textSize 18, a value of 1 goes to 0 and is set back to 1.
	 * increaseFontSize applies the same clamp.
	 */
	public void decreaseFontSize() {
		if (host.settings.selection.isRunning()) {
			--host.settings.selection.animState.secondary;
			host.settings.selection.dragState.secondary = host.settings.selection.animState.secondary;
			if (host.settings.selection.animState.secondary > host.settings.paint.textStyle.textSize)
				host.settings.selection.dragState.secondary = host.settings.selection.animState.secondary = host.settings.paint.textStyle.textSize;
			if (host.settings.selection.animState.secondary < 1)
				host.settings.selection.dragState.secondary = host.settings.selection.animState.secondary = 1;
		}
	}

	public void increaseFontSize() {
		if (host.settings.selection.isRunning()) {
			++host.settings.selection.animState.secondary;
			host.settings.selection.dragState.secondary = host.settings.selection.animState.secondary;
			if (host.settings.selection.animState.secondary > host.settings.paint.textStyle.textSize)
				host.settings.selection.dragState.secondary = host.settings.selection.animState.secondary = host.settings.paint.textStyle.textSize;
			if (host.settings.selection.animState.secondary < 1)
				host.settings.selection.dragState.secondary = host.settings.selection.animState.secondary = 1;
		}
	}

	/**
	 * Records the current page as a bookmark, then writes the list out and drops the cache.
	 */
	public void refreshCurrent() {
		if (isOpen()) {
			addBookmark(getBookmark());
			flushBookmarks();
		}
	}

	public void switchToSelTool() {
		if (!isSelTool()) {
			TouchListener currentTool = toolManager.getCurrentTool();
			TouchListener newTool = toolManager.findTool("Text.SelTool");
			if (currentTool != newTool)
				 toolManager.setCurrentTool(newTool);
		}		
	}

	/**
	 * Holds the host's page lock around the change and acts only in auto-flip. A running mode that
	 * is not smooth scrolling is ended. Otherwise auto scroll is turned on and the timer started
	 * through stopLayout.
	 */
	public void toggleSelection() {
		if (!isSelTool()) {
			host.setPageLock(true);
			if (host.isAutoFlip()) {
				if (!host.settings.selection.isIdle() && !host.settings.selection.isSmoothScroll()) {
					startLayout();
					host.notifyListener(true, null);
				} else {
					host.setAutoScroll(true);
					stopLayout();
				}
			}
			host.setPageLock(false);
		}
	}

	@Override
	public boolean isReadyToDraw() {
		return bookModel.isAtEnd();
	}

	@Override
	public boolean isAtEnd() {
		return isOpen() && !layout.isEmpty() && getBookmark().chapterOffset == 0;
	}

	@Override
	public Chapter getSelection(int x, int y) {
		if (isOpen()) {
			ChapterIndex chapterIx = bookModel.getChapter().getIndex();
			if (chapterIx != null) {
				indexHolder[0] = 0;
				TextLine line = locateLine(x, y, indexHolder);
				if (line != null)
					return chapterIx.findAt(line.offsets[indexHolder[0]]); 
			}
		}
		return null;
	}

	@Override
	public boolean gotoChapterLink(Chapter chapter) {
		boolean visited = false;
		if (isOpen() && chapter != null && !chapter.hasNoTitle() && !chapter.isVirtual()) {
	        String chapterId = FileItem.stripFragment(chapter.title);
	        String pageId = (chapterId.length()+1 < chapter.title.length()) ? chapter.title.substring(chapterId.length()+1) : null;
	        chapterId.trim();
	        boolean offlineLink;
	        if (chapterId.length() > 0) {
	        	// the link names a file: resolve it and open another book if needed
	        	String chapterLink = bookModel.getChapter().resolveLink(chapter);
	            if (chapterLink == null) {
	                return false;
	            } else {
	                offlineLink = chapterLink.equalsIgnoreCase((String)getTitle());
	                if (!offlineLink && !host.openBookByMode(chapterLink, null, 106))
	                    return false;
	            }
	        } else {
	        	offlineLink = true;
	        }
	        if (pageId != null) {
	        	ChapterIndex chapterIx = bookModel.getChapter().getIndex();
	        	if (chapterIx != null) {
	        		Chapter page = chapterIx.findByName(pageId);
	        		if (page != null) {
	        			if (offlineLink)
	                        host.syncBookmark(false);
						seekToPosition(page.range.start);
	        			if (offlineLink)
	        				host.syncBookmark(true);
						host.notifyListener(false, null);
					}
				}
			}
	        visited = true;
		}
		return visited;
	}

	/**
	 * Rows are tested from the position computePosition gives, stepping y by the line height. In
	 * the hit row, x walks column by column from lineSpan.x, adding width plus extraSpacing, and
	 * the column goes into holder[0]. Example: widths of 10 with spacing 2 put x = 15 in column 1,
	 * which covers 12 to 24. A hit row with x past its end returns null.
	 */
	public final TextLine locateLine(int x, int y, int[] holder) {
		TextLine line = null;
		if (isOpen()) {
			layout.computePosition(lineSpan, layout.lines.size(), host.settings); 
			TextStyle2 style = host.settings.paint.textStyle;
			for (int i=0; i<layout.lines.size(); ++i) {
				if (lineSpan.x <= y && y <= lineSpan.y + style.textSize) {
	                int xx = lineSpan.x;
	                line = layout.lines.get(i);
					line.lineIndex = i;
					holder[0] = 0;
					while (holder[0] < line.length) {
						if (xx <= x && x <= line.widths[holder[0]] + xx + line.extraSpacing)
							return line; // found
						xx += (int)(line.widths[holder[0]] + line.extraSpacing);
						++holder[0];
					}
					return null;
				}
				lineSpan.y += style.getLineHeight();
			}
		}
		return line;
	}

	/**
	 * Same search as locateLine, but x past the end of the row snaps to its last column, and only
	 * an empty row gives null. lineIndex is not set here.
	 */
	public final TextLine locateLineEnd(int x, int y, int[] holder) {
		TextLine line = null;
		if (isOpen()) {
			layout.computePosition(lineSpan, layout.lines.size(), host.settings); 
			TextStyle2 style = host.settings.paint.textStyle;
			for (int i=0; i<layout.lines.size(); ++i) {
				if (lineSpan.x <= y && y <= lineSpan.y + style.textSize) {
	                int xx = lineSpan.x;
	                line = layout.lines.get(i);
					holder[0] = 0;
					while (holder[0] < line.length) {
						if (xx <= x && x <= line.widths[holder[0]] + xx + line.extraSpacing)
							return line; // found
						xx += (int)(line.widths[holder[0]] + line.extraSpacing);
						++holder[0];
					}
					holder[0] = line.length-1;
					return holder[0] < 0 ? null : line;
				}
				lineSpan.y += style.getLineHeight();
			}
		}
		return line;
	}

	@Override
	public Range getLineLayout(int x, int y) {
		if (isOpen()) {
			indexHolder[0] = 0;
			TextLine line = locateLine(x, y, indexHolder);
			if (line != null && line.length > 0) {
                int from = 0;
                int to = indexHolder[0];
                if (line.chars[to] < 0x100) {
                    for (from = to; from > 0; from--) {
                    	char ch = line.chars[from-1];
                    	if (ch >= 0x100 || CharCodec.isWordChar(ch))
                    		break;
                    }
                    for (; to < line.length-1; to++) {
                    	char ch = line.chars[to+1];
                    	if (ch >= 0x100 || CharCodec.isWordChar(ch))
                    		break;
                    }
                } else {
                    if (to > 0)
                    	from = to-1;
                    if (to+1 < line.length)
                    	to++;
                }
                // the character range around the touched character
                return new Range(line.offsets[from], line.offsets[to]+1);
			}
		}
		return null;
	}

	@Override
	public RangeNode getTextRange(int x, int y) {
		if (isOpen()) {
			SpanSet spans = getAnnotations();
			if (spans != null) {
	            indexHolder[0] = 0;
	            TextLine line = locateLine(x, y, indexHolder);
				if (line != null)
					return spans.findAt(line.offsets[indexHolder[0]]);
			}
		}
		return null;
	}

	@Override
	public SpanSet getAnnotations() {
		SpanSet annotations = null;
		if (isOpen()) {
			if (annotationStore == null && host.source != null)
				annotationStore = host.source.execSQLQuietly((String)getTitle());
			annotations = annotationStore;
		}
		return annotations;
	}

	@Override
	public void refresh() {
		if (annotationStore != null && host.source != null) {
			host.saveReadingState(true);
			host.source.saveRanges((String)getTitle(), annotationStore);
		}
	}

	@Override
	public boolean isPaging() {
		if (!isOpen())
			return false;
		PageContent cursor = getBookmark();
		List<PageContent> temp = getSavedBookmarks();		
		if (temp != null && cursor != null) {
			PageContent last = null;
			for (PageContent chapter : temp) {
				if (chapter.chapterOffset >= cursor.chapterOffset) {
					getHost().jumpToChapter(last == null ? chapter : last);
					return true;
				}
				last = chapter;
			}
		}
		return false;
	}

	@Override
	public boolean isReady() {
        if (!isOpen())
            return false;
        PageContent cursor = getBookmark();
        List<PageContent> temp = getSavedBookmarks();
        if (temp != null && cursor != null) {
			for (PageContent chapter : temp) {
                if (chapter.chapterOffset > cursor.chapterOffset) {
                    getHost().jumpToChapter(chapter);
                    return true;
                }
            }
        }
        return false;
	}

	@Override
	public List<PageContent> scanChapters(char from, char to) {
		return isOpen() && !bookModel.isAtEnd() ? bookModel.findParagraphs(from, to) : null;
	}

	@Override
	public boolean hasCustomChapters() {
		return isOpen() && getChapterCatalog().supportsCustomChapters();
	}

	@Override
	public Segment searchFrom(ReadPosition position, int offset, String text, OneShotFlag flag) {
		if (isOpen()) {
			bookModel.seekToPosition(position);
			if (!bookModel.isAtEnd() && offset >= 0)
				return bookModel.findText(offset, text, flag);
		}
		return Segment.EMPTY;
	}

	@Override
	public Segment search(ReadPosition position, String text, OneShotFlag flag) {
		return searchFrom(position, 0, text, flag);
	}

	@Override
	public void setZoom(float velocity) {
		ViewState state = host.settings;
		if (state.selection.isIdle())
			state.selection.stop();
		if (state.selection.isSmoothScroll()) {
			cancelFling();
			panTask = new FlingScroller(this, velocity);
			panTask.start();
		}
	}

	@Override
	public boolean hasPage(int dir) {
		boolean hasPage = true;
		if (!isOpen() || isLayoutIdle() || host.isReadyToDraw())
			return false;
		ViewState s = host.settings;
		if (isReadyToDraw() && s.selection.animState.mode != 5 && dir >= 0) {
			host.performAction(108);
		} else {
			boolean result = handleTap(dir, tempRange);
			switch (s.selection.animState.mode) {
			case 1:
				if (result && !s.paint.options.isSpaced) {
					host.notifyListener(true, tempRange);
					return hasPage;
				}
				break;
			case 4:
				host.notifyListener(true, tempRange);
				return hasPage;
			case 5:
				if (result && !s.paint.options.isSpaced) {
					host.notifyListener(true, tempRange);
					return hasPage;
				}
				break;
			}
			host.notifyListener(true, tempRange);
		}
		return hasPage;
	}

	@Override
	public boolean cancelFling() {
		boolean visited = true;
		if (panTask != null) {
			if (!panTask.isFinished())
				panTask.extend();
			panTask = null;
			host.syncSettings(false, true);
		} else {
			visited = false;
		}
		return visited;
	}

	/**
	 * Sets range to the whole content area first, since only some modes narrow it. Page mode pages
	 * forward, relayout rebuilds, line-scroll and backward modes move by lines, and smooth scroll
	 * moves by margin pixels.
	 */
	protected boolean handleTap(int margin, IntRect range) {
		boolean firstOrLastPage = false;
		if (bookModel.isReady() && !isLayoutIdle()) {
			if (range != null)
				range.copyFrom(host.settings.getContentRect(false));
			if (host.settings.selection.isPageMode())
				firstOrLastPage = gotoNextPage2();
			else if (host.settings.selection.isRelayoutMode())
				firstOrLastPage = resetLayout();
			else if (host.settings.selection.isLineScrollMode())
				firstOrLastPage = scrollForward(range);
			else if (host.settings.selection.isSmoothScroll())
				firstOrLastPage = scrollByLines(margin, range);
			else
				firstOrLastPage = scrollBackward(range);
		}
		return firstOrLastPage;
	}

	/**
	 * Clears history and lays out into the current layout with the true flag. Returns false at the
	 * end of the text.
	 */
	protected boolean resetLayout() {
		boolean firstOrLastPage;
		if (!bookModel.isAtEnd()) {
			historyStack.clear();
			firstOrLastPage = bookModel.layoutPage(this, layout, true, host.settings);
			host.syncSettings(false, true);				
		} else {
			firstOrLastPage = false;
		}
		return firstOrLastPage;
	}

	/**
	 * After scrollDown fills tempRange2, a positive y drops the top line. A positive x lays out
	 * more text only while at most one line beyond the visible count remains. Returns true unless
	 * the navigator was already at the end.
	 */
	public boolean scrollForward(IntRect range) {
		boolean firstOrLastPage = true;
		if (!bookModel.isAtEnd()) {
			historyStack.clear();
			layout.scrollDown(tempRange2, host.settings);
			if (tempRange2.y > 0)
				layout.removeFirstLine();
			if (tempRange2.x > 0 && layout.lines.size() <= layout.visibleLineCount+1)
				bookModel.layoutPage(this, layout, false, host.settings);
			if (range != null)
				range.copyFrom(host.settings.getContentRect(false));
			host.syncSettings(false, true);
		} else {
			firstOrLastPage = false;
		}
		return firstOrLastPage;
	}

	/**
	 * Like scrollForward, but refills only up to the visible count. The range becomes one line
	 * band: offset is rounded down to whole lines, so 75 with a line height of 30 puts the top 60
	 * below lineSpan.y. The bottom is clipped to the content, then the top is raised by
	 * dragState.secondary.
	 */
	protected boolean scrollBackward(IntRect range) {
		boolean firstOrLastPage;
		if (!bookModel.isAtEnd()) {
			historyStack.clear();
			layout.scrollDown(tempRange2, host.settings);
			if (tempRange2.y > 0)
				layout.removeFirstLine();
			firstOrLastPage = tempRange2.x > 0 && layout.lines.size() <= layout.visibleLineCount
					? bookModel.layoutPage(this, layout, false, host.settings) : true;
			if (range != null) {
				layout.computeTopPosition(lineSpan, host.settings);
				TextStyle2 style = host.settings.paint.textStyle;
				IntRect bounds = host.settings.getContentRect(false);
				range.top = lineSpan.y + host.settings.selection.offset / style.getLineHeight() * style.getLineHeight();
				range.bottom = style.getLineHeight() + range.top;
				if (range.bottom > bounds.bottom)
					range.bottom = bounds.bottom;
				range.top -= host.settings.selection.dragState.secondary;
			}
			host.syncSettings(false, true);
		} else {
			firstOrLastPage = false;
		}
		return firstOrLastPage;
	}

	protected boolean scrollByLines(int relOffset, IntRect range) {
		historyStack.clear();
		// we are at the start of the chapter, page can be scrolled back no more
		if (relOffset < 0 && layout.isAtStart() && layout.lines.size() <= layout.visibleLineCount && host.settings.selection.offset <= -relOffset) {
			host.settings.selection.offset = 0; 
			resetSelectionTask();
			return false;
		}
		// Forward scrolling stops when the text is at its end and every line already fits.
		if (relOffset >= 0 && (bookModel.isAtEnd() && layout.lines.size() <= layout.visibleLineCount)) {
			host.settings.selection.offset = 0;
			return false;
		}
		// tempRange2.x is the number of lines to bring in and tempRange2.y the number to drop.
		layout.scrollBy(relOffset, tempRange2, host.settings); // offset and line counts
		// Forward: drop y lines from the top, then call layoutPage up to x times until the layout
		// is overfull or layoutPage reports end.
		if (relOffset >= 0) {
        	int lineIx = 0;
			while (lineIx < tempRange2.y && layout.lines.size() > 0) {
				layout.removeFirstLine();
				++lineIx;
			}
			boolean eof = false;
			lineIx = 0;
			while (lineIx < tempRange2.x && !layout.isOverfull() && !eof) {
				eof = !bookModel.layoutPage(this, layout, false, host.settings);
				++lineIx;
			}
		} else {
			boolean sof;
			ReadPosition startPosition = bookModel.getPosition();
			ReadPosition startCursor = layout.getFirstCursor();
	        // The buffer is only valid for the top it was built against. Any other top throws it
	        // away.
	        if (startCursor == null || pageBuffer.position != startCursor.chapterOffset)
	        	pageBuffer.clear();
	        // enough lines ahead?
	        if (pageBuffer.lines.size() < tempRange2.x) {
	        	// Builds from the earliest buffered line, or the current top, into a scratch
	        	// layout. All of its lines are moved in front of the buffer, stamped with that
	        	// start offset.
	        	if (!pageBuffer.isEmpty())
	        		startCursor = pageBuffer.lines.get(0).position;
				bookModel.seekToPosition(startCursor);
				PageLayout2 newLayout = new PageLayout2();
				newLayout.copyConfig(layout);
				sof = bookModel.buildPage(this, newLayout, host.settings);
	        	if (startCursor != null)
	        		pageBuffer.storeFrom(newLayout, startCursor.chapterOffset);
			} else
				sof = true;
	        // try to restore lines from the buffer
			if (pageBuffer.lines.size() < tempRange2.x)
				tempRange2.x = pageBuffer.lines.size();
			// When buildPage failed, no restorable lines means stop: the offset resets and the
			// navigator returns to where it was. Fewer lines than requested caps the drop count,
			// so no more lines leave the bottom than arrive at the top. Example: x = 2 and y = 3
			// gives y = 2.
			if (!sof) {
				if (tempRange2.x == 0) {
					host.settings.selection.offset = 0;
					bookModel.seekToPosition(startPosition);
					resetSelectionTask();
					return false; // no more lines
				}
				if (tempRange2.x < tempRange2.y)
					tempRange2.y = tempRange2.x; 
			}
			// Drops lines from the bottom, remembering the last dropped cursor, then seeks there
			// so forward layout resumes at the first line no longer shown. If nothing is dropped,
			// the navigator goes back to its original position.
			int lineIx = 0;
			while (lineIx < tempRange2.y && layout.lines.size() > 0) {
				startPosition = layout.getLastCursor();
				layout.removeLastLine();
				++lineIx;
			}
			pageBuffer.restoreLines(layout, tempRange2.x);
			bookModel.seekToPosition(startPosition);
		}
		if (range != null)
			range.copyFrom(host.settings.getContentRect(false));
		return true;
	}

	/**
	 * Acts only for a "KOC" summary with non-blank extracted text. The text is wrapped into lines,
	 * their count goes into softWrapLimit, and they are merged above the page. Exceptions are
	 * swallowed, so a failure part way leaves whatever was already set, such as softWrapLimit.
	 */
	private void resetSelectionTask() {
		try {
			IntRect bounds = host.settings.getContentRect(false);
			String text = bookModel.extractTitle(this);
			String bookmark = (String)getSummary();
			if (!StringUtils.isBlank(text) && !StringUtils.isBlank(bookmark) && bookmark.equalsIgnoreCase("KOC")) {
				int margin = host.settings.paint.textStyle.getSpacedSize();
				ArrayList<String> lines = bookModel.wrapText(text, bounds, margin, host.settings, this);
				layout.softWrapLimit = lines.size();
				if (!layout.lines.isEmpty())
					applyLines(lines);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * The caller ensures the layout has lines, since the first is read before any check. peer
	 * wrapped lines are filled through feedChars and tagged with their index. peer is the first
	 * line's breakIndex when it hasMore (0 for -1), else softWrapLimit. When all wrapped lines are
	 * added and cursor mode is not 1, a pooled spacer line follows. Example: limit 3 and no
	 * hasMore gives three wrapped lines, a spacer, then the old lines.
	 */
	private void applyLines(ArrayList<String> lines) {
		List<TextLine> newLines = new ArrayList<TextLine>();
		TextLine firstLine = layout.lines.get(0);
		if (layout.softWrapLimit != -1 && !layout.lines.isEmpty()) {
			int peer = firstLine.hasMore ? (firstLine.breakIndex==-1 ? 0 : firstLine.breakIndex) : layout.softWrapLimit;
			for (int i=0; i<peer; ++i) {
				TextLine line = new TextLine();
				line.hasMore = true;
				bookModel.feedChars(this, layout.contentWidth, line, host.settings, lines.get(i));
				line.breakIndex = i; 
				newLines.add(i, line);
			}
			if (peer == layout.softWrapLimit && host.settings.cursor.mode != 1) {
				TextLine line = TextLinePool.obtain();
				line.hasMore = true;
				newLines.add(layout.softWrapLimit, line);
				newLines.addAll(peer+1, layout.lines);
			} else {
				newLines.addAll(peer, layout.lines);				
			}
			layout.lines.clear();
			layout.lines.addAll(newLines);
		}
	}

	@Override
	public CompositeFile getChapterCatalog() {
		return bookModel.getChapter();
	}

	public Range getSelectedRange() {
		return selectedRange;
	}

	@Override
	public void setLayout(Range value) {
		if (isOpen()) {
			selectedRange = value;
		}
	}

	/**
	 * Builds the rectangle from the start character's left and top to the end character's right
	 * and bottom. A negative end column is treated as 0.
	 */
	public final IntRect getRangeSelection(Range range) {
		int[] positions = computeRangeIndices(range);
        if (positions == null)
            return null;
        IntRect p1 = layout.getLineBounds(positions[0], positions[1], host.settings);
        positions[0] = p1.left;
        positions[1] = p1.top;
        IntRect p2 = layout.getLineBounds(positions[2], positions[3] > 0 ? positions[3] : 0, host.settings);
        return new IntRect(positions[0], positions[1], p2.right, p2.bottom);
	}

	/**
	 * Clamps the range to the page span from the first cursor to one past the last line end.
	 * Example: page 1000 to 1499 with range 900 to 1200 gives 1000 to 1200. The start is the first
	 * character at or after from. The end is the character before the first at or after to, or the
	 * last character of the last line when none is found. Results are {startLine, startColumn,
	 * endLine, endColumn}, with both columns inclusive.
	 */
	private final int[] computeRangeIndices(Range range) {
		int[] indeces = null;
		if (isOpen() && range != null) {
			ReadPosition first = layout.getFirstCursor();
			ReadPosition last = layout.getLastLineEnd();
			if (first != null && last != null) {
				long from = first.chapterOffset > range.start ? first.chapterOffset : range.start;
				from = from > last.chapterOffset ? last.chapterOffset : from;
				long to = last.chapterOffset+1 < range.end ? last.chapterOffset+1 : range.end;
				to = to < first.chapterOffset ? first.chapterOffset : to;
				boolean endFound = false;
				int line1 = 0;
				int column1 = 0;
				int line2 = 0;
				int column2 = 0;
				for (TextLine line : layout.lines) {
					for (column1 = 0; column1<line.length; ++column1) {
						if (line.offsets[column1] >= from) {
							endFound = true;
							break;
						}
					}
					if (endFound)
						break;
					++line1;
				}
				endFound = false;
				line2 = 0;
				for (TextLine line : layout.lines) {
					for (column2 = 0; column2<line.length; ++column2) {
						if (line.offsets[column2] >= to) {
							endFound = true;
							if (column2 > 0)
								--column2;
							break;
						}
					}
					if (endFound)
						break;
					++line2;
				}

				if (!endFound) {
					line2 = layout.lines.size()-1;
					column2 = layout.getLine(line2).length;
					if (column2 > 0)
						--column2;
				}
				indeces = new int[] { line1, column1, line2, column2 };
				if (indeces[1] == 0) {
					// trim spaces from the beginning of selection
					for (int i=indeces[0]; i<layout.lines.size(); ++i) {
						TextLine line = layout.getLine(i);
						for (int j=0; j<line.length; ++j)
							if (!CharCodec.isSpaceLike(line.chars[j]) && !CharCodec.isWordChar(line.chars[j])) {
								indeces[0] = i;
								indeces[1] = j;
								i = layout.lines.size()+1;
								break;
							}
					}
				}
				// An end at column 0 moves back to the last character of the previous non-empty
				// line, so a selection ending at a line break does not take the next line.
				if (indeces[3] == 0 && endFound) {
					for (int i=indeces[2]-1; i>=0; --i) {
						TextLine line = layout.getLine(i);
						if (!line.isEmpty()) {
							indeces[2] = i;
							indeces[3] = line.length-1;
							break;
						}
					}
				}
			}
		}
		return indeces;
	}

	/**
	 * Joins the characters from the start column through the inclusive end column, line by line,
	 * with no separator between lines.
	 */
	public final String getSelectedText() {
		int[] indeces = computeRangeIndices(selectedRange);
		if (indeces == null)
			return null;
		StringBuilder buffer = new StringBuilder();
		for (int i=indeces[0]; i<=indeces[2]; ++i) {
			TextLine line = layout.lines.get(i);
			int p1 = i==indeces[0] ? indeces[1] : 0;
			int p2 = i==indeces[2] ? indeces[3]+1 : line.length;
			if (p2 >= p1)
				buffer.append(line.chars, p1, p2-p1);
		}
		return buffer.toString();
	}

	public final boolean isSelTool() {
		GestureDispatcher dispatcher = getEventDispatcher();
		if (dispatcher != null) {
			TouchListener tool = dispatcher.getCurrentTool();
			return (tool != null && "Text.SelTool".equalsIgnoreCase((String)tool.getName()));
		}			
		return false;
	}

	// rough estimate based on text length
	public final long estimatePages() {
		if (!isOpen())
			return -1;
		// Example: width 600 with text size 20 gives 30 characters per line. With 25 lines that is
		// 750 per page, so a length of 150000 gives 150000 / 750 / 2 = 100. All of it is integer
		// division.
		long charsPerPage = (long)(layout.contentWidth/host.settings.paint.textStyle.textSize) * layout.visibleLineCount;
		long textLength = getChapterCatalog().getTotalLength(); 
		return textLength/charsPerPage/2;
	}

	/**
	 * Works only on a controller not yet open and a paged reader. The navigator reads through a
	 * ByteTextCursor from the given offset, or 0. Success means the reader is empty or the first
	 * page got lines.
	 */
	public boolean openFromStream(CompositeFile reader, ReadPosition position) {
		boolean visited = false;
		if (!isOpen() && reader != null && reader.isPaged()) {
			ByteTextCursor cursor = new ByteTextCursor();
			if (cursor.open(reader) && bookModel.setReader(cursor, position == null ? 0 : position.chapterOffset)) {
				layout.resetFromView(host.settings);
				gotoNextPage2();
				visited = reader.getLength2() < 1 || !layout.isEmpty();
			}
		}
		return visited;
	}

	/**
	 * For a path with a separator, the reader is picked by the extension of the primary part. The
	 * controller comes from host.createEngine(1) and is cast to this class. Every failure ends in
	 * null, with isValid called on the reader after a refused or failed open.
	 */
	public static LayoutReader createReader(TextViewer host, String uri, ReadPosition offset) {
		String path;
		if (PathPair.hasSeparator(uri)) {
			PathPair pair = PathPair.parse(uri);
			if (pair == null)
				return null;
			path = pair.primaryPath;
		} else {
			path = uri;
		}
		CompositeFile reader = FileFormats.createReader(FileItem.getExtension(path));
		if (reader != null) {
			if (reader.accepts(uri)) {
				ReaderController2 controller = (ReaderController2)host.createEngine(1);
				if (controller.openFromStream(reader, offset)) {
					host.settings.resetSelection();
					return controller;
				}
			}
			if (reader != null)
				reader.isValid();
		}
		return null;
	}

	/**
	 * Like openFromStream, but with the extension given, no open or paged checks, and success only
	 * when the first page has lines.
	 */
	public boolean openFromFile(String file, ReadPosition position, String ext) {
		CompositeFile reader = FileFormats.createReader(ext);
	    if (reader != null) {
	        if (reader.accepts(file)) {
	        	ByteTextCursor cursor = new ByteTextCursor();
	        	if (cursor.open(reader) && bookModel.setReader(cursor, position == null ? 0 : position.chapterOffset)) {
    				layout.resetFromView(host.settings);
	        		gotoNextPage2();
	        		host.settings.resetSelection();
	        		return !layout.isEmpty();
	        	}
	        } else {
	            reader.isValid();
	        }
	    }
		return false;
	}


	@Override
	public void setListener2(ViewerEvent event) {
		if (isOpen()) {
			ReadPosition pos = layout.getFirstCursor();
			layout.resetFromView(host.settings);
			historyStack.clear();
			if (pos != null) {
				bookModel.seekToPosition(pos);
				layout.recycleLines();
				gotoNextPage2();
				if (host.settings.selection.hasScrollOffset() || host.settings.selection.isSmoothScroll())
					host.settings.selection.offset = 0;
			}
			getHost().notifyListener(false, null);
		}
	}

	@Override
	public void onPageFlip(ViewerEvent event) {
		// Page flips and scrolls both rebuild the page from its current start.
		setListener2(null);		
	}

	@Override
	public void onScroll(ViewerEvent event) {
		setListener2(null);
	}

	@Override
	public void onResume(ViewerEvent event) {
		if (host.settings.cursor.showFooter) {
			title = null;
	        IntRect bounds = host.settings.getContentRect(true);
	        bounds.top = bounds.bottom - host.settings.margins.bottom - host.settings.spacing.computeHeight(); 
			host.notifyListener(false, bounds);
		}
	}

	// The engine interface names for the jobs above.

	@Override
	public boolean hasPrevPage() {
		// at the first page: going back leaves this file
		return isOpen() && layout.isAtStart();
	}

	@Override
	public boolean hasNextPage() {
		// at the last page: going on leaves this file
		return isOpen() && bookModel.isAtEnd();
	}

	/**
	 * Both chapter skips step one page through the page history methods.
	 */
	@Override
	public boolean skipToPrevChapter() {
		return gotoPrevPage2();
	}

	@Override
	public boolean skipToNextChapter() {
		return gotoNextPage2();
	}

	@Override
	public boolean isBusy() {
		return !isLayoutIdle();
	}

	@Override
	public boolean isLayoutRunning() {
		return !isLayoutIdle();
	}

	/**
	 * The path is passed as the search text from the start of the given position.
	 */
	@Override
	public Segment openFile(ReadPosition pos, String path, OneShotFlag flag) {
		return search(pos, path, flag);
	}

	@Override
	public Segment openChapter(ReadPosition pos, int index, String anchor, OneShotFlag flag) {
		return searchFrom(pos, index, anchor, flag);
	}

	@Override
	public List<PageContent> getBookmarksBetween(char c1, char c2) {
		return scanChapters(c1, c2);
	}

	/**
	 * Follows the chapter link, so a true result also means the view has moved.
	 */
	@Override
	public boolean containsChapter(Chapter chapter) {
		return gotoChapterLink(chapter);
	}

	@Override
	public SpanSet getPageStyle() {
		return getAnnotations();
	}
}
