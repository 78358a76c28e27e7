/*
 * Viewer event carrying a text string. The package-private constructor also attaches a ReaderView
 * callback, and the public one leaves it null.
 */
package com.peltario.txtreaderlib.viewer.event;

import com.peltario.txtreaderlib.viewer.TextViewer;
import com.peltario.txtreaderlib.viewer.cache.ReaderView;

public class TextEvent extends ViewerEvent {
    public String text;

    public TextEvent(String newText, TextViewer sender) {
        super(sender);
        this.text = newText;
    }

    TextEvent(String newText, TextViewer sender, ReaderView callback) {
        super(sender, callback);
        this.text = newText;
    }
}
