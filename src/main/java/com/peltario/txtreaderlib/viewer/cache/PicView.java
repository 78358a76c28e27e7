/*
 * Shows picture content as a paged reader. A BookTheme decoder holds the open source, its position
 * and its chapter list; an ImageRenderer loads and draws the current picture; a PageLayout keeps
 * its size, zoom and offset. The static create parses a path, picks a decoder type, opens it, gets
 * an engine from the viewer and attaches the decoder, which loads the first image through
 * prepareLayout. Page and chapter moves either build a joined path from the open name and an entry
 * and ask the host viewer to reopen it, or open an entry in place through gotoLink. Zoom and
 * scroll calls change the layout and then notify and sync the viewer. Auto page turning is tracked
 * by the started flag and a PageTurnTimer, which are always started and stopped together.
 */
package com.peltario.txtreaderlib.viewer.cache;

import com.peltario.txtreaderlib.file.Entry;
import com.peltario.txtreaderlib.file.FileFormats;
import com.peltario.txtreaderlib.file.FileItem;
import com.peltario.txtreaderlib.file.FileUtils;
import com.peltario.txtreaderlib.file.PathPair;
import com.peltario.txtreaderlib.reader.parser.zip.BookTheme;
import com.peltario.txtreaderlib.reader.parser.zip.DirImageDecoder;
import com.peltario.txtreaderlib.viewer.Renderable;
import com.peltario.txtreaderlib.viewer.TextViewer;
import com.peltario.txtreaderlib.viewer.event.PayloadEvent;
import com.peltario.txtreaderlib.viewer.event.ReaderListenerAdapter;
import com.peltario.txtreaderlib.viewer.event.ViewerEvent;
import com.peltario.txtreaderlib.viewer.geom.FloatPoint;
import com.peltario.txtreaderlib.viewer.geom.IntPoint;
import com.peltario.txtreaderlib.viewer.geom.IntRect;
import com.peltario.txtreaderlib.viewer.geom.PageLayout;
import com.peltario.txtreaderlib.viewer.gesture.GestureDispatcher;
import com.peltario.txtreaderlib.viewer.gesture.PicPanTool;
import com.peltario.txtreaderlib.viewer.gesture.TouchListener;
import com.peltario.txtreaderlib.viewer.layout.PageRenderer;
import com.peltario.txtreaderlib.viewer.model.PageContent;
import com.peltario.txtreaderlib.viewer.model.ReadPosition;
import com.peltario.txtreaderlib.viewer.render.ImageRenderer;
import com.peltario.txtreaderlib.viewer.render.Renderer;
import com.peltario.txtreaderlib.viewer.timer.PageTurnTimer;

import java.util.List;

/**
 * Registers itself as a listener on the host viewer in the constructor and removes itself in
 * close. Query methods return a neutral value (empty string, null, -1, 0 or false) when no decoder
 * is open.
 */
public class PicView extends ReaderListenerAdapter implements PagedReader {

    /**
     * The renderer argument must be an ImageRenderer, or the cast throws ClassCastException; the
     * gesture dispatcher's tools are replaced with a pan tool before any input arrives.
     */
    public PicView(TextViewer host, Renderer renderer) {
        viewer = host;
        this.renderer = (ImageRenderer) renderer;
        this.gestures.replaceWithTool(new PicPanTool());
        viewer.addListener(this);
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
        // Percent and zoom share one value here: this returns the layout's current scale, and
        // seekToPercent sets that scale.
        return getFontScale();
    }

	@Override
	public boolean seekToPercent(float percent) {
		this.setFontScale(percent);
        // Reports whether the layout has a size, which is also the only case in which setFontScale
        // changes anything.
        return layout.hasSize();
	}
	
	@Override
	public long getCurPos() {
        return isOpen() ? bookTheme.getPosition() : 0;
	}

	@Override
	public boolean seekToPosition(long pos) {
        boolean ret = false;
		// Rejects negative positions, the position already shown (no reopen is needed) and
		// unsupported decoders.
		if (pos < 0 || getCurPos() == pos || !isSupported())
			return ret;
		
		List<Entry> chapterList = bookTheme.getChapters();
		// The position is a chapter index, so a list of 5 chapters accepts 0 to 4.
		if (chapterList == null || pos >= chapterList.size())
			return ret;
		
        Entry chapterInfo = chapterList.get((int)pos);
        // The viewer reopens by the joined name of source and entry instead of the decoder moving
        // in place.
        String path = PathPair.join(
                (String)this.getName(), chapterInfo.path);

        ret = viewer.openBookByName(path);
		return ret;
	}

