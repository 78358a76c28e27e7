/*
 * Robolectric tests, using native graphics, that write temporary books and open them through
 * TextViewer or ReadPageController. The books are a txt file, a website list, a cbz, a broken
 * epub, a folder of PNGs and a pending download. open() registers a TextDrawer for engine type 1,
 * sets a callback whose checkTable returns its argument, sets 1080x1920 bounds, and requires
 * openBook to succeed. The tests then check engine type, first-cursor offsets while paging,
 * chapter indices after actions, drawn pixels, listener events, closing of a replaced engine, and
 * that DownloadManager2 runs one worker per task.
 */
package com.peltario.txtreaderlib;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.peltario.txtreaderlib.download.DownloadManager2;
import com.peltario.txtreaderlib.download.DownloadTask;
import com.peltario.txtreaderlib.viewer.AndroidEpubView;
import com.peltario.txtreaderlib.viewer.AndroidKJFileHtmlView;
import com.peltario.txtreaderlib.viewer.ReadPageController;
import com.peltario.txtreaderlib.viewer.TextViewer;
import com.peltario.txtreaderlib.viewer.ViewCanvasHolder;
import com.peltario.txtreaderlib.reader.parser.zip.DirImageDecoder;
import com.peltario.txtreaderlib.viewer.cache.PicView;
import com.peltario.txtreaderlib.viewer.cache.ReaderController2;
import com.peltario.txtreaderlib.viewer.cache.ViewRegistry;
import com.peltario.txtreaderlib.viewer.geom.TextLine;
import com.peltario.txtreaderlib.viewer.event.ReaderListenerAdapter;
import com.peltario.txtreaderlib.viewer.event.ViewerEvent;
import com.peltario.txtreaderlib.viewer.layout.NullReaderCallback;
import com.peltario.txtreaderlib.viewer.render.ImageDrawer;
import com.peltario.txtreaderlib.viewer.render.TextDrawer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;

/**
 * 360dp by 640dp at xxhdpi (3x) gives 1080 by 1920 pixels, matching the bounds set in open() and
 * the bitmap drawn on below.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, qualifiers = "w360dp-h640dp-xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
/** J20: a txt book that the test writes opens, is paginated forward and back, and its page is drawn. */
public class TxtPathTest {

    @Test
    public void opensPaginatesAndDrawsTxt() throws Exception {
        StringBuilder sb = new StringBuilder();
        // 200 paragraphs mixing Chinese and English text, enough to fill more than one page at
        // these bounds.
        for (int i = 1; i <= 200; i++) {
            sb.append("第").append(i).append("段 Paragraph ").append(i).append(": 这是一本测试用的小说，用来检查分页。The quick brown fox jumps over the lazy dog.\n");
        }
        File f = File.createTempFile("book", ".txt");
        FileOutputStream out = new FileOutputStream(f);
        out.write(sb.toString().getBytes("UTF-8"));
        out.close();

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TextViewer viewer = open(f);
        assertEquals(1, viewer.getEngineType());
        // A txt book must open with engine type 1, which is why the engine can be cast to
        // ReaderController2.
        ReaderController2 engine = (ReaderController2) viewer.engine;
        assertFalse("first page laid out", engine.getLayout().isEmpty());
        long start1 = engine.getLayout().getFirstCursor().chapterOffset;
        // The test expects each skip to move one page: the next page must start at a later
        // chapterOffset, and skipping back must return exactly to start1.
        assertTrue(engine.skipToNextChapter());
        long start2 = engine.getLayout().getFirstCursor().chapterOffset;
        assertTrue("next page starts later", start2 > start1);
        assertTrue(engine.skipToPrevChapter());
        assertEquals(start1, engine.getLayout().getFirstCursor().chapterOffset);

        Bitmap bmp = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(Color.WHITE);
        Canvas canvas = new Canvas(bmp);
        View v = new View(activity);
        viewer.drawPage(new ViewCanvasHolder(v, canvas));
        int dark = 0;
        // Samples every 4th pixel in both directions, 270 by 480 = 129600 samples. More than 100
        // samples with a red channel below 128 count as text drawn on the white page.
        for (int y = 0; y < 1920; y += 4) for (int x = 0; x < 1080; x += 4) if (Color.red(bmp.getPixel(x, y)) < 128) dark++;
        assertTrue("text drawn", dark > 100);

        viewer.close(true);
        // close(true) must also clear the engine reference.
        assertNull("engine closed", viewer.engine);
    }

