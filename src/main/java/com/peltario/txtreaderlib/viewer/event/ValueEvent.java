/*
 * Viewer event carrying a type code and an optional extra object; the TYPE constants give page,
 * chapter and book as 1, 2 and 3.
 */
package com.peltario.txtreaderlib.viewer.event;

import com.peltario.txtreaderlib.viewer.TextViewer;

public class ValueEvent extends ViewerEvent {
    public static final int TYPE_BOOK = 3;
    public static final int TYPE_CHAPTER = 2;
    public static final int TYPE_PAGE = 1;
    public Object extra;
    public int retries = 0;
    public int type;

    public ValueEvent(TextViewer sender, int type2, Object extra2) {
        super(sender);
        this.extra = extra2;
        this.type = type2;
    }

    public ValueEvent(TextViewer sender, int type2) {
        this(sender, type2, (Object) null);
    }

    /**
     * True when no extra was supplied, as with the two-argument constructor.
     */
    public boolean isEmpty() {
        return this.extra == null;
    }
}
