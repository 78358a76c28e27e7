package com.peltario.txtreaderlib;

import com.peltario.txtreaderlib.viewer.TextViewer;
import com.peltario.txtreaderlib.viewer.cache.ReaderController2;
import com.peltario.txtreaderlib.viewer.cache.ViewRegistry;
import com.peltario.txtreaderlib.viewer.geom.TextLine;
import com.peltario.txtreaderlib.viewer.layout.NullReaderCallback;
import com.peltario.txtreaderlib.viewer.render.TextDrawer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.*;

/**
 * Native graphics mode runs real Android graphics code in Robolectric rather than stubs, for the
 * text layout.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EncodingsTest {
    private String firstLine(String charset, boolean bom) throws Exception {
        File f = File.createTempFile("enc", ".txt");
        FileOutputStream out = new FileOutputStream(f);
        // getBytes for UTF-16LE or UTF-16BE writes no mark on its own, so U+FEFF is written
        // explicitly in the file's charset.
        if (bom) out.write("\uFEFF".getBytes(charset));
        out.write("你好世界 Hello\n第二行\n".getBytes(charset));
        out.close();
        ViewRegistry.putView(1, new TextDrawer());
        TextViewer viewer = new TextViewer();
        viewer.source = new NullReaderCallback() { @Override public String checkTable(String n) { return n; } };
        viewer.settings.setBounds(0, 0, 1080, 1920);
        viewer.openBook(f.getPath());
        TextLine l = ((ReaderController2) viewer.engine).getLayout().lines.get(0);
        // trim drops the line break but not U+FEFF, so a mark left in the text would fail the
        // comparison.
        return new String(l.chars, 0, l.length).trim();
    }

    @Test
    public void decodesEncodings() throws Exception {
        // GBK and UTF-8 without a mark have to be told apart from the bytes alone.
        assertEquals("你好世界 Hello", firstLine("GBK", false));
        assertEquals("你好世界 Hello", firstLine("UTF-8", false));
        assertEquals("你好世界 Hello", firstLine("UTF-8", true));
        assertEquals("你好世界 Hello", firstLine("UTF-16LE", true));
        assertEquals("你好世界 Hello", firstLine("UTF-16BE", true));
    }

    @Test
    public void readsTxtInsideZip() throws Exception {
        File f = File.createTempFile("book", ".zip");
        java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(new FileOutputStream(f));
        zip.putNextEntry(new java.util.zip.ZipEntry("a/chapter1.txt"));
        zip.write("第一章 开始\n正文内容。\n".getBytes("UTF-8"));
        zip.closeEntry();
        zip.putNextEntry(new java.util.zip.ZipEntry("a/chapter2.txt"));
        zip.write("第二章 继续\n".getBytes("UTF-8"));
        zip.closeEntry();
        zip.close();
        ViewRegistry.putView(1, new TextDrawer());
        TextViewer viewer = new TextViewer();
        viewer.source = new NullReaderCallback() { @Override public String checkTable(String n) { return n; } };
        viewer.settings.setBounds(0, 0, 1080, 1920);
        viewer.openBook(f.getPath());
        assertEquals(1, viewer.getEngineType());
        TextLine l = ((ReaderController2) viewer.engine).getLayout().lines.get(0);
        // The first line comes from chapter1, the first entry written to the zip.
        assertEquals("第一章 开始", new String(l.chars, 0, l.length).trim());
    }
}