    @Override
    public CharSequence getTitle() {
        return isOpen() ? bookTheme.getTitle() : "";
    }

    @Override
    public CharSequence getName() {
        return isOpen() ? bookTheme.getName() : "";
    }

    @Override
    public boolean isOpen() {
        return bookTheme != null ? bookTheme.isOpen() : false;
    }

    @Override
    public String getLinkTarget(String name) {
        String uri = null;

        // Validate URI parameter
        if (!isOpen() || null == name || !isSupported()) {
            return uri;
        }

        // Only links into the currently open source resolve to an entry
        PathPair pathPair = PathPair.parse(name);
        // Resolves only when the link's primary part equals the open name, ignoring case, and
        // returns the secondary part; a link without a primary part gives null.
        if (pathPair.hasPrimaryPath()) {
            if (pathPair.primaryPath.equalsIgnoreCase((String) this.getName())) {
                uri = pathPair.secondaryPath;
            }
        }

        return uri;
    }

	@Override
	public boolean close() {
        // The result is whether anything was open, so closing a closed view does nothing and
        // returns false.
        boolean ret = isOpen();
        if (ret) {
            // First stop the auto page turning
            if (!isStopped()) {
                stopLayout();
            }

            bookTheme.close();
            this.gestures.clearTools();
            // Resets the theme index to its default of 2, the same value attachTheme and gotoLink
            // set.
            themeIndex = 2;

            layout.clear();
            // Removing the listener pairs with addListener in the constructor, so a closed view no
            // longer receives drag and scroll events.
            if (this.viewer != null) {
                this.viewer.removeListener(this);
            }
            notifyRenderer();
            // The renderer is cleared after notifyRenderer has released its image.
            renderer = null;
        }
        return ret;
	}

    @Override
    public CharSequence getSummary() {
        return isOpen() ? bookTheme.getSummary() : "";
    }

    @Override
    public int getFormatType() {
        // Format type 3 is also the engine kind create requests from the viewer, and it is passed
        // to FileFormats to find neighbouring entries.
        return 3;
    }

	@Override
	public boolean gotoPrevPage() {
        boolean ret = false;

        if (isOpen()) {
            String uri = (String) this.getName();
            // In directory mode the neighbour search starts from the decoder's directory path
            // instead of the source name; the cast needs the decoder to be a DirImageDecoder.
            if (isNightMode()) {
                uri = ((DirImageDecoder) bookTheme).getDirectoryPath();
            }
            uri = FileFormats.findPreviousEntry(getFormatType(), uri);
            if (null != uri) {
                // Flag 105 matches the previous-page action code; nothing is opened when no
                // previous entry is found.
                ret = viewer.openBookWithFlag(uri, 105);
            }
        }
        return ret;
	}

	@Override
	public boolean gotoNextPage() {
        boolean ret = false;

        if (isOpen()) {
            String uri = (String) this.getName();
            if (isNightMode()) {
                uri = ((DirImageDecoder) bookTheme).getDirectoryPath();
            }
            uri = FileFormats.findNextEntry(getFormatType(), uri);
            if (null != uri) {
                // Flag 106 matches the next-page action code.
                ret = viewer.openBookWithFlag(uri, 106);
            }
        }
        return ret;
	}

    @Override
	public boolean hasPrevPage() {
        return isSupported() ? bookTheme.hasPrevPage() : false;
	}

	@Override
	public boolean hasNextPage() {
        return isSupported() ? bookTheme.hasNextPage() : false;
	}

    @Override
    public List<Entry> getTableOfContents() {
        return isOpen() ? bookTheme.getTableOfContents() : null;
    }

	// 当前页是否正在加载
	@Override
	public boolean isBusy() {
		return false;
	}

	@Override
	public List<Entry> getChapters() {
        return !isOpen() ? null : bookTheme.getChapters();
	}

