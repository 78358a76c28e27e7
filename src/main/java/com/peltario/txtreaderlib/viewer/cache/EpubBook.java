/*
 * Adapts an EPUB rendering widget to the reader's generic document interface. The constructor
 * takes the host controller and the EPUB view, reads the widget controller out of the view,
 * installs pan and drag tools and passes named menu, selection and hyperlink actions to that
 * controller. Text settings from reader.settings are pushed into the widget at construction and
 * again on run() and on page-flip events. Margins are pushed on drag events. Positions are packed
 * into one long as chapter, paragraph and character, and getCurPos, seekToPosition, getBookmark
 * and openBook all use that packing. Most methods dereference the widget controller directly, and
 * close() nulls it, after which isOpen() is false.
 */
package com.peltario.txtreaderlib.viewer.cache;

import com.peltario.txtreaderlib.file.Entry;
import com.peltario.txtreaderlib.file.FileItem;
import com.peltario.txtreaderlib.file.PathPair;
import com.peltario.txtreaderlib.file.TocTree;
import com.peltario.txtreaderlib.util.StringUtils;
import com.peltario.txtreaderlib.viewer.AndroidEpubView;
import com.peltario.txtreaderlib.viewer.ReadPageController;
import com.peltario.txtreaderlib.viewer.TextViewer;
import com.peltario.txtreaderlib.viewer.event.ReaderListenerAdapter;
import com.peltario.txtreaderlib.viewer.event.ValueEvent;
import com.peltario.txtreaderlib.viewer.event.ViewerEvent;
import com.peltario.txtreaderlib.viewer.event.PayloadEvent;
import com.peltario.txtreaderlib.viewer.gesture.AnnotationMenu;
import com.peltario.txtreaderlib.viewer.gesture.DragTool;
import com.peltario.txtreaderlib.viewer.gesture.GestureDispatcher;
import com.peltario.txtreaderlib.viewer.gesture.HtmlPanTool;
import com.peltario.txtreaderlib.viewer.gesture.TouchListener;
import com.peltario.txtreaderlib.viewer.model.PageContent;
import com.peltario.txtreaderlib.viewer.model.ReadPosition;
import com.peltario.txtreaderlib.viewer.layout.PageRenderer;
import com.peltario.txtreaderlib.viewer.render.Renderer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.geometerplus.zlibrary.b.c.ab;
import org.geometerplus.zlibrary.b.c.ae;

public class EpubBook extends ReaderListenerAdapter implements ReaderView, com.peltario.txtreaderlib.viewer.event.PendingAction {
    protected AndroidEpubView epubView;
    /**
     * Widget controller taken from epubView in the constructor; every call into the rendering
     * engine goes through it, and close() sets it to null, which is exactly what isOpen() tests.
     */
    protected org.geometerplus.a.c.h fbReader;
    /**
     * Path of the opened book, set by openBook; getTitle and getName return it, and it keys the
     * bookmark store in getBookmarks and flushBookmarks.
     */
    protected String filePath;
    protected ReadPageController reader;
    private AnnotationMenu panelController;
    /**
     * Built at field initialization with this book as owner; the constructor installs its tools
     * and close() clears them.
     */
    protected GestureDispatcher viewerHelper = new GestureDispatcher(this);
    /**
     * Bookmark list cached from reader.source on the first getBookmarks call while open;
     * addBookmark edits it in place, and flushBookmarks writes it back and drops it.
     */
    protected List<PageContent> bookmarks;

    /**
     * Passed to the widget controller under the name "menu" in initActions; its a override
     * forwards the fixed command code 120 to the host controller.
     */
    public class MenuAction extends org.geometerplus.a.c.g
    {
        public MenuAction(org.geometerplus.a.c.h fbreader) {
            super(fbreader);
        }

        @Override
        protected void a(Object... params) {
            EpubBook.this.reader.handleCommand(120);
        }
    }

    /**
     * Shows the annotation menu; the null check matters because panelController is created only
     * after initActions, at the end of the constructor.
     */
    public class SelectionShowAction extends org.geometerplus.a.c.g
    {
        public SelectionShowAction(org.geometerplus.a.c.h fbreader) {
            super(fbreader);
        }

