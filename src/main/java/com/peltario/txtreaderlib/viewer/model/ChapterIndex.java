/*
 * Keeps chapters in a TreeSet ordered by Chapter.compareTo and searches them in that order.
 * TreeSet treats a compareTo result of 0 as a duplicate, so a chapter that compares as 0 against
 * one already present is not added.
 */
package com.peltario.txtreaderlib.viewer.model;

import java.util.Iterator;
import java.util.TreeSet;

/**
 * 排序后的章节目录。
 * 
 * 按照章节开始位置排序
 */
public class ChapterIndex extends TreeSet<Chapter> {

    /**
     * Reusable Chapter passed to Range.intersect as its second argument.
     */
    private Chapter probe = new Chapter();
    
    public ChapterIndex findOverlapping(Chapter item) {
        ChapterIndex clist = new ChapterIndex();
        Iterator<Chapter> c = this.iterator();
        while (c.hasNext()) {
            Chapter info = c.next();
            // Iteration runs in start order, so once a chapter starts after the item's end, no
            // later chapter can overlap it.
            if (info.range.start > item.range.end) {
                break;
            }

            if (info.isComplete() && info.overlapsRange(item, probe)) {
                clist.add(info);
            }
        }

        return clist;
    }
    
    /**
     * 获取所在章节
     */
    public Chapter findAt(long bytePos) {
        Iterator<Chapter> c = this.iterator();
        while (c.hasNext()) {
            Chapter info = c.next();
            // Same early stop: later chapters start even further past bytePos.
            if (info.range.start > bytePos) {
                break;
            }

            if (info.isComplete() && info.containsPosition(bytePos)) {
                return info;
            }
        }

        return null;
    }

    public Chapter findByName(String name) {
        Iterator<Chapter> c = this.iterator();
        // Comparing lengths first skips equalsIgnoreCase for most names.
        final int len = name.length();
        while (c.hasNext()) {
            Chapter info = c.next();
            if (info.name.length() == len) {
                if (info.name.equalsIgnoreCase(name)) {
                    return info;
                }
            }
        }

        return null;
    }

}