	@Override
	public Entry getCurrentChapter() {
        return !isOpen() ? null : bookTheme.getCurrentChapter();
	}

	@Override
	public int getChapterIndex() {
		return !isOpen() ? -1 : bookTheme.getChapterIndex();
	}
	
	@Override
	public boolean hasPrevChapter() {
        boolean ret = false;

        // Asks the decoder for the previous chapter and reopens the viewer on the joined path. The
        // result is true only when that reopen succeeds; it is false when closed, unsupported or
        // when no chapter is returned.
        if (isOpen() && isSupported()) {
            Entry chapterInfo = this.bookTheme.previousChapter();
            if (null != chapterInfo) {
                String path = PathPair.join(
                        (String)this.getName(), chapterInfo.path);
                ret = this.viewer.openBookByName(path);
            }
        }

        return ret;
	}
	
	@Override
	public boolean hasNextChapter() {
        boolean ret = false;

        // Same as hasPrevChapter, using the decoder's next chapter.
        if (isOpen() && isSupported()) {
            Entry chapterInfo = this.bookTheme.nextChapter();
            if (null != chapterInfo) {
                String path = PathPair.join(
                        (String)this.getName(), chapterInfo.path);
                ret = this.viewer.openBookByName(path);
            }
        }

        return ret;
	}

	@Override
	public boolean gotoLink(String path, ReadPosition pdi) {
        boolean ret = false;
        // The path is an entry inside the open source. The decoder opens it in place,
        // prepareLayout loads its image, and resolvePath(null) then informs the viewer; the
        // ReadPosition argument is not read.
        if(!isOpen() || null == path || !isSupported()) {
            return ret;
        }

        if (bookTheme.openEntry(path) && this.prepareLayout()) {
            themeIndex = 2;
            viewer.resolvePath(null);
            ret = true;
        }
		return ret;
	}

	// 当前功能是否被支持
	@Override
	public boolean isSupported() {
        return isOpen() ? bookTheme.isSupported() : false;
	}

	@Override
	public boolean isWebsite() {
		return false;
	}

    @Override
    public PageContent getBookmark() {
        if (isOpen()) {
            PageContent bmi = new PageContent();
            // The offset is the decoder position, and the percent is offset over count; for
            // example, position 3 of 12 gives 0.25. With a count of 0 the percent keeps its
            // default.
            bmi.chapterOffset = bookTheme.getPosition();
            if (bookTheme.getCount() > 0) {
                bmi.percent = (float) bmi.chapterOffset / bookTheme.getCount();
            }
            if (bookTheme.isSupported()) {
                List<Entry> chapterList = bookTheme.getChapters();
                // The label is the chapter's name when the offset indexes the chapter list,
                // otherwise "Image" plus the one-based offset; for example, offset 3 gives Image4.
                if (null == chapterList || bmi.chapterOffset >= chapterList.size()) {
                    bmi.appendSequence("Image" + Long.toString(bmi.chapterOffset + 1));
                } else {
                    Entry chapterInfo = chapterList.get((int) bmi.chapterOffset);
                    bmi.appendSequence(chapterInfo.name);
                }
                return bmi;
            }
        }
        // Also reached for an open but unsupported decoder, even though the offset and percent
        // were already filled.
        return null;
    }

    @Override
    public boolean addBookmark(PageContent bmi) {
        boolean ret = false;
        if (isOpen()) {
            // Appends to the cached list that getBookmarks returns, so the list is changed in
            // place; false when closed or when no list could be loaded.
            List<PageContent> bmiList = getBookmarks();
            if (bmiList != null) {
                bmiList.add(bmi);
                ret = true;
            }
        }
        return ret;
    }

    @Override
    public List<PageContent> getSavedBookmarks() {
        // Saving, setting, clearing and flushing bookmarks are no-ops for pictures.
        return null;
    }

    @Override
    public void setBookmarks(List<PageContent> bookmarks) {
    }

    @Override
    public void clearBookmarks() {
    }

    @Override
    public void flushBookmarks() {
    }

