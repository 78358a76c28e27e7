/*
 * Viewer event carrying one boolean; dispatchAddBookmark hands it to each listener's addBookmark.
 */
package com.peltario.txtreaderlib.viewer.event;

import com.peltario.txtreaderlib.viewer.TextViewer;

public class FlagEvent extends ViewerEvent {
    public boolean flag;

    public FlagEvent(TextViewer sender, boolean flag2) {
        super(sender);
        this.flag = flag2;
    }
}