    @Test
    public void keepsTheOpeningQuoteOfAParagraph() throws Exception {
        File f = File.createTempFile("quote", ".txt");
        FileOutputStream out = new FileOutputStream(f);
        // A title, a blank line, then a paragraph that begins with a quote mark.
        out.write("Letters\n\n\"You wrote to me last,\" he said.\n".getBytes("UTF-8"));
        out.close();
        Robolectric.buildActivity(Activity.class).setup();
        TextViewer viewer = open(f);
        StringBuilder text = new StringBuilder();
        for (TextLine line : ((ReaderController2) viewer.engine).getLayout().lines) {
            // Each laid-out line is joined with '|' so the check below passes only if the whole
            // quoted sentence sits within one line with its opening quote kept.
            text.append(new String(line.chars, 0, line.length)).append('|');
        }
        assertTrue(text.toString(), text.toString().contains("\"You wrote to me last,\" he said."));
    }

    @Test
    public void openingAnotherBookClosesTheFirst() throws Exception {
        File f = File.createTempFile("first", ".txt");
        FileOutputStream out = new FileOutputStream(f);
        out.write("The Map\nTarin had guarded caravans for nine years.\n".getBytes("UTF-8"));
        out.close();
        Robolectric.buildActivity(Activity.class).setup();
        TextViewer viewer = open(f);
        ReaderController2 first = (ReaderController2) viewer.engine;
        // Reopening on the same viewer must succeed and leave the earlier engine reporting it is
        // closed.
        assertTrue(viewer.openBook(f.getPath()));
        assertFalse(first.isOpen());
    }

    @Test
    public void chapterActionsOfAWebBookMoveToTheNamedChapter() throws Exception {
        File f = File.createTempFile("pages", ".website");
        FileOutputStream out = new FileOutputStream(f);
        // Each line holds a title and a file URL separated by a tab, giving three chapters.
        out.write("One\tfile:///one.html\nTwo\tfile:///two.html\nThree\tfile:///three.html\n".getBytes("UTF-8"));
        out.close();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        new AndroidKJFileHtmlView(activity);
        TextViewer viewer = open(f);
        assertEquals(2, viewer.getEngineType());
        // The test expects action 121 to move from chapter 0 to 1, and action 122 to move back to
        // 0.
        viewer.performAction(121);
        assertEquals(1, viewer.engine.getChapterIndex());
        viewer.performAction(122);
        assertEquals(0, viewer.engine.getChapterIndex());
    }

    @Test
    public void chapterSkipsOfAPictureBookMoveTheNamedWay() throws Exception {
        File f = File.createTempFile("pictures", ".cbz");
        java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(new FileOutputStream(f));
        for (int i = 1; i <= 3; i++) {
            zip.putNextEntry(new java.util.zip.ZipEntry("page" + i + ".png"));
            // Each entry is an 8 by 8 PNG, giving a three-page picture archive that opens as
            // engine type 3 once ImageDrawer is registered.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, zip);
            zip.closeEntry();
        }
        zip.close();
        Robolectric.buildActivity(Activity.class).setup();
        ViewRegistry.putView(3, new ImageDrawer());
        TextViewer viewer = open(f);
        assertEquals(3, viewer.getEngineType());
        viewer.engine.skipToNextChapter();
        assertEquals(1, viewer.engine.getChapterIndex());
        viewer.engine.skipToPrevChapter();
        assertEquals(0, viewer.engine.getChapterIndex());
    }

