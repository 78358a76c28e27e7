/*
 * Base class of the event types here, holding the sending TextViewer and an optional ReaderView
 * callback. Only package code can set the callback; the public constructor leaves it null.
 */
package com.peltario.txtreaderlib.viewer.event;

import com.peltario.txtreaderlib.viewer.TextViewer;
import com.peltario.txtreaderlib.viewer.cache.ReaderView;

public class ViewerEvent {
    public ReaderView callback;
    public TextViewer viewer;

    ViewerEvent(TextViewer sender, ReaderView callback2) {
        this.viewer = sender;
        this.callback = callback2;
    }

    public ViewerEvent(TextViewer sender) {
        this(sender, (ReaderView) null);
    }
}