    /**
     * Loads the bookmarks of the open book on first use and returns the cached list.
     */
    @Override
    public List<PageContent> getBookmarks() {
        List<PageContent> ret = null;

        if (isOpen()) {
            if (null == pageContents) {
                // Fetched from the viewer's source by the current title; a null result leaves the
                // field null, so the next call tries again.
                pageContents = viewer.source.listEntries((String) this.getTitle(), false);
            }
            ret = pageContents;
        }
        return ret;
    }

	@Override
	public boolean skipToPrevChapter() {
        if (this.isOpen() && this.isSupported()) {
            Entry chapterInfo = this.bookTheme.previousChapter();
            if (null != chapterInfo) {
                // Opens the chapter in place through gotoLink and returns its result. When closed,
                // unsupported or when no chapter is returned, it still returns true.
                return this.gotoLink(chapterInfo.path, null);
            }
        }

		return true;
	}
	
	@Override
	public boolean skipToNextChapter() {
        if (this.isOpen() && this.isSupported()) {
            Entry chapterInfo = this.bookTheme.nextChapter();
            if (null != chapterInfo) {
                return this.gotoLink(chapterInfo.path, null);
            }
        }
		return true;
	}

    @Override
    public void drawPage(Renderable canvas, IntRect canvasRect, IntRect vpRect) {
        Renderer gc2 = null;

        // The active gesture tool may supply its own renderer
        TouchListener active = this.gestures.getCurrentTool();
        if (null != active) {
            gc2 = active.getRenderer();
        }
        if (null != gc2) {
            // A tool's renderer draws instead of the viewport, and in that case the timer flag is
            // left untouched.
            gc2.draw2(canvas, this, canvasRect, vpRect);
        } else {
            Renderer r = this.getViewport();
            if (null != r) {
                r.draw2(canvas, this, canvasRect, vpRect);
            }
            if (null != pageTurnTimer) {
                // The running flag is cleared while holding the timer's own monitor, and only
                // after a viewport draw.
                synchronized (pageTurnTimer) {
                    pageTurnTimer.running = false;
                }
            }
        }
    }

	@Override
	public byte getCharType(char ch) {
        return 0;
	}

    @Override
    public Renderer getViewport() {
        return this.renderer;
    }

    @Override
    public TextViewer getHost() {
        return this.viewer;
    }

    @Override
    public GestureDispatcher getEventDispatcher() {
        return this.gestures;
    }

    @Override
    public boolean hasPendingChange(int action) {
        return false;
    }

    @Override
    public boolean isLocked(int action) {
        return false;
    }

    @Override
    public void onAction(int action) {}

    @Override
    public int[] getPageOffsets() {
        // Page offsets and line breaks come from the viewer's scroll settings, not from this
        // view's layout.
        return viewer.settings.scroll.getTopItems();
    }

    @Override
    public int[] getLineBreaks() {
        return viewer.settings.scroll.getBottomItems();
    }

    @Override
    public void clearLayoutCache() {
        viewer.settings.scroll.reset();
    }

	@Override
	public PageRenderer getRenderer() {
		return viewer.settings.scale;
	}
	
	@Override
	public void ensureLayout() {
		// Stops auto page turning if it is running; otherwise it does nothing.
		if (!this.isStopped()) {
			stopLayout();
		}
	}
	
	@Override
	public boolean isLayoutRunning() {
		return !isStopped();
	}

	@Override
	public boolean isStopped() {
		return !this.started;
	}

	@Override
	public void stopLayout() {
		// The timer is stopped first, then selection is stopped, and started is cleared before
		// dispatchScroll, so listeners already see isStopped as true.
		this.updatePageTurnTimer(false);
		this.viewer.settings.selection.stop();
		this.started = false;
        this.viewer.dispatchScroll(null);
	}

	@Override
	public void startLayout() {
		// The timer is replaced before started is set, and dispatchScroll comes last, so listeners
		// see the running state.
		this.updatePageTurnTimer(true);
		this.started = true;
		this.viewer.dispatchScroll(null);
	}

    /**
     * Copies the display's page rectangle into a reused rect; the mode is not used.
     */
    public IntRect getPageRect(int mode) {
        this.scratchRect.copyFrom(viewer.settings.margins.rect);
        return this.scratchRect;
    }

