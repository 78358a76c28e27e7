/*
 * Builds a book from the picture files of one folder. open lists the folder and keeps the regular
 * files whose names pass isPicture. Each one becomes a page holding its absolute path, so
 * getImageSource only ever returns a path to load, never bytes.
 */
package com.peltario.txtreaderlib.reader.parser.zip;

import com.peltario.txtreaderlib.file.Entry;

import java.io.File;
import java.util.Arrays;

/**
 * The pictures of a folder as a book, sorted by name. Opened with a picture's path, it starts at
 * that picture; opened with the folder, at the first one.
 */
public class DirImageDecoder extends BookTheme {

    @Override
    public boolean open(String path) {
        // open always starts from close(), and every failure below returns before opened is set to
        // true.
        close();
        File target = new File(path);
        File dir = target.isDirectory() ? target : target.getParentFile();
        // A bare name such as "a.jpg" has no parent File, so there is no folder to list.
        if (dir == null) {
            return false;
        }
        File[] files = dir.listFiles();
        if (files == null) {
            return false;
        }
        // File order compares path text, so "10.jpg" sorts before "2.jpg"; pages keep this order.
        Arrays.sort(files);
        for (File f : files) {
            if (f.isFile() && isPicture(f.getName())) {
                pages.add(new Entry(f.getName(), f.getAbsolutePath(), (short) 1, true));
            }
        }
        if (pages.isEmpty()) {
            return false;
        }
        filePath = dir.getAbsolutePath();
        position = 0;
        // For a picture path, position has just been set to 0 and openEntry is given that
        // picture's absolute path to start from it.
        if (!target.isDirectory()) {
            openEntry(target.getAbsolutePath());
        }
        opened = true;
        return true;
    }

    @Override
    public ImageSource getImageSource() {
        Entry page = getCurrentChapter();
        return page != null ? new ImageSource(null, page.path) : null;
    }

    @Override
    public CharSequence getSummary() {
        return "DIR";
    }

    public String getDirectoryPath() {
        return filePath;
    }

    @Override
    public boolean isDirectory() {
        return true;
    }
}
