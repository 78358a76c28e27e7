/*
 * Exercises the local comic reader. Files placed in the app's local folder on external storage are
 * listed, and tapping one opens the portrait reader with a readinfo bundle holding the page paths.
 * setUp gives each test a fresh database and storage permissions. Tests write files or a zip into
 * the folder before building LocalReadActivity, because the list is built at setup. Rows are found
 * by rendering each one and reading its file name, and archive taps are awaited with nextStarted
 * because extraction runs off the main thread.
 */
package com.android.comicsisland.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.comics.hotoon.oversea.R;

import com.android.comicsisland.testing.FreshDb;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** J17: reading comic pictures put in the local folder (LocalReadActivity, then the reader with those pages). */
@RunWith(RobolectricTestRunner.class)
public class LocalReadActivityTest {

    @Before
    public void setUp() throws Exception {
        // Resetting the database first keeps rows from earlier tests out of this test's state.
        FreshDb.reset();
        // Granted before any activity is built, so the screen can read and write the local folder
        // without asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /**
     * Creates the folder if needed and writes a file whose bytes are its own name, so every test
     * file is non-empty.
     */
    private static void write(File dir, String name) throws Exception {
        dir.mkdirs();
        FileOutputStream out = new FileOutputStream(new File(dir, name));
        out.write(name.getBytes("UTF-8"));
        out.close();
    }

    /**
     * Renders each row through the adapter and compares its fileName text, so the position does
     * not depend on the listing order. A name that is not listed fails the test at once.
     */
    private static int row(ListView list, String fileName) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            TextView name = (TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.fileName);
            if (fileName.equals(name.getText().toString())) {
                return i;
            }
        }
        throw new AssertionError(fileName + " is not listed");
    }

    @Test
    public void aZipOfTwoPicturesOpensInTheReaderWithItsPages() throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "manhuadao/local");
        dir.mkdirs();
        // The archive must exist before the activity is built, since the list is read when the
        // activity is set up.
        ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(dir, "book.zip")));
        // as zip tools write it: the folder's entry, then its files
        for (String entry : new String[]{"book/", "book/01.png", "book/02.png"}) {
            zip.putNextEntry(new ZipEntry(entry));
            // Folder entries carry no data. Each file entry holds its own path bytes, so both
            // pages are non-empty.
            if (!entry.endsWith("/")) {
                zip.write(entry.getBytes("UTF-8"));
            }
            zip.closeEntry();
        }
        zip.close();
        LocalReadActivity local = Robolectric.buildActivity(LocalReadActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LocalReadActivity.class)).setup().get();
        ListView list = (ListView) local.findViewById(R.id.listView);
        // Only the position is passed and the view argument is null, so the screen must work from
        // the position alone.
        list.performItemClick(null, row(list, "book.zip"), 0);
        // the zip is extracted on a worker thread, which hands the folder back to the screen
        Intent reader = nextStarted(local);
        assertNotNull("the reader did not open", reader);
        assertEquals(ComicPortraitViewActivity.class.getName(), reader.getComponent().getClassName());
        ArrayList<String> pages = reader.getBundleExtra("readinfo").getStringArrayList("fileList");
        // Extraction goes under COMPRESS_DIR into a folder named after the archive's inner folder.
        // The pages must come back in entry order, 01.png before 02.png.
        File book = new File(LocalReadActivity.COMPRESS_DIR, "book");
        assertEquals(2, pages.size());
        assertEquals(new File(book, "01.png").getAbsolutePath(), pages.get(0));
        assertEquals(new File(book, "02.png").getAbsolutePath(), pages.get(1));
    }

    @Test
    public void addComicsOpensTheFolderPickerAndBackLeavesIt() throws Exception {
        LocalReadActivity local = Robolectric.buildActivity(LocalReadActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LocalReadActivity.class)).setup().get();
        local.findViewById(R.id.addComic).performClick();
        // Starting the picker is synchronous, so the next started intent can be read at once
        // without polling.
        Intent picker = shadowOf(local).getNextStartedActivity();
        assertEquals(DirectoryActivity.class.getName(), picker.getComponent().getClassName());
        // The picker is built from the very intent the screen started, so it gets the same extras.
        DirectoryActivity directory = Robolectric.buildActivity(DirectoryActivity.class, picker).setup().get();
        directory.findViewById(R.id.back).performClick();
        assertTrue(directory.isFinishing());
    }

    @Test
    public void theBuiltInHelpComicOpensWithItsTwoPages() throws Exception {
        LocalReadActivity local = Robolectric.buildActivity(LocalReadActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LocalReadActivity.class)).setup().get();
        ListView list = (ListView) local.findViewById(R.id.listView);
        // The built-in help archive is listed under the how_to_read_local_comic string with a .rar
        // suffix, so it is found by that name.
        list.performItemClick(null, row(list, local.getString(R.string.how_to_read_local_comic) + ".rar"), 0);
        Intent reader = nextStarted(local);
        assertNotNull("the reader did not open", reader);
        ArrayList<String> pages = reader.getBundleExtra("readinfo").getStringArrayList("fileList");
        assertEquals(2, pages.size());
        // The list is printed as the message, so a failure shows which pages came out empty or
        // missing.
        assertTrue(pages.toString(), new File(pages.get(0)).length() > 0 && new File(pages.get(1)).length() > 0);
    }

    @Test
    public void imagesInTheLocalFolderAreListedAndOpenTogetherAtTheTappedOne() throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "manhuadao/local");
        write(dir, "01.png");
        write(dir, "02.png");
        // A non-picture file sits alongside the two pictures, and it must not appear among the
        // reader's pages.
        write(dir, "notes.txt");
        final LocalReadActivity local = Robolectric.buildActivity(LocalReadActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LocalReadActivity.class)).setup().get();
        ListView list = (ListView) local.findViewById(R.id.listView);
        int position = -1;
        // Unlike row, this loop keeps the last matching position and leaves -1 when nothing
        // matches, which the assertion below catches.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            TextView name = (TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.fileName);
            if ("02.png".equals(name.getText().toString())) {
                position = i;
            }
        }
        assertTrue("the image is not listed", position >= 0);

        list.performItemClick(null, position, 0);
        // Loose pictures open without a worker thread, so no polling is needed here.
        Intent reader = shadowOf(local).getNextStartedActivity();
        assertNotNull(reader);
        assertEquals(ComicPortraitViewActivity.class.getName(), reader.getComponent().getClassName());
        Bundle info = reader.getBundleExtra("readinfo");
        // The localRead key holds the string localRead as its own value, and this marks the
        // hand-over as a local read.
        assertEquals("localRead", info.getString("localRead"));
        ArrayList<String> pages = info.getStringArrayList("fileList");
        assertNotNull(pages);
        assertEquals(2, pages.size());
        // Only membership is checked, since this test does not fix the order of the two pages. The
        // start position is checked through localpageindex instead.
        assertTrue(pages.toString(), pages.contains(new File(dir, "01.png").getAbsolutePath())
                && pages.contains(new File(dir, "02.png").getAbsolutePath()));
        // The reader opens at the tapped picture.
        assertEquals(new File(dir, "02.png").getAbsolutePath(), pages.get(info.getInt("localpageindex")));

        // The picture reader takes the same hand-over.
        LocalPicReadActivity pictures = Robolectric.buildActivity(LocalPicReadActivity.class,
                new Intent(local, LocalPicReadActivity.class).putExtra("readinfo", info)).setup().get();
        String shown = pictures.readerView.getCurrentPagerBean().imgurl;
        assertTrue(shown, shown.startsWith("file://" + dir.getAbsolutePath()) && shown.endsWith(".png"));
    }

    /** Waits for the screen to start the reader (archives are opened on a worker thread). */
    private static Intent nextStarted(LocalReadActivity local) throws InterruptedException {
        // Tries up to 200 times, 50 ms apart, which is about ten seconds in all. Each round runs
        // the main looper, so the worker's hand-back, posted to the main thread, can start the
        // reader. Returns null if nothing was started.
        Intent reader = null;
        for (int i = 0; i < 200 && reader == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
            reader = shadowOf(local).getNextStartedActivity();
        }
        return reader;
    }

    @Test
    public void aSelectedFileStaysSelectedWhenItsRowIsReused() throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "manhuadao/local");
        write(dir, "01.png");
        write(dir, "02.png");
        LocalReadActivity local = Robolectric.buildActivity(LocalReadActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LocalReadActivity.class)).setup().get();
        // Pressed before any row is rendered, so the rows built below already reflect the button's
        // effect on the list.
        local.findViewById(R.id.btnRight_tv).performClick();
        ListView list = (ListView) local.findViewById(R.id.listView);
        int first = row(list, "01.png");
        // A fresh row for 01.png, which is then checked by hand as a tap would do.
        View rowView = list.getAdapter().getView(first, null, list);
        ((CheckBox) rowView.findViewById(R.id.checkbox)).setChecked(true);
        // scrolling hands the same row view to the other file
        list.getAdapter().getView(row(list, "02.png"), rowView, list);
        // A new row for 01.png must read its checked state from the adapter's data, not from
        // whatever the reused view last showed.
        CheckBox firstBox = (CheckBox) list.getAdapter().getView(first, null, list).findViewById(R.id.checkbox);
        assertTrue("01.png lost its selection", firstBox.isChecked());
    }
}