    @Override
    public void onDrag(ViewerEvent event) {
        if (this.isOpen()) {
            // Re-applies the page rectangle to the layout, then syncs settings and notifies
            // listeners in that order.
            this.layout.applyLayout(this.getPageRect(this.layout.mode));
            this.viewer.syncSettings(false, true);
            this.viewer.notifyListener(true, null);
        }
    }

    @Override
    public void onScroll(ViewerEvent event) {
        if (!this.isOpen()) {
            return;
        }

        // Lays the page out again against the margins rectangle, keeping the current view size,
        // mode and alignment.
        this.layout.layoutWithMode(this.viewer.settings.margins.rect, this.layout.viewWidth, this.layout.viewHeight, this.layout.mode, this.layout.align);
        this.viewer.syncSettings(false, true);
    }

    /**
     * Perform image-specific operation.
     */
    @Override
    public boolean performAction(int action) {
        float factor = 0.1f;
        switch (action) {
            case 105:
                // In directory mode, at the first picture (hasPrevPage false), action 105 turns
                // back through the viewer (117) instead of opening the previous file.
                if (isNightMode() && !hasPrevPage()) {
                    skipToNextChapter2();
                } else {
                    gotoPrevPage();
                }
                break;
            case 106:
                // In directory mode, at the last picture (hasNextPage false), action 106 turns
                // forward through the viewer (116) instead of opening the next file.
                if (isNightMode() && !hasNextPage()) {
                    skipToPrevChapter2();
                } else {
                    gotoNextPage();
                }
                break;
            case 108:
                this.toggleAutoPlay();
                break;
            case 116:
            case 121:
                skipToPrevChapter2();
                break;
            case 117:
            case 122:
                skipToNextChapter2();
                break;
            case 170:
            case 171:
                if (layout.hasSize()) {
                    // The step is added to the current scale and clamped to at least 0.1. For
                    // example, 0.15 with action 171 gives 0.05, which becomes 0.1; 1.0 with action
                    // 170 gives 1.1.
                    factor = (action == 170 ? 0.1f : -0.1f) + this.layout.computeScale();
                    this.applyFontScale((factor < 0.1f) ? 0.1f : factor);
                }
                break;
            case 175:
                this.openDirectory();
                break;
            default:
                // An unknown action returns false so the caller can handle it elsewhere.
                return false;
        }
        return true;
    }

    @Override
public boolean isActionEnabled(int action) {
        boolean enabled = true;
        switch (action) {
            case 105:
            case 106:
            case 108:
            case 116:
            case 117:
            case 170:
            case 171:
                break;
            case 129:
            case 175:
                // A "DIR" summary, compared ignoring case, marks a directory-backed source, the
                // same check openDirectory makes.
                enabled = "DIR".equalsIgnoreCase((String) this.getSummary());
                break;
            case 130:
                enabled = isSupported();
                break;
            default:
                enabled = false;
                break;
        }
        return enabled;
    }

    /**
     * Re-applies the current scroll state to the page layout.
     */
    public void refreshPageLayout() {
        if (this.layout.hasSize()) {
            // Refits using the layout's scroll state as the mode; a layout without a size is left
            // alone.
            this.applyLayoutMode(this.layout.getScrollState());
        }
    }

    public void skipToNextChapter2() {
        if (isOpen()) {
            // Dispatches event 117 to the viewer, syncs settings without the second flag set, then
            // resumes the viewer.
            viewer.dispatchEvent(117, null);
            viewer.syncSettings(false, false);
            viewer.dispatchResume(null);
        }
    }

    public void skipToPrevChapter2() {
        if (isOpen()) {
            // Same sequence as skipToNextChapter2, with event 116.
            viewer.dispatchEvent(116, null);
            viewer.syncSettings(false, false);
            viewer.dispatchResume(null);
        }
    }

    /**
     * Change the scale of the displayed image.
     * @param factor The new scale to use.
     */
    public void applyFontScale(float factor) {
        if (!this.layout.hasSize()) {
            return;
        }

        // The factor is taken as the target scale, as performAction passes the current scale plus
        // a step.
        this.layout.zoomBy(factor);
        this.viewer.notifyListener(false, null);
        this.viewer.syncSettings(false, true);
    }

