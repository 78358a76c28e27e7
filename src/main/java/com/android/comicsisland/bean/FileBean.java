/*
 * Public file and tick flag; isCheck defaults to false, so new entries start unticked.
 */
package com.android.comicsisland.bean;

import java.io.File;

/** A file of the local comic picker and whether it is ticked. */
public class FileBean {

    public File file;
    public boolean isCheck;
}