        @Override
        protected void a(Object... params) {
            if (panelController != null) {
                panelController.showMenu();
            }
        }
    }

    /**
     * Hides the annotation menu, with the same null check as the show action.
     */
    public class SelectionHideAction extends org.geometerplus.a.c.g
    {
        public SelectionHideAction(org.geometerplus.a.c.h fbreader) {
            super(fbreader);
        }

        @Override
        protected void a(Object... params) {
            if (panelController != null) {
                panelController.hideMenu();
            }
        }
    }

    /**
     * Both arguments are cast, so host must be a ReadPageController and viewport an
     * AndroidEpubView, or a ClassCastException is thrown. fbReader must be read from the view
     * before initActions, which uses it, and the HtmlPanTool at index 0 starts as the selected
     * tool.
     */
    public EpubBook(TextViewer host, Renderer viewport) {
        reader = (ReadPageController) host;
        epubView = (AndroidEpubView) viewport;
        fbReader = epubView.widgetController;
        TouchListener[] tools = new TouchListener[] { new HtmlPanTool(), new DragTool() };
        viewerHelper.setToolsAndSelect(tools, 0);
        reader.setPageListener(this);
        // Called with true here, before the settings push, and with false at the end of
        // initActions.
        reader.applyBackground(epubView, true);
        initActions();
        // Created last, so the selection actions passed in initActions see null until this point.
        panelController = new AnnotationMenu(this);
    }

    /**
     * Passes four named action objects to the widget controller, then pushes line spacing, text
     * size and the justify flag from reader.settings.settings.textStyle.
     */
    private void initActions() {
        fbReader.a("menu", new MenuAction(fbReader));
        fbReader.a("selectionShowPanel", new SelectionShowAction(fbReader));
        fbReader.a("selectionHidePanel", new SelectionHideAction(fbReader));
        fbReader.a("processHyperlink", new org.geometerplus.android.fbreader.c_2(fbReader));

        // The leading is narrowed to a byte, so values above 127 wrap; for example 200 becomes
        // -56.
        byte storedLineSpace = (byte) reader.settings.settings.textStyle.leading;
        fbReader.a(storedLineSpace);
        int pageSize = org.geometerplus.zlibrary.b.c.a.g.a().d().k.a();
        // Worked example: textSize 18 and pageSize 20 give (1800 / 20 + 100) / 10 = 19. The
        // division is in float, so a pageSize of 0 gives infinity and the cast yields
        // Integer.MAX_VALUE.
        int size = (int) (((float) (reader.settings.settings.textStyle.textSize * 100) / pageSize + 100.0F) / 10.0F);
        org.geometerplus.zlibrary.a.l.f pageSize_emu = org.geometerplus.zlibrary.b.c.a.g.a().d().i;
        int cur_index = pageSize_emu.a();
        org.geometerplus.zlibrary.a.l.b_2 hyphenation = org.geometerplus.zlibrary.b.c.a.g.a().d().d;
        // The old flag is read before the new one is written, so the comparison below can tell
        // whether it changed.
        boolean atuoHy = hyphenation.a();
        hyphenation.a(reader.settings.settings.textStyle.justifyFlag);
        // Only a change in size or in the flag writes the new size and calls f() and q().b();
        // equal values skip both calls.
        if (size != cur_index || atuoHy != reader.settings.settings.textStyle.justifyFlag) {
            pageSize_emu.a(size);
            fbReader.f();
            fbReader.q().b();
        }
        fbReader.b().h.a(new org.geometerplus.zlibrary.a.p.j(reader.settings.settings.textStyle.leading));
        reader.applyBackground(epubView, false);
        fbReader.i();
    }

    @Override
    public PayloadEvent getListener() {
        return listener;
    }
    private PayloadEvent listener;
    @Override
    public void setListener(PayloadEvent l) {
        listener = l;
    }

    @Override
    public void onStop(ViewerEvent event) {
        // Pushes the leading as a byte again, then passes whether the value read from b_2.a().h is
        // below it.
        byte storedLineSpace = (byte) reader.settings.settings.textStyle.leading;
        fbReader.a(storedLineSpace);
        org.geometerplus.zlibrary.ui.android.b.b_2 normalScope =
                org.geometerplus.zlibrary.ui.android.b.b_2.a();
        int i = normalScope.h.a();
        fbReader.a(i < storedLineSpace);
    }

