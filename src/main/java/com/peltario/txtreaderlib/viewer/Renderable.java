/*
 * Marker interface with no methods, implemented by ViewCanvasHolder.
 */
package com.peltario.txtreaderlib.viewer;

public interface Renderable {
}
