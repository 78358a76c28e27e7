/*
 * Result of ChapterReader.readIndex: the file's book field as id, its key as name, the write time,
 * and the record indexes in file order. Each lookup first matches a key against id or name, then
 * scans itemIndexes linearly; a null or empty key matches any file.
 */
package com.peltario.txtreaderlib.file.koc.model;

/**
 * Header of a chapter cache file: book/chapter id, name, save time and the indexes of the items it
 * holds.
 */
public class ChapterIndex {

    public String id;
    public String name;
    public long time;
    public int[] itemIndexes;

    private boolean keyMatches(String key) {
        // Either field may match, so a file can be found by its book id or by its key.
        return key == null || key.length() == 0 || key.equals(id) || key.equals(name);
    }

    public boolean hasIndex(int index) {
        if (itemIndexes != null) {
            for (int i : itemIndexes) {
                if (i == index) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The file is the one for this key and holds item index. */
    public boolean contains(String key, int index) {
        return keyMatches(key) && hasIndex(index);
    }

    public boolean hasChapter(String key, int chapter) {
        return contains(key, chapter);
    }

    /**
     * Whether chapter is held; range (when given, two or more slots) receives the first and last
     * index of the run of consecutive held chapters around it.
     */
    public boolean hasChapterRange(int chapter, int[] range) {
        if (!hasIndex(chapter)) {
            return false;
        }
        int first = chapter;
        // Walks outward one index at a time, each step being a linear scan. With held indexes 3,
        // 4, 5, 8 and chapter 4, the range is [3, 5].
        while (hasIndex(first - 1)) {
            first--;
        }
        int last = chapter;
        while (hasIndex(last + 1)) {
            last++;
        }
        if (range != null && range.length >= 2) {
            range[0] = first;
            range[1] = last;
        }
        return true;
    }

    /** How many items the file holds when it is the one for this key, else 0. */
    public int getPageCount(String key) {
        // An index that appears twice in the file is counted twice.
        return keyMatches(key) && itemIndexes != null ? itemIndexes.length : 0;
    }
}