    @Override
    public void onPageFlip(ViewerEvent event) {
        // The null check is implied by instanceof; a null event, as from run(), takes the else
        // branch.
        if (event != null && event instanceof ValueEvent) {
            // A value event of type 2 writes defaultSize into the same setting that the size
            // formula reads as pageSize, then calls f() and q().b().
            if (((ValueEvent)event).type == 2) {
                int pageSize = reader.settings.settings.textStyle.defaultSize;
                org.geometerplus.zlibrary.b.c.a.g.a().d().k.a(pageSize);
                fbReader.f();
                fbReader.q().b();
            }
        } else {
            // Any other event repeats the settings push of initActions, including the size formula
            // and the change check.
            int pageSize = org.geometerplus.zlibrary.b.c.a.g.a().d().k.a();
            int size = (int) (((float) (reader.settings.settings.textStyle.textSize * 100) / pageSize + 100.0F) / 10.0F);
            org.geometerplus.zlibrary.a.l.f pageSize_emu = org.geometerplus.zlibrary.b.c.a.g.a().d().i;
            int cur_index = pageSize_emu.a();
            org.geometerplus.zlibrary.a.l.b_2 hyphenation = org.geometerplus.zlibrary.b.c.a.g.a().d().d;
            boolean atuoHy = hyphenation.a();
            hyphenation.a(reader.settings.settings.textStyle.justifyFlag);
            if (size != cur_index || atuoHy != reader.settings.settings.textStyle.justifyFlag) {
                pageSize_emu.a(size);
                fbReader.f();
                fbReader.q().b();
            }
            fbReader.b().h.a(new org.geometerplus.zlibrary.a.p.j(reader.settings.settings.textStyle.leading));
            reader.applyBackground(epubView, false);
            fbReader.i();
        }
    }

    @Override
    public void onDrag(ViewerEvent event) {
        // Copies the four margins from reader.settings into the widget controller, then calls i()
        // once after all four.
        fbReader.o.a(reader.settings.margins.left);
        fbReader.p.a(reader.settings.margins.right);
        fbReader.q.a(reader.settings.margins.top);
        fbReader.r.a(reader.settings.margins.bottom);
        fbReader.i();
    }

    @Override
    public float getPercent() {
        // Ratio of the two fields of the range from e().N(), computed in float; for example 500
        // and 2000 give 0.25, and a zero b gives infinity or NaN rather than an exception.
        ab.a_2 range = fbReader.e().N();
        return ((float) range.a) / ((float) range.b);
    }

    @Override
    public boolean seekToPercent(float percent) {
        ab.a_2 range = fbReader.e().N();
        // Inverse of getPercent: b of 2000 and percent 0.25 give 500, and the cast truncates
        // toward zero.
        int pos = (int)(range.b * percent);
        fbReader.e().b(pos);
        fbReader.i();
        return true;
    }

    // Position is packed as chapter * 10^10 + paragraph * 10^6 + character.
    @Override
    public long getCurPos() {
        ae mCPos = this.fbReader.e().C();
        int pos1 = mCPos.j();
        int pos2 = mCPos.k();
        int pos3 = mCPos.l();
        // Chapter and paragraph are multiplied as longs; e.g. chapter 3, paragraph 12, char 45
        // gives 30000012000045.
        long pos = pos1 * 10000000000L + (long) pos2 * 1000000 + pos3;
        return pos;
    }

    @Override
    public boolean seekToPosition(long pos) {
        // Unpacks the layout used by getCurPos, so 30000012000045 splits into 3, 12 and 45. The
        // round trip holds only while the character part is below 10^6 and the paragraph below
        // 10^4.
        int pos1 = (int)(pos / 10000000000L);
        long ne = pos % 10000000000L;
        int pos2 = (int)(ne / 1000000);
        int pos3 = (int)(pos % 1000000);
        this.fbReader.u.b(pos1, pos2, pos3);
        fbReader.i();
        return true;
    }

    public long getTotalLength() {
        ab.a_2 range = fbReader.e().N();
        // Returns b of the same range that getPercent divides by.
        return range.b;
    }

