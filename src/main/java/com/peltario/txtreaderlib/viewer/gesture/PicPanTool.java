/*
 * Gesture tool for paged picture views that pans, pinch-scales and turns pages. A press snapshots
 * the layout offset; drags that leave the click slop pan the view by incremental deltas while it
 * is not zoomed, and on drag end the offset is snapped through computeIntOffset or restored from
 * the snapshot. When the layout mode is 1 or 2, drag end also enters STATE_SCROLL so
 * PanTool.touchUp calls onScroll, which turns pages on horizontal swipes. Pinches rescale the font
 * scale relative to its value at pinch start, and taps choose a page turn or an auto-scroll toggle
 * from their margin zone.
 */
package com.peltario.txtreaderlib.viewer.gesture;

import com.peltario.txtreaderlib.viewer.TextViewer;
import com.peltario.txtreaderlib.viewer.cache.PagedReader;
import com.peltario.txtreaderlib.viewer.cache.PicView;
import com.peltario.txtreaderlib.viewer.event.ValueEvent;
import com.peltario.txtreaderlib.viewer.geom.FloatRect;
import com.peltario.txtreaderlib.viewer.geom.IntPoint;
import com.peltario.txtreaderlib.viewer.geom.IntRect;
import com.peltario.txtreaderlib.viewer.geom.PageLayout;

public class PicPanTool extends PanTool {

	public static final String TOOL_NAME = "Pic.PanTool";

	@Override
	public CharSequence getName() {
		return TOOL_NAME;
	}

	@Override
	public boolean touchDown(int pointerId, int x, int y) {
		// Each press starts with edgeMode 0 and a copy of the current offset, which onDragEnd
		// restores when no snapped offset is available.
		edgeMode = 0;
		savedZoomState = (FloatRect) ((PicView) getPageView()).getLayout().offset.clone();
		return super.touchDown(pointerId, x, y);
	}

	/**
	 * Swipes count only when the layout has a size and its mode is 1 or 2; otherwise 0 keeps drag
	 * end from entering the scrolling state.
	 */
	@Override
	protected int getScrollDirection() {
		if (getPageView() instanceof PicView) {
			PageLayout layout = ((PicView) getPageView()).getLayout();
			if (!layout.hasSize())
				return 0;
			if (layout.mode == 1 || layout.mode == 2)
				return super.computeSwipeDirection();
			return 0;
		}
		return 0;
	}

	@Override
	protected void addPoint(int x, int y, int dx, int dy) {
		super.addPoint(x, y, dx, dy);
		// While only the down point and this one exist and this one is within CLICK_SLOP, it is
		// removed again, so tiny first moves neither grow the point list nor pan.
		if (points.size() <= 2 && isWithinRadius(x, y, 1)) {
			points.remove(points.size() - 1);
		} else {
			if (!getPageView().isZoomed()) {
				// dragOrigin at (-1,-1) means no pan has happened in this press, so the first pan
				// measures from the down point.
				if (dragOrigin.x == -1 && dragOrigin.y == -1) {
					dragOrigin.copyFrom(points.get(0));
					panOffset.set(0, 0);
				}
				// Pans by the distance from the origin, then moves the origin to this point so
				// each pan is incremental: origin (100,100) and finger (130,90) pan by (-30,10)
				// and make (130,90) the new origin.
				IntPoint lastPoint = new IntPoint(points.get(points.size() - 1));
				lastPoint.x -= dragOrigin.x;
				lastPoint.y -= dragOrigin.y;
				if (Math.abs(lastPoint.x) > 1 || Math.abs(lastPoint.y) > 1) {
					panBy(-lastPoint.x, -lastPoint.y);
					panOffset.x -= lastPoint.x;
					panOffset.y -= lastPoint.y;
					dragOrigin.copyFrom(points.get(points.size() - 1));
				}
			}
		}
	}

	@Override
	protected void onScroll(int direction) {
		TextViewer host = getController();
		// Only the horizontal directions turn pages, both gated by the page-turn-keys setting; 1
		// goes back and 2 forward.
		switch (direction) {
			case 1:
				if (host.settings.highlight.pageTurnKeysEnabled)
					prevPage();
				break;
			case 2:
				if (host.settings.highlight.pageTurnKeysEnabled)
					nextPage();
				break;
		}
	}

