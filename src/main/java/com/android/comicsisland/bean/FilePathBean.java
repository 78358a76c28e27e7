/*
 * Built with both values at once; position is the list index to return to when this folder is
 * shown again.
 */
package com.android.comicsisland.bean;

import java.io.File;

/** A folder on the directory browser's back stack and the list position it was left at. */
public class FilePathBean {

    public File file;
    public int position;

    public FilePathBean(File file, int position) {
        this.file = file;
        this.position = position;
    }
}
