/*
 * Keeps one process-wide static map from integer IDs to renderers, so code can register a view,
 * fetch it by ID or drop it.
 */
package com.peltario.txtreaderlib.viewer.cache;

import android.util.SparseArray;

import com.peltario.txtreaderlib.viewer.render.Renderer;

public final class ViewRegistry {
    private static SparseArray<Renderer> views = new SparseArray<>();

    public static Renderer getView(int viewID) {
        // SparseArray.get returns null for an unknown ID.
        Renderer view = views.get(viewID);
        return view == null ? null : view;
    }

    public static void putView(int variableID, Renderer view) {
        if (views != null) {
            views.put(variableID, view);
        }
    }

    public static void removeView(int variableID) {
        if (views != null) {
            views.remove(variableID);
        }
    }
}
