/*
 * Viewer event carrying a start and end position plus an arbitrary payload object.
 */
package com.peltario.txtreaderlib.viewer.event;

import com.peltario.txtreaderlib.viewer.TextViewer;
import com.peltario.txtreaderlib.viewer.span.RangeNode;

public class PayloadEvent extends ViewerEvent {
    public Object data;
    /**
     * -1 marks an unset position; the constructor overwrites both.
     */
    public int endPos = -1;
    public int startPos = -1;

    public PayloadEvent(TextViewer sender, int start, int end, Object data2) {
        super(sender);
        this.startPos = start;
        this.endPos = end;
        this.data = data2;
    }

    public boolean hasAttachment() {
        // True only when the payload is a RangeNode; any other payload type counts as no
        // attachment.
        return this.data != null && (this.data instanceof RangeNode);
    }
}