    public String getBookTitle() {
        String title = null;
        // Null when the controller is closed or when e() returns null.
        if (fbReader != null && fbReader.e() != null) {
            title = fbReader.e().q();
        }
        return title;
    }

    public void resetPosition() {
        fbReader.e().V();
    }

    public int getPageIndex() {
        return fbReader.e().W();
    }

    public int getLineIndex() {
        return fbReader.e().X();
    }

    public void centerView() {
        // Reads four values from e(). It passes c() with half of y() to f, and x() minus d() with
        // the same half to g and h. For example, y() of 801 gives 400 by integer division. Nothing
        // happens when e() returns null.
        org.geometerplus.a.c.i v = fbReader.e();
        if (v != null) {
            int y = v.y();
            int x = v.d();
            int c = v.c();
            int x1 = v.x();
            int y1 = x1-x;
            int x2 = c;
            int y2 = y1;
            int z1 = y/2;

            v.f(x2, z1);
            v.g(y2, z1);
            v.h(y2, z1);
        }
    }

    public boolean openBook(final String filePath, final ReadPosition pos) {
        boolean ret = false;
        // An empty path returns false without touching any state.
        if (!StringUtils.isEmpty(filePath)) {
            this.filePath = filePath;
            // The book is read here, so a corrupt or unreadable file returns false; opening it
            // then runs on a background thread, so this method returns true before it is shown.
            File epubFile = new File(EpubBook.this.filePath);
            org.geometerplus.zlibrary.a.e.c_2 FBReaderapp_book = new org.geometerplus.zlibrary.a.e.c_2(epubFile);
            final org.geometerplus.a.a.c_2 book;
            try {
                book = new org.geometerplus.a.a.c_2(FBReaderapp_book);
            } catch (org.geometerplus.a.b.d_2 bookReaderException) {
                return ret;
            }
            ret = true;
            new Thread(){
                @Override
                public void run() {
                    try {
                        org.geometerplus.zlibrary.b.c.g bookmark = null;
                        if (pos != null) {
                            // Decodes chapterOffset with the same packing as seekToPosition; a
                            // null pos leaves the bookmark null.
                            int pos1 = (int)(pos.chapterOffset / 10000000000L);
                            long ne = pos.chapterOffset % 10000000000L;
                            int pos2 = (int)(ne / 1000000);
                            int pos3 = (int)(pos.chapterOffset % 1000000);
                            bookmark = new org.geometerplus.zlibrary.b.c.g(pos1, pos2, pos3);
                        }
                        // Locks the same monitor as the synchronized close() and rechecks
                        // fbReader, so a close() that ran before this thread got here turns the
                        // open into a no-op.
                        synchronized (EpubBook.this) {
                            if (fbReader != null) {
                                fbReader.a(book, bookmark, null);
                            }
                        }
                    } catch (org.geometerplus.a.b.d_2 bookReaderException) {
                    }
                }

            }.start();
        }
        return ret;
    }

    @Override
    public CharSequence getTitle() {
        return filePath;
    }

    @Override
    public CharSequence getName() {
        return filePath;
    }

    @Override
    public boolean isOpen() {
        // Open means only that close() has not nulled the widget controller; it does not depend on
        // openBook having been called.
        return fbReader != null;
    }

    @Override
    public boolean isWebsite() {
        return false;
    }

    @Override
    public String getLinkTarget(String anchor) {
        return null;
    }

    @Override
    public void setBookmarks(List<PageContent> bookmarks) {
    }

    @Override
    public synchronized boolean close() {
        boolean ret = false;
        if (isOpen()) {
            ret = true;
            if(!isLayoutReady())
                startLayout();
            fbReader.t();
            viewerHelper.clearTools();
            if(reader != null)
                reader.setPageListener(null);
            epubView = null;
            filePath = null;
            fbReader = null;
        }
        return ret;
    }

    @Override
    public CharSequence getSummary() {
        return "EPUB";
    }

    @Override
    public int getFormatType() {
        // Same code that createFromPath passes to host.createEngine.
        return 4;
    }

    @Override
    public boolean gotoPrevPage() {
        return false;
    }

    @Override
    public boolean gotoNextPage() {
        return false;
    }

    @Override
    public boolean hasPrevPage() {
        ab.a_2 range = fbReader.e().N();
        return range.a == range.b;
    }