	@Override
	public boolean pinchStart(int pointerId1, int x1, int y1, int x2, int y2) {
		super.pinchStart(pointerId1, x1, y1, x2, y2);
		// The base scale is read only if the pinch was accepted, since PanTool ignores a pinch
		// start during a long press.
		if (isZooming())
			baseScale = ((PicView) getPageView()).getFontScale();
		return true;
	}

	@Override
	protected void onPinch(int x1, int y1, int x2, int y2, double startSpan, double lastSpan) {
		if (startSpan > 0 && lastSpan > 0) {
			// Scale is proportional to finger distance: base 1.0 with the span going from 200 to
			// 300 gives 1.5, clamped to 0.2..5.0, and is reported as the integer percentage 150.
			float scaleNew = (float) (lastSpan / startSpan * baseScale);
			PicView view = (PicView) getPageView();
			TextViewer viewer = view.getHost();
			if (scaleNew < 0.2f)
				scaleNew = 0.2f;
			if (scaleNew > 5.0f)
				scaleNew = 5.0f;
			// Nothing is set or dispatched when the clamped scale equals the current one.
			if (scaleNew != view.getFontScale()) {
				view.setFontScale(scaleNew);
				ValueEvent event = new ValueEvent(viewer, 3, Integer.valueOf(((int) (scaleNew * 100))));
				viewer.dispatchValueChanged(event);
			}
		}
	}

	@Override
	protected void onLongPress(int x, int y) {
	}

	@Override
	protected void onDragEnd(int x, int y) {
		// A drag that began and left the slop inside the right edge zone ends as an adjustment
		// instead of a pan.
		if (isRightZone()) {
			finishAdjust(x, y);
		} else {
			final PageLayout layout = ((PicView) getPageView()).getLayout();
			IntPoint pending = layout.computeIntOffset();
			// Without a snapped offset the offset saved at touchDown is restored; a non-zero
			// snapped offset is applied to the view.
			if (pending == null) {
				if (savedZoomState != null)
					layout.offset.copyFrom(savedZoomState);
				savedZoomState = null;
			} else {
				if (pending.x != 0 || pending.y != 0)
					applyTouchPoint(pending);
			}
			getController().notifyListener(false, null);
			// Must run before touchUp checks isScrolling, which is what routes the swipe to
			// onScroll.
			if (getScrollDirection() != 0)
				setState(STATE_SCROLL);
		}
	}

	@Override
	protected void onClick(int x, int y) {
		// Taps in zone 0 on either axis are ignored; when invertTapZones is non-zero the vertical
		// zone replaces the horizontal one.
		int gx = getLayout().margins.horizontalZone(x);
		int gy = getLayout().margins.verticalZone(y);
		if (gx == 0 || gy == 0)
			return;
		TextViewer host = getController();
		if (host.settings.highlight.invertTapZones != 0)
			gx = gy;
		// A tap while the viewer is not ready to draw refreshes the engine instead of acting on
		// the zone.
		if (!host.isReadyToDraw()) {
			host.refreshEngine();
			host.notifyListener(true, null);
			return;
		}
		switch (gx) {
			case 1:
				if (host.settings.isBookmarked())
					prevPage();
				else
					toggleMenu();
				break;
			case 2:
				if (host.settings.highlight.middleTapEnabled)
					toggleMenu();
				break;
			case 3:
				if (host.settings.isBookmarked())
					nextPage();
				else
					toggleMenu();
				break;
		}
	}

	protected void zoomIn() {
		getController().handleCommand(123);
	}

	protected void zoomOut() {
		getController().handleCommand(124);
	}

	/**
	 * Both page turns do nothing when the controller has no engine.
	 */
	protected void nextPage() {
		if (getController().hasEngine())
			getController().handleCommand(116);
	}

	protected void prevPage() {
		if (getController().hasEngine())
			getController().handleCommand(117);
	}

	protected void toggleMenu() {
		TextViewer host = getController();
		host.setAutoScroll(!host.settings.isBookmarked());
	}

