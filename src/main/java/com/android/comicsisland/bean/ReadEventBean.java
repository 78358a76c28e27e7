/*
 * Holds no state of its own; it only groups the nested per-chapter event record.
 */
package com.android.comicsisland.bean;

/**
 * Reading statistics sent to the server in batches.
 */
public class ReadEventBean {

    /**
     * One chapter-read event: the comic, the chapter (id, name, number), whether it is the last
     * chapter ("1"), whether it was locked (1) and when it happened.
     */
    public static class MultiReadBean {
        public String bigbookid;
        public String bigbookname;
        public String partid;
        public String partname;
        public String partnumber;
        public String islastpart;
        /**
         * Unlike islastpart, locked is an int, so it is compared with 1 rather than "1".
         */
        public int locked;
        public long time;
    }
}
