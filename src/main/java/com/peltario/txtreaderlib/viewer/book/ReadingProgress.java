package com.peltario.txtreaderlib.viewer.book;

import java.io.Serializable;

/**
 * Where reading stopped in a book: chapter, position in it, overall percent and time.
 */
public class ReadingProgress implements Serializable {
    public long id;
    public String path;
    public int chapterIndex;
    public long position;
    public float percent;
    public long time;
}