    public void openDirectory() {
        if ("DIR".equalsIgnoreCase((String) this.getSummary())) {
            String path = PathPair.toFilePath((String) this.getTitle());
            // Opens the file browser only when the title converts to a path that FileUtils reports
            // as a file.
            if (null != path && FileUtils.isFile(path)) {
                this.getHost().settings.shell.fileBrowser.open(path);
            }
        }
    }

    public void toggleAutoPlay() {
        // The page lock is held for the whole toggle and released at the end of both branches;
        // without an engine nothing else happens.
        this.viewer.setPageLock(true);

        if (this.viewer.hasEngine()) {
            if (!this.started) {
                // Auto scroll is enabled before startLayout creates the timer.
                this.viewer.setAutoScroll(true);
                this.startLayout();
            } else {
                this.stopLayout();
                // Stopping also notifies listeners with true, which starting does not.
                this.viewer.notifyListener(true, null);
            }
        }
        this.viewer.setPageLock(false);
    }

    @Override
    public void setFontScale(float factor) {
        if (!this.layout.hasSize()) {
            return;
        }

        this.layout.zoomBy(factor);
        this.viewer.notifyListener(false, null);
        this.viewer.syncSettings(false, true);
    }

    @Override
    public float getFontScale() {
        return this.layout.computeScale();
    }

	@Override
	public void setPoint(IntPoint pt) {
		if (!this.layout.hasSize()) {
			return;
		}
		
		// Point scrolling and offset changes both need a sized layout and notify without syncing
		// settings.
		this.layout.scrollBy(pt);
		this.viewer.notifyListener(false, null);
	}

    @Override
    public void setOffset(FloatPoint delta) {
        if (!this.layout.hasSize()) {
            return;
        }

        this.layout.offset.offset(delta.x, delta.y);
        this.viewer.notifyListener(false, null);
    }

    @Override
    public boolean isZoomed() {
        // Reports the layout's edge test as the zoom state.
        return this.layout.isAtEdge();
    }

    @Override
    public void setThemeIndex(int index) {
        this.themeIndex = index;
    }

    @Override
    public int getThemeIndex() {
        return this.themeIndex;
    }

    public PageLayout getLayout() {
        return this.layout;
    }

    public void applyLayoutMode(int mode) {
        if (!this.layout.hasSize()) {
            return;
        }

        // Copies the page rectangle into the layout size before refitting. Mode 1 fits width, 2
        // fits height, 3 aligns to the anchor, and 4 and 5 fill. Other modes skip the refit but
        // still notify and sync.
        this.layout.size.copyFrom(this.getPageRect(mode));

        switch (mode) {
            case 1:
                this.layout.refitWidth();
                break;

            case 2:
                this.layout.refitHeight();
                break;

            case 3:
                this.layout.refitAligned(this.viewer.settings.imageOptions.anchor);
                break;

            case 4:
            case 5:
                this.layout.refitFill(this.viewer.settings.imageOptions.anchor);
                break;
        }
        this.viewer.notifyListener(false, null);
        this.viewer.syncSettings(false, true);
    }

	@Override
	public boolean isNightMode() {
        // True when the decoder is directory-backed; page moves then cast it to DirImageDecoder.
        return (this.bookTheme != null) && bookTheme.isDirectory();
	}

    @Override
    public BookTheme getPageTheme() {
        return bookTheme;
    }

    public boolean attachTheme(BookTheme theme, ReadPosition pdi) {
        boolean ret = false;

        // Refuses when a decoder is already open, so a view holds one decoder at a time; the theme
        // must already be opened. If prepareLayout fails, the decoder stays assigned and false is
        // returned.
        if (isOpen() || null == theme || !theme.isOpen()) {
            return ret;
        }

        this.bookTheme = theme;

        if (this.prepareLayout()) {
            themeIndex = 2;
            ret = true;
        }
        return ret;
    }