    @Override
    public boolean hasNextPage() {
        ab.a_2 range = fbReader.e().N();
        return range.a == 0;
    }

    @Override
    public List<Entry> getChapters() {
        return buildTocList();
    }

    @Override
    public Entry getCurrentChapter() {
        // path holds the chapter's b().a as a decimal string, the same form buildTocList uses, so
        // the chapter navigation methods can match it; null when n() returns null.
        org.geometerplus.a.b.i curChapter = fbReader.n();
        Entry fileItem = null;
        if (curChapter != null) {
            fileItem = new Entry();
            fileItem.name = curChapter.a();
            fileItem.path = Integer.toString(curChapter.b().a);
            fileItem.valid = true;
        }
        return fileItem;
    }

    @Override
    public int getChapterIndex() {
        return -1;
    }

    @Override
    public boolean hasPrevChapter() {
        return false;
    }

    @Override
    public boolean hasNextChapter() {
        return false;
    }

    @Override
    public boolean gotoLink(String linkID, ReadPosition pos) {
        return true;
    }

    @Override
    public boolean isSupported() {
        return true;
    }

    @Override
    public PageContent getBookmark() {
        PageContent bookmark = null;
        if (isOpen()) {
            org.geometerplus.a.a.g node = fbReader.a(36, false);
            if (node != null) {
                String title = node.d();
                int pos1 = node.j();
                int pos2 = node.k();
                int pos3 = node.l();
                // Packs the node's three parts like getCurPos and attaches the current
                // getPercent(); the result is null when closed or when the lookup returns null.
                long pos = pos1 * 10000000000L + (long) pos2 * 1000000 + pos3;
                bookmark = new PageContent(pos, title);
                bookmark.percent = getPercent();
            }
        }
        return bookmark;
    }

    @Override
    public boolean addBookmark(PageContent pt) {
        boolean ret = false;
        if (isOpen()) {
            List<PageContent> bookmarks = getBookmarks();
            if (bookmarks != null) {
                boolean added = false;
                for (PageContent current : bookmarks) {
                    if (current.chapterOffset == pt.chapterOffset) {
                        added = true;
                        break;
                    }
                }
                if (!added) {
                    bookmarks.add(pt);
                }
                ret = true;
            }
        }
        return ret;
    }

    @Override
    public List<PageContent> getSavedBookmarks() {
        return null;
    }

    @Override
    public void clearBookmarks() {
    }

    @Override
    public void flushBookmarks() {
        // Writes the cached list under the book path and clears the cache, so the next
        // getBookmarks reloads from reader.source.
        if (bookmarks != null) {
            reader.source.listChildren((String)getTitle(), false, bookmarks);
            bookmarks = null;
        }
    }

    @Override
    public List<PageContent> getBookmarks() {
        List<PageContent> bookmarks = null;
        if (isOpen()) {
            // Loaded once and reused until flushBookmarks clears it.
            if (this.bookmarks == null) {
                this.bookmarks = reader.source.listEntries((String)getTitle(), false);
            }
            bookmarks = this.bookmarks;
        }

        return bookmarks;
    }

    @Override
    public List<Entry> getTableOfContents() {
        return buildTocList();
    }

    /**
     * Flattens the contents tree in preorder: for each item TocTree yields, addTocEntry adds it
     * and then its children recursively. For example, A with children A1 and A2, then B, gives A,
     * A1, A2, B. Returns null, not an empty list, when the tree has no items.
     */
    private List<Entry> buildTocList() {
        List<Entry> entries = null;
        org.geometerplus.a.b.i root = fbReader.w.b;
        TocTree tree = new TocTree(root);
        int size = tree.getCount();
        if (size > 0) {
            entries = new ArrayList<Entry>();
            for (int i = 0; i < size; ++i) {
                org.geometerplus.a.b.i node = (org.geometerplus.a.b.i)tree.getItem(i);
                addTocEntry(entries, node);
            }
        }

        return entries;
    }

