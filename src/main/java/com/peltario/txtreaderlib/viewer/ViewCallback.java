/*
 * Contract between a page controller and its display view, covering redraw requests, controller
 * attach and detach, action and key routing, animation release, background refresh and title
 * lookup.
 */
package com.peltario.txtreaderlib.viewer;

import com.peltario.txtreaderlib.viewer.geom.IntRect;

public interface ViewCallback {
	public void invalidateRegion(boolean immediate, IntRect rc);

	public void attachController(TextViewer controller, boolean attach);

	public boolean isKeyConsumed(int key);

	public boolean handleAction(int action, Object param);

	public void release();

	public void refresh();

	public String getTitle();

	/** The user touched the page (hides transient views). */
	default void onUserTouch() {
	}
}
