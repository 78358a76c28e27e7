/*
 * Builds the reader's bottom menu of seven command buttons. It also holds a viewer reference for
 * other code and a night-mode flag whose glyph is shown on the day/night button. The progress
 * methods only set the view's tag, which nothing here reads.
 */
package com.peltario.txtreaderlib.widget;

import android.content.Context;
import android.widget.TextView;

import com.peltario.txtreaderlib.viewer.ReadPageController;

/**
 * Bottom menu of the reader: contents (201), download (202), previous chapter (204), day/night (203),
 * next chapter (205), themes (206), more (207).
 */
public class KReaderBottomNew extends MenuPanel {

    private ReadPageController viewer;
    private final TextView dayNightButton;
    private boolean nightModel;

    public KReaderBottomNew(Context context) {
        super(context);
        addButton("\u2630", 201);
        addButton("\u2913", 202);
        addButton("\u00ab", 204);
        // This button is kept so setnightModel can swap its glyph later.
        dayNightButton = addButton("\u263e", 203);
        addButton("\u00bb", 205);
        addButton("Aa", 206);
        addButton("\u22ef", 207);
    }

    public void setViewer(ReadPageController viewer) {
        // Only stored and returned; no code here calls the viewer.
        this.viewer = viewer;
    }

    public ReadPageController getViewer() {
        return viewer;
    }

    /** Shows the sun when the reader is in night mode (tap for day), the moon otherwise. */
    public void setnightModel(boolean night) {
        nightModel = night;
        dayNightButton.setText(night ? "\u2600" : "\u263e");
    }

    public boolean isNightModel() {
        return nightModel;
    }

    /** The chapter changed: progress restarts at the chapter start. */
    public void resetProgress() {
        // Stores 0 as the view tag; syncProgress replaces it with null.
        setTag(0);
    }

    /** Progress follows the reader again after a chapter change. */
    public void syncProgress() {
        setTag(null);
    }
}