    /**
     * Both branches add the same entry; a node with children is added before them, which gives the
     * parent-first order that the chapter navigation methods walk.
     */
    private void addTocEntry(List<Entry> entries, org.geometerplus.a.b.i node) {
        List<org.geometerplus.a.b.i> children = node.e();
        int size = children.size();
        if (size > 0) {
            Entry entry = new Entry();
            entry.name = node.a();
            entry.path = Integer.toString(node.b().a);
            entry.valid = true;
            entries.add(entry);
            for (int i = 0; i < size; ++i) {
                org.geometerplus.a.b.i child = children.get(i);
                addTocEntry(entries, child);
            }
        } else {
            Entry entry = new Entry();
            entry.name = node.a();
            entry.path = Integer.toString(node.b().a);
            entry.valid = true;
            entries.add(entry);
        }
    }

    @Override
    public boolean isBusy() {
        return false;
    }

    protected void setBusy(boolean busy) {

    }

    @Override
    public boolean skipToPrevChapter() {
        if (this.isOpen()) {
            // Passes the name "previousPage" and one null argument to fbReader.a; returns true
            // even when closed, where nothing is called.
            this.fbReader.a("previousPage", new Object[]{null});
        }
        return true;
    }

    @Override
    public boolean skipToNextChapter() {
        if (this.isOpen()) {
            // Same as skipToPrevChapter with the name "nextPage".
            this.fbReader.a("nextPage", new Object[]{null});
        }
        return true;
    }

    @Override
    public void drawPage(com.peltario.txtreaderlib.viewer.Renderable surface, com.peltario.txtreaderlib.viewer.geom.IntRect viewRect, com.peltario.txtreaderlib.viewer.geom.IntRect subRect) {
        // After close() getViewport returns null, so nothing is drawn.
        Renderer renderer = this.getViewport();
        if (renderer != null) {
            renderer.draw2(surface, this, viewRect, subRect);
        }
    }

    @Override
    public byte getCharType(char ch) {
        return 0;
    }

    @Override
    public Renderer getViewport() {
        return epubView;
    }

    @Override
    public TextViewer getHost() {
        return reader;
    }

    @Override
    public GestureDispatcher getEventDispatcher() {
        return viewerHelper;
    }

    @Override
    public boolean hasPendingChange(int changeMask) {
        return false;
    }

    @Override
    public boolean isLocked(int lockMask) {
        return false;
    }

    @Override
    public void onAction(int action) {
    }

    @Override
    public int[] getPageOffsets() {
        // Offsets and breaks come from the shared scroll state in reader.settings, not from the
        // EPUB widget; clearLayoutCache resets that same state.
        return reader.settings.scroll.getTopItems();
    }

    @Override
    public int[] getLineBreaks() {
        return reader.settings.scroll.getBottomItems();
    }

    @Override
    public void clearLayoutCache() {
        reader.settings.scroll.reset();
    }

    @Override
    public PageRenderer getRenderer() {
        return reader.settings.scale;
    }

    @Override
    public void ensureLayout() {
        if (!isLayoutReady()) {
            startLayout();
        }
    }

    @Override
    public boolean isLayoutReady() {
        return reader.settings.layoutTask.isReady();
    }

    @Override
    public void startLayout() {
        setBusy(false);
        // Starts the shared layout task and then notifies auto-scroll with null; ensureLayout and
        // close call this only when isLayoutReady() is false.
        reader.settings.layoutTask.start();
        reader.dispatchAutoScroll(null);
    }

    @Override
    public void stopLayout() {
        setBusy(true);
        reader.dispatchAutoScroll(null);
    }

    /**
     * Returns null for an empty path, for an extension other than EPUB (in any case) on the
     * primary path, or when openBook fails. The engine from createEngine(4) is cast to EpubBook,
     * so the host must map code 4 to this class.
     */
    public static EpubBook createFromPath(TextViewer host, String filePath, ReadPosition pos) {
        EpubBook ret = null;
        if (!StringUtils.isEmpty(filePath)) {
            PathPair pair = PathPair.parse(filePath);
            String extension = FileItem.getExtension(pair.primaryPath);
            if (extension != null && extension.equalsIgnoreCase("EPUB")) {
                EpubBook viewer = (EpubBook)host.createEngine(4);
                if (viewer.openBook(pair.primaryPath, pos)) {
                    ret = viewer;
                }
            }
        }

        return ret;
    }

