/*
 * Marks a reading position by a chapter offset and a page offset, together with a progress percent
 * and a timestamp.
 */
package com.peltario.txtreaderlib.viewer.model;

import java.io.Serializable;

/**
 * 阅读状态所在位置
 */
public class ReadPosition implements Serializable {

    private static final long serialVersionUID = 1L;
    public long chapterOffset = 0;
    public long pageOffset = 0;
    public float percent = 0;
    public long timestamp = 0;

    public ReadPosition() {
        chapterOffset = 0;
    }

    public ReadPosition(long loffset) {
        chapterOffset = loffset;
    }

    public ReadPosition(long loffset, long poffset) {
        chapterOffset = loffset;
        pageOffset = poffset;
    }

    /**
     * Copies only the two offsets; percent and timestamp start at 0.
     */
    public ReadPosition(ReadPosition pos) {
        chapterOffset = pos.chapterOffset;
        pageOffset = pos.pageOffset;
    }

}
