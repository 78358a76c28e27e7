/*
 * Gesture tool for HTML pages that reacts only to taps: its scroll direction is 0 and its
 * long-press, drag-end and scroll hooks are empty. A tap is routed by its vertical margin zone;
 * zones 1 and 3 issue a command when the settings report bookmarked and otherwise switch
 * auto-scroll on, and zone 2 issues one only when middle taps are enabled.
 */
package com.peltario.txtreaderlib.viewer.gesture;

import com.peltario.txtreaderlib.viewer.TextViewer;

public class HtmlPanTool extends PanTool {

	public static final String TOOL_NAME = "Html.PanTool";

	@Override
	public CharSequence getName() {
		return TOOL_NAME;
	}

	@Override
	protected int getScrollDirection() {
		return 0;
	}

	@Override
	protected void onScroll(int direction) {
	}

	@Override
	protected void onLongPress(int x, int y) {
	}

	@Override
	protected void onDragEnd(int x, int y) {
	}

	@Override
	protected void onClick(int x, int y) {
		TextViewer host = getController();
		switch (host.settings.margins.verticalZone(y)) {
			case 1:
				if (host.settings.isBookmarked())
					host.handleCommand(117);
				else
					getController().setAutoScroll(true);
				break;
			case 2:
				if (host.settings.highlight.middleTapEnabled)
					host.handleCommand(120);
				break;
			case 3:
				if (host.settings.isBookmarked())
					host.handleCommand(116);
				else
					getController().setAutoScroll(true);
				break;
		}
	}


	/** The page itself scrolls with the finger (the web view is not scrolling it). */
	public boolean isSelecting() {
		return false;
	}
}
