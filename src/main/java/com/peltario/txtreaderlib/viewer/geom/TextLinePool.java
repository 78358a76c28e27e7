/*
 * Keeps one shared queue of spare TextLine objects so lines are reused instead of allocated. Every
 * access to the list is synchronized on the class. recycle resets each line and adds it at the
 * tail, and obtain takes from the head.
 */
package com.peltario.txtreaderlib.viewer.geom;

import java.util.LinkedList;
import java.util.List;

public final class TextLinePool {

    private static List<TextLine> pool = new LinkedList<TextLine>();

    public static synchronized TextLine obtain() {
        TextLine line;

        if (!pool.isEmpty()) {
            line = pool.get(0);
            pool.remove(0);
            // A null entry taken from the list is dropped and a new line is created instead.
            if (line != null) {
                line.reset();
                return line;
            }
        }

        line = new TextLine();

        return line;
    }

    public static synchronized void recycle(TextLine line) {
        if (line != null) {
            line.reset();
            pool.add(pool.size(), line);
        }
    }

    public static synchronized void clearPool() {
        pool.clear();
    }

    public static void prepare() {
    }
}