    @Override
    public boolean performAction(int actionID) {
        boolean ret = false;
        // Codes 105, 106, 121, 122 and 131 report true, and 136 switches the animation; any code
        // not listed returns false.
        switch (actionID) {
            case 105:
                gotoPrevPage();
                ret = true;
                break;
            case 106:
                gotoNextPage();
                ret = true;
                break;
            case 121:
                gotoNextChapter();
                ret = true;
                break;
            case 122:
                gotoPreviousChapter();
                ret = true;
                break;
            case 131:
                centerView();
                ret = true;
                break;
            case 136:
            {
                // Toggles the page turning animation between curl and slide.
                if (fbReader.l.b.a().equals(org.geometerplus.zlibrary.a.q.c_2.a_2.curl)) {
                    fbReader.l.b.a(org.geometerplus.zlibrary.a.q.c_2.a_2.slide);
                } else {
                    fbReader.l.b.a(org.geometerplus.zlibrary.a.q.c_2.a_2.curl);
                }
                break;
            }
        }
        return ret;
    }

    @Override
    public boolean isActionEnabled(int actionID) {
        boolean ret = false;
        // Codes in the second group follow isSupported(), which is always true here; unlisted
        // codes are disabled.
        switch (actionID) {
            case 100:
            case 104:
            case 105:
            case 106:
            case 116:
            case 117:
            case 170:
            case 171:
                ret = true;
                break;
            case 111:
            case 118:
            case 121:
            case 122:
            case 130:
                ret = isSupported();
                break;
        }
        return ret;
    }

    public boolean gotoNextChapter() {
        // Locates the current chapter in the flattened list by its path string. findex is
        // incremented before the compare, so a miss leaves it at size - 1 and no move happens.
        // Paths 0, 5, 9 with current 5 give index 1 and a jump to chapter 9 at paragraph 0,
        // character 0. Returns true whenever a current chapter exists, whether or not it moved.
        boolean ret = false;
        org.geometerplus.a.b.i curChapter = fbReader.n();
        if (curChapter != null) {
            ret = true;
            String index = Integer.toString(curChapter.b().a);
            int findex = -1;
            List<Entry> entries = buildTocList();
            int size = entries.size();
            for (Entry entry : entries) {
                ++findex;
                if (index.equalsIgnoreCase(entry.path)) {
                    break;
                }
            }
            if (findex >= 0 && findex < size - 1) {
                Entry nextEntry = entries.get(findex + 1);
                int item = Integer.parseInt(nextEntry.path);
                fbReader.u.b(item, 0, 0);
                fbReader.i();
            }
        }
        return ret;
    }

    public boolean gotoPreviousChapter() {
        // Here findex grows after the compare, so a miss ends at size and fails the bound; with
        // paths 0, 5, 9 and current 5 it jumps to 0. The first entry has no predecessor, so a
        // findex of 0 does nothing.
        boolean ret = false;
        org.geometerplus.a.b.i curChapter = fbReader.n();
        if (curChapter != null) {
            ret = true;
            String index = Integer.toString(curChapter.b().a);
            int findex = 0;
            List<Entry> entries = buildTocList();
            int size = entries.size();
            for (Entry entry : entries) {
                if (index.equalsIgnoreCase(entry.path)) {
                    break;
                }
                ++findex;
            }
            if (findex > 0 && findex < size) {
                Entry nextEntry = entries.get(findex - 1);
                int item = Integer.parseInt(nextEntry.path);
                fbReader.u.b(item, 0, 0);
                fbReader.i();
            }
        }
        return ret;
    }

    // The selection the annotation menu works on: the rendering widget keeps no text selection,
    // so the band is the current line and the text is empty.

    public int getSelectionTop() {
        // For example, content top 40, line index 3 and line height 30 give 130, and
        // getSelectionBottom adds one line height for 160.
        return reader.settings.getContentRect(false).top + getLineIndex() * reader.settings.settings.textStyle.getLineHeight();
    }

    public int getSelectionBottom() {
        return getSelectionTop() + reader.settings.settings.textStyle.getLineHeight();
    }

    public String getSelectedText() {
        return "";
    }

    /** Run by the reader when its page changed: the book is laid out again. */
    @Override
    public void run() {
        // A null event takes the full settings push in the else branch of onPageFlip.
        onPageFlip(null);
    }
}
