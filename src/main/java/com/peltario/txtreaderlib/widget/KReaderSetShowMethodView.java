/*
 * Builds a MenuPanel holding one button, command 136, and keeps the viewer it was built for; the
 * viewer can be read back but is not used here.
 */
package com.peltario.txtreaderlib.widget;

import android.content.Context;

import com.peltario.txtreaderlib.viewer.ReadPageController;

/**
 * Panel of the page-turning methods of the reader.
 */
public class KReaderSetShowMethodView extends MenuPanel {

    private final ReadPageController viewer;

    public KReaderSetShowMethodView(Context context, ReadPageController viewer) {
        super(context);
        this.viewer = viewer;
        addButton("\u21c4", 136);
    }

    public ReadPageController getViewer() {
        return viewer;
    }
}
