/*
 * Tracks a position within a total length, plus the current chapter name.
 */
package com.peltario.txtreaderlib.viewer.model;

import java.io.Serializable;

/**
 * 阅读进度
 */
public final class ReadProgress implements Serializable {

    private static final long serialVersionUID = 1L;
    public long position = 0;
    public long length = 0;
    public String chapterName;
    
    public ReadProgress() {

    }

    /**
     * A position of 0 counts as no position.
     */
    public boolean hasPosition() {
        return position > 0;
    }


}
