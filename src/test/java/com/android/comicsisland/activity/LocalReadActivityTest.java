package com.android.comicsisland.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.widget.ListView;
import android.widget.TextView;

import com.android.comicsisland.testing.LocalServer;
import com.comics.hotoon.oversea.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** J17: reading a comic zip put in the local folder (LocalReadActivity, then the reader with the extracted pages). */
@RunWith(RobolectricTestRunner.class)
public class LocalReadActivityTest {

    @Before
    public void setUp() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    private static File writeZip(File dir) throws Exception {
        dir.mkdirs();
        File zip = new File(dir, "vol1.zip");
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
        for (String name : new String[] {"vol1/01.png", "vol1/02.png", "vol1/notes.txt"}) {
            out.putNextEntry(new ZipEntry(name));
            out.write(name.getBytes("UTF-8"));
            out.closeEntry();
        }
        out.close();
        return zip;
    }

    @Test
    public void aZipInTheLocalFolderIsListedAndOpensItsImagesInOrder() throws Exception {
        writeZip(new File(Environment.getExternalStorageDirectory(), "manhuadao/local"));
        final LocalReadActivity local = Robolectric.buildActivity(LocalReadActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LocalReadActivity.class)).setup().get();
        ListView list = (ListView) local.findViewById(R.id.listView);
        int position = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            TextView name = (TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.fileName);
            if ("vol1.zip".equals(name.getText().toString())) {
                position = i;
            }
        }
        assertTrue("the zip is not listed", position >= 0);

        list.performItemClick(null, position, 0);
        final Intent[] reader = new Intent[1];
        assertTrue(LocalServer.await(new Callable<Boolean>() {
            public Boolean call() {
                reader[0] = shadowOf(local).getNextStartedActivity();
                return reader[0] != null;
            }
        }, 15000));
        assertEquals(ComicPortraitViewActivity.class.getName(), reader[0].getComponent().getClassName());
        Bundle info = reader[0].getBundleExtra("readinfo");
        assertEquals("localRead", info.getString("localRead"));
        ArrayList<String> pages = info.getStringArrayList("fileList");
        assertNotNull(pages);
        assertEquals(2, pages.size());
        assertTrue(pages.get(0), pages.get(0).endsWith("vol1/01.png") && new File(pages.get(0)).isFile());
        assertTrue(pages.get(1).endsWith("vol1/02.png"));

        // The picture reader takes the same hand-over.
        LocalPicReadActivity pictures = Robolectric.buildActivity(LocalPicReadActivity.class,
                new Intent(local, LocalPicReadActivity.class).putExtra("readinfo", info)).setup().get();
        assertEquals("1/2", ((TextView) pictures.findViewById(R.id.comicRead_bottomLay_progress)).getText().toString());
    }
}