    @Test
    public void aCorruptEpubOpensNoReader() throws Exception {
        File f = File.createTempFile("broken", ".epub");
        FileOutputStream out = new FileOutputStream(f);
        out.write("not a book".getBytes("UTF-8"));
        out.close();
        new AndroidEpubView(Robolectric.buildActivity(Activity.class).setup().get());
        // ReadPageController gets null here and its own pass-through callback; opening bytes that
        // are not an epub must leave engine null.
        ReadPageController viewer = new ReadPageController(null);
        viewer.source = new NullReaderCallback() {
            @Override
            public String checkTable(String name) {
                return name;
            }
        };
        viewer.openBook(f.getPath());
        assertNull(viewer.engine);
    }

    @Test
    public void fileActionsInAFolderOfPicturesTurnNoPageAtTheOtherEnd() throws Exception {
        // createTempFile yields a unique name, which is then deleted and recreated as a directory.
        File dir = File.createTempFile("folder", "");
        dir.delete();
        dir.mkdirs();
        for (int i = 1; i <= 3; i++) {
            FileOutputStream out = new FileOutputStream(new File(dir, "page" + i + ".png"));
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
        }
        Robolectric.buildActivity(Activity.class).setup();
        ViewRegistry.putView(3, new ImageDrawer());
        TextViewer viewer = open(new File(dir, "page1.png"));
        DirImageDecoder folder = new DirImageDecoder();
        // The decoder is placed on page3, the last picture, and attached to a fresh type-3 PicView
        // that replaces the viewer's engine.
        folder.open(new File(dir, "page3.png").getPath());
        PicView reader = (PicView) viewer.createEngine(3);
        assertTrue(reader.attachTheme(folder, null));
        viewer.engine = reader;
        final List<String> turns = new ArrayList<String>();
        viewer.addListener(new ReaderListenerAdapter() {
            @Override
            public void onPageBegin(ViewerEvent e) {
                turns.add("begin");
            }

            @Override
            public void onPageEnd(ViewerEvent e) {
                turns.add("end");
            }
        });
        // At the last picture, action 105 must fire no page event. After the decoder is moved to
        // page1, action 106 must also fire none, so turns stays empty.
        viewer.performAction(105);
        folder.openEntry(new File(dir, "page1.png").getPath());
        viewer.performAction(106);
        assertEquals(new ArrayList<String>(), turns);
    }

    @Test
    public void aDownloadStartedTwiceBeforeItsReplyRunsOneWorker() throws Exception {
        // The socket listens but is never accepted or answered, so the download stays pending
        // while the second start is tried.
        java.net.ServerSocket silent = new java.net.ServerSocket(0);
        DownloadTask task = new DownloadTask("http://127.0.0.1:" + silent.getLocalPort() + "/book.txt",
                File.createTempFile("book", ".txt").getPath(), "Book");
        DownloadManager2 manager = new DownloadManager2();
        Handler handler = new Handler(Looper.getMainLooper());
        assertTrue(manager.startTask(task, handler));
        // Starting the same task again before any reply must be refused and leave one active
        // thread in the manager's group.
        assertFalse(manager.startTask(task, handler));
        assertEquals(1, manager.threadGroup.activeCount());
        silent.close();
    }

    /** Opens the book as the reader does, on a 1080x1920 page. */
    private static TextViewer open(File f) {
        ViewRegistry.putView(1, new TextDrawer());
        TextViewer viewer = new TextViewer();
        viewer.source = new NullReaderCallback() {
            @Override
            public String checkTable(String name) {
                return name;
            }
        };
        viewer.settings.setBounds(0, 0, 1080, 1920);
        assertTrue(viewer.openBook(f.getPath()));
        return viewer;
    }
}
