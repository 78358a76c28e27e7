/*
 * Mutable pair of a view and the canvas to draw on. AndroidKJFileView keeps one instance and calls
 * setTarget before each frame, so holders are reused rather than created per draw.
 */
package com.peltario.txtreaderlib.viewer;

import android.graphics.Canvas;
import android.view.View;

public class ViewCanvasHolder implements Renderable {
	public View view;
	public Canvas canvas;

	public ViewCanvasHolder() {
		this(null, null);
	}

	public ViewCanvasHolder(View view, Canvas canvas) {
		this.view = view;
		this.canvas = canvas;
	}

	public void setTarget(View view, Canvas canvas) {
		this.view = view;
		this.canvas = canvas;
	}
}
