package com.peltario.txtreaderlib.viewer.book;

import java.io.Serializable;

/**
 * A book the reader knows: its path, title, format and when it was last opened.
 */
public class BookEntry implements Serializable {
    public long id;
    public String path;
    public String title;
    public String author;
    public int format;
    public long size;
    public long lastOpenTime;
}
