/*
 * Resolves the reader's own file folder on each call and creates it if it is missing; getRootFile
 * only builds a path under it and creates no file.
 */
package com.peltario.txtreaderlib.reader;

import com.peltario.txtreaderlib.viewer.AppContext;

import java.io.File;

/**
 * Files the reader keeps for itself (entries unpacked from archives): in the "reader" folder of
 * the app's storage root, or of the system temp folder when no root is set.
 */
public class ReaderFiles {

    public static File getRootDir() {
        String root = AppContext.getRootPath();
        File dir = new File(root != null ? root : System.getProperty("java.io.tmpdir"), "reader");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    public static File getRootFile(String name) {
        return new File(getRootDir(), name);
    }
}