	/**
	 * Font scale when a pinch or adjustment began; 0 means none is in progress.
	 */
	private float baseScale = 0;
	private IntPoint dragOrigin = new IntPoint(-1, -1);
	private IntPoint panOffset = new IntPoint(0, 0);
	private IntPoint panDelta = new IntPoint(0, 0);
	/**
	 * Selects which value the adjustment methods change: 1 for the page-layout size, anything else
	 * for the font scale.
	 */
	private int edgeMode = 0;

	private int startLevel = 0;

	private FloatRect savedZoomState = null;

	/**
	 * The host must be a PagedReader; most paths further cast it to PicView.
	 */
	protected final PagedReader getPageView() {
		return (PagedReader) host;
	}

	@Override
	public void reset() {
		super.reset();
		baseScale = 0;
		// Restores the sentinel so the next drag re-seeds its origin.
		dragOrigin.x = dragOrigin.y = -1;
		panOffset.x = panOffset.y = 0;
		edgeMode = 0;
	}

	private boolean isRightZone() {
		return getCommonZone() == 3;
	}

	/**
	 * Starts an adjustment by reporting the starting value: the layout size, replaced by 50 when
	 * negative, or the font scale as a percentage.
	 */
	private void beginAdjust(int x, int y) {
		TextViewer viewer = getController();
		if (edgeMode == 1) {
			if ((startLevel = viewer.settings.pageLayout.size) < 0)
				startLevel = 50;
			viewer.dispatchValueChanged(new ValueEvent(viewer, 1, Integer.valueOf(startLevel)));
		} else {
			PagedReader reader = (PagedReader) host;
			baseScale = reader.getFontScale();
			viewer.dispatchValueChanged(new ValueEvent(viewer, 3, Integer.valueOf((int) (baseScale * 100))));
		}
	}

	private void continueAdjust(int x, int y) {
		TextViewer viewer = getController();
		if (edgeMode == 1) {
			// The level moves with vertical travel over twice the margin height, scaled by the
			// room left in that direction and clamped to 2..100: from 50, a 200-pixel upward drag
			// on an 800-pixel height gives ratio 0.125 and level 56.
			float ratio = (float) (points.get(0).y - y) / viewer.settings.margins.getHeight() / 2;
			int level;
			if (ratio < 0)
				level = (int) (startLevel + ratio * (startLevel - 2));
			else
				level = (int) (startLevel + ratio * (100 - startLevel));
			if (level < 2)
				level = 2;
			if (level > 100)
				level = 100;
			if (viewer.settings.pageLayout.size != level)
				viewer.dispatchValueChanged(new ValueEvent(viewer, 1, Integer.valueOf(level)));
		} else {
			if (baseScale > 0) {
				IntRect pageRect = viewer.settings.margins.rect;
				// Scale changes by 0.1 per twentieth of the page height dragged upward: a
				// 100-pixel drag on an 800-pixel page is 2 steps, adding 0.2, clamped to 0.2..5.0.
				int steps = (int) ((float) (points.get(0).y - y) / (pageRect.height() / 20.0f));
				float scale = baseScale + ((float) steps * 0.1f);
				PicView view = (PicView) getPageView();
				if (scale < 0.2f)
					scale = 0.2f;
				if (scale > 5.0f)
					scale = 5.0f;
				if (scale != view.getFontScale())
					viewer.dispatchValueChanged(new ValueEvent(viewer, 3, Integer.valueOf((int) (scale * 100))));
			}
		}
	}

	/**
	 * Ends an adjustment with a value-less event of type 1 or 3 matching edgeMode.
	 */
	private void finishAdjust(int x, int y) {
		getController().notifyListener(false, null);
		baseScale = 0;
		TextViewer viewer = getController();
		viewer.dispatchValueChanged(new ValueEvent(viewer, edgeMode != 1 ? 3 : 1));
	}

	/**
	 * panDelta is reused for every pan instead of allocating a point per move.
	 */
	private void panBy(int x, int y) {
		panDelta.set(x, y);
		getPageView().setPoint(panDelta);
	}

	private void applyTouchPoint(IntPoint offset) {
		getPageView().setPoint(offset);
	}
}