    public static PagedReader create(TextViewer viewer, String path,
                                             ReadPosition pdi) {
        String type = null;

        PathPair pathPair = PathPair.parse(path);
        // With an embedded path, the type comes from the container's extension, and DIR is used
        // when it has none.
        if (pathPair.hasSecondaryPath()) {
            // With an embedded path, the primary path names the container
            type = FileItem.getFileExtension(pathPair.primaryPath);
            if (null == type) {
                type = "DIR";
            }
        } else {
            type = FileItem.getExtension(path);
            // Without an embedded path, the path must be an existing file of an archive or comic
            // type; anything else returns null.
            if (FileUtils.isFile(path) && FileFormats.isArchiveOrComic(type)) {
                if (!type.equalsIgnoreCase("UMD")
                        && !type.equalsIgnoreCase("CBZ")
                        && !type.equalsIgnoreCase("CBR")
                        && !type.equalsIgnoreCase("ZIP")
                        && !type.equalsIgnoreCase("RAR")) {
                    // Other files are opened through their parent directory
                    type = "DIR";

                    // The path is rewritten as the parent directory joined with the file name, so
                    // the directory decoder opens at that file.
                    path =
                            PathPair.join(FileItem.getParentDirectory(path),
                                    FileItem.getFileName(path));
                }
            } else {
                return null;
            }
        }

        BookTheme theme = FileFormats.createImageDecoder(type);
        if (null != theme) {
            if (theme.open(path)) {
                // Engine kind 3 must produce a PicView, or the cast throws ClassCastException.
                PicView reader = (PicView) viewer.createEngine(3);
                if (reader.attachTheme(theme, pdi)) {
                    return reader;
                }
            }
            theme.close();
        } // Close the decoder if it could not be used
        return null;
    }

	/**
     * Stops any running page turn timer and starts a new one when requested.
     * @param active Whether the timer should be active.
     */
    protected void updatePageTurnTimer(boolean active) {
        // Always cleanup the previous instance
        if (null != this.pageTurnTimer) {
            this.pageTurnTimer.stop();
            this.pageTurnTimer = null;
        }
        if (!active) {
            return;
        }

        // Each start creates a new timer bound to this view, because the previous one was stopped
        // and dropped above.
        this.pageTurnTimer = new PageTurnTimer(this);
        this.pageTurnTimer.start();
    }

    protected boolean prepareLayout() {
        boolean ret = true;

        // Keep the current zoom across relayouts when the settings ask for it
        boolean relayout = viewer != null
                && this.viewer.settings.imageOptions.keepZoom && this.bookTheme != null;
        if (relayout) {
            // A savedScale of 0 means no image has been laid out yet. The first layout keeps the
            // new image's own scale; later ones restore the previous zoom, so a view zoomed to 1.5
            // shows the next image at 1.5 as well.
            boolean first = this.savedScale == 0;
            this.savedScale = this.getFontScale();
            // The scale is read before loadImage replaces the image, because the load resets the
            // layout the scale is computed from.
            if (renderer.loadImage(this)) {
                // Recover the font scale if this isn't the first layout
                if (!first) {
                    this.setFontScale(this.savedScale);
                }
            } else {
                ret = false;
            }
        } else {
            ret = renderer.loadImage(this);
        }
        return ret;
    }

    protected boolean notifyRenderer() {
        // Notifies the renderer
        return this.renderer != null ? renderer.recycle2(this) : false;
    }

    /**
     * Set in the constructor and used by nearly every action to notify, sync and reopen.
     */
    protected TextViewer viewer;
    protected ImageRenderer renderer;
    // Assign a dispatcher to deliver the events to the content document
    protected GestureDispatcher gestures = new GestureDispatcher(this);
    /**
     * Holds the current image's size, offset and zoom, shared by zooming, scrolling, drawing and
     * layout refits.
     */
    protected PageLayout layout = new PageLayout();
    private PayloadEvent listener;
    /**
     * Bookmark cache filled lazily by getBookmarks and appended to by addBookmark.
     */
    protected List<PageContent> pageContents;
    /**
     * Default theme index, restored on open, on gotoLink and on close.
     */
    protected int themeIndex = 2;

    // Whether auto page turning is running
    protected boolean started = false;

    // Timer for auto page turning
    private PageTurnTimer pageTurnTimer = null;
    // A temporary variable used for calculation of page rectangle
    private IntRect scratchRect = new IntRect();

    // Font scale kept across relayouts
    private float savedScale = 0.0f;
	/**
	 * Null until attachTheme and not cleared by close, so isOpen then depends on the decoder's own
	 * open state.
	 */
	protected BookTheme bookTheme;
}
