/*
 * Pairs two public fields with no logic; both are null until a caller assigns them.
 */
package com.android.comicsisland.bean;

import java.io.File;

/** A comic archive (zip/rar) and the folder (path) it was unpacked into. */
public class CompressFileBean {

    public File file;
    public String path;
}
