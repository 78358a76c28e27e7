/*
 * Touch tool that edits an existing text selection by dragging handles and offers a floating
 * toolbar for it. onTouchDown classifies the touch with hitTestHandle: a touch away from the
 * selection and both handles gives control back to the default tool and clears the layout, while a
 * handle touch records the finger-to-edge offset. onTouchMove and onTouchUp then move the
 * selection's start or end to the line offset under the corrected point via updateHandle, and
 * onTouchUp shows the toolbar again. initialize loads the handle drawable and builds the menu;
 * release hides it. Menu clicks add a labelled span, share, copy or look up the text, then restore
 * the default tool.
 */
package com.peltario.txtreaderlib.viewer.gesture;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;

import com.peltario.txtreaderlib.R;
import com.android.comicsisland.utils.AppUtils;
import com.peltario.txtreaderlib.viewer.FloatingPanel;
import com.peltario.txtreaderlib.viewer.FloatingTextToolbar;
import com.peltario.txtreaderlib.viewer.ReadPageController;
import com.peltario.txtreaderlib.viewer.ReaderView;
import com.peltario.txtreaderlib.viewer.span.RangeNode;
import com.peltario.txtreaderlib.viewer.span.SpanSet;
import com.peltario.txtreaderlib.viewer.cache.ReaderController2;
import com.peltario.txtreaderlib.viewer.geom.IntPoint;
import com.peltario.txtreaderlib.viewer.geom.IntRect;
import com.peltario.txtreaderlib.viewer.geom.Range;
import com.peltario.txtreaderlib.viewer.geom.TextLine;

import java.net.URLEncoder;

public class SelectionTool extends BaseTool implements FloatingTextToolbar.OnToolbarClickListener {

	public static final String TOOL_NAME = "Text.SelTool";

	// results of hitTestHandle
	private static final int HIT_NONE = 0;
	private static final int HIT_SELECTION = 1;
	private static final int HIT_START_HANDLE = 2;
	private static final int HIT_END_HANDLE = 3;

	/**
	 * This is the band last used to place the toolbar. It is null until a menu is positioned and
	 * after release, and dismissMenu uses it to tell whether anything was shown.
	 */
	private IntRect menuBounds = null;

	/**
	 * Only its intrinsic size is used here, to size the handle hit areas; while it is null,
	 * hitTestHandle returns HIT_NONE for every touch.
	 */
	private BitmapDrawable handleDrawable = null;
	private IntPoint dragOffset = new IntPoint();
	/**
	 * Set on each touch-down; only the two handle values let move and up events shift a selection
	 * edge.
	 */
	private int handleType = HIT_NONE;
	private IntRect hitRect = new IntRect();

	/**
	 * Same pattern as the bookmark menu, but the first button adds an annotation span instead of a
	 * bookmark.
	 */
	private int[] menuIds = new int[] { R.string.anno_menu_add, R.string.anno_menu_share, R.string.anno_menu_copy,
			R.string.anno_menu_baike };

	@Override
	public CharSequence getName() {
		return TOOL_NAME;
	}

	@Override
	public boolean onTouchDown(int id, int x, int y) {
		// The toolbar is hidden for the length of the gesture and shown again on touch-up.
		this.dismissMenu();
		ReaderController2 rc = (ReaderController2) this.reader;
		this.cancelled = false;
		this.handleType = this.hitTestHandle(x, y);
		switch (this.handleType) {
		// HIT_SELECTION has no case here: the touch changes nothing, and touch-up just shows the
		// menu again because updateHandle returns false for it.
		case HIT_NONE:
			rc.setupDefaultTool();
			rc.setLayout(null);
			rc.getHost().notifyListener(true, null);
			break;
		case HIT_START_HANDLE:
		case HIT_END_HANDLE:
			// remember the distance between the touch point and the dragged selection edge
			Range sel = rc.getSelectedRange();
			IntRect selrect = rc.getRangeSelection(sel);
			if (this.handleType == HIT_START_HANDLE) {
				// The plus or minus 1 stores a point one pixel inside the rectangle. With the
				// start at left 100, top 200, touched at (90, 180), the offset is (-11, -21), so
				// later points are shifted by +11 and +21 and the touch point itself maps to (101,
				// 201).
				this.dragOffset.x = x - selrect.left - 1;
				this.dragOffset.y = y - selrect.top - 1;
			} else {
				this.dragOffset.x = x - selrect.right + 1;
				this.dragOffset.y = y - selrect.bottom + 1;
			}
			break;
		}
		return true;
	}

	@Override
	public boolean onTouchMove(int id, int x, int y) {
		if (this.cancelled == false)
			updateHandle(x, y);
		return true;
	}

	@Override
	public boolean onTouchUp(int id, int x, int y) {
		if (this.cancelled == false) {
			if (handleType == HIT_NONE) {
				ReaderController2 rc = (ReaderController2) this.reader;
				rc.setupDefaultTool();
				rc.setLayout(null);

			} else {
				if (this.updateHandle(x, y)) {
					Range sel = ((ReaderController2) this.reader).getSelectedRange();
					// When the moved edge leaves a range whose isNonEmpty is false, for example
					// after crossing the other edge, the range is normalized and listeners are
					// told to redraw again.
					if (sel != null && sel.isNonEmpty() == false) {
						sel.normalize();
						reader.getHost().notifyListener(true, null);
					}
				}
				this.showMenuAtSelection();
			}
		}
		// Cleared so that the next gesture starts uncancelled.
		this.cancelled = false;
		return true;
	}

	boolean updateHandle(int x, int y) {
		boolean res = false;
		switch (this.handleType) {
		case HIT_START_HANDLE:
		case HIT_END_HANDLE:
		{
			x -= this.dragOffset.x;
			y -= this.dragOffset.y;
			ReaderController2 rc = (ReaderController2) this.reader;
			// locateLineEnd fills hitIndex[0] with the character index inside the found line. For
			// a character at offset 57, a start drag sets start to 57 and an end drag sets end to
			// 58.
			TextLine tl = rc.locateLineEnd(x, y, hitIndex);
			if (tl != null) {
				Range sel = rc.getSelectedRange();
				if (sel != null) {
					if (this.handleType == HIT_START_HANDLE)
						sel.start = tl.offsets[hitIndex[0]];
					else
						sel.end = tl.offsets[hitIndex[0]] + 1L;
					rc.getHost().notifyListener(true, null);
					res = true;
				}
			}
		}
			break;
		}
		return res;
	}

	int hitTestHandle(int x, int y) {
		ReaderController2 rc = (ReaderController2) this.reader;
		Range sel = rc.getSelectedRange();
		TextLine tl = rc.locateLine(x, y, hitIndex);
		if (sel != null && this.handleDrawable != null) {
			// A touch on a selected character counts as HIT_SELECTION before either handle area is
			// checked.
			if (tl != null && sel.contains(tl.offsets[hitIndex[0]])) {
				return HIT_SELECTION;
			} else {
				IntRect selrect = rc.getRangeSelection(sel);
				if (selrect != null) {
					// start handle sits above the top-left corner, end handle below the bottom-right corner
					hitRect.set(selrect.left - handleDrawable.getIntrinsicWidth(), selrect.top
							- handleDrawable.getIntrinsicHeight() * 2, selrect.left
							+ handleDrawable.getIntrinsicWidth(), selrect.top);
					if (hitRect.contains(x, y))
						return HIT_START_HANDLE;
					// The end area mirrors it below the bottom edge, centred on the right edge.
					hitRect.set(selrect.right - handleDrawable.getIntrinsicWidth(), selrect.bottom, selrect.right
							+ handleDrawable.getIntrinsicWidth(), selrect.bottom + handleDrawable.getIntrinsicHeight()
							* 2);
					if (hitRect.contains(x, y))
						return HIT_END_HANDLE;
				}
				return HIT_NONE;
			}
		}
		// With no selection or no loaded drawable, nothing can be hit.
		return HIT_NONE;
	}

	/**
	 * Builds the toolbar buttons as well as positioning them, with a two-line margin; initialize
	 * calls it when the tool starts.
	 */
	void showMenu() {
		FloatingPanel panel = this.getFloatingPanel3();
		Range cursor = this.getSelectionCursor();
		if (panel == null || cursor == null)
			return;
		this.menuBounds = ((ReaderController2) this.reader).getRangeSelection(cursor);
		if (this.menuBounds != null) {
			int offset = this.reader.getHost().settings.settings.textStyle.getLineHeight();
			this.menuBounds.top -= (offset * 2);
			this.menuBounds.bottom += (offset * 2);
			panel.showTextToolbar(menuBounds.top, 2, menuIds, menuIds, this, null);
			panel.updatePosition(menuBounds.top, menuBounds.bottom);
			panel.setVisibility(View.VISIBLE);
		}
	}

	void hideMenu() {
		FloatingPanel panel = this.getFloatingPanel3();
		if (panel == null)
			return;
		panel.clearContent();
		panel.setVisibility(View.INVISIBLE);
	}

	/**
	 * Moves the already-built toolbar to the current selection's rectangle without rebuilding it.
	 */
	void showMenuAtSelection() {
		FloatingPanel panel = this.getFloatingPanel3();
		if (panel == null)
			return;
		ReaderController2 rc = (ReaderController2) this.reader;
		this.menuBounds = rc.getRangeSelection(rc.getSelectedRange());
		if (this.menuBounds != null) {
			int offset = this.reader.getHost().settings.settings.textStyle.getLineHeight();
			this.menuBounds.top -= (offset * 2);
			this.menuBounds.bottom += (offset * 2);
			panel.updatePosition(menuBounds.top, menuBounds.bottom);
			panel.setVisibility(View.VISIBLE);
		}
	}

	void dismissMenu() {
		FloatingPanel panel = this.getFloatingPanel3();
		if (panel == null)
			return;
		if (menuBounds != null) {
			panel.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Gives null instead of throwing when the reader is not a ReaderController2, so showMenu can
	 * bail out quietly.
	 */
	Range getSelectionCursor() {
		Range cursor = null;
		try {
			ReaderController2 rc = (ReaderController2) this.reader;
			cursor = rc.getSelectedRange();
		} catch (Exception e) {
		} catch (Error e) {
		}
		return cursor;
	}

	private Activity getActivity() {
		Activity activity = null;
		try {
			ReadPageController c = (ReadPageController) this.reader.getHost();
			activity = c.getActivity();
		} catch (Exception e) {
		} catch (Error e) {
		}
		return activity;
	}

	private FloatingPanel getFloatingPanel3() {
		FloatingPanel panel = null;
		try {
			ReadPageController c = (ReadPageController) this.reader.getHost();
			ReaderView view = (ReaderView) c.getActiveView().getParent();
			panel = view.getFloatingPanel();
		} catch (Exception e) {

		} catch (Error e) {

		}
		return panel;
	}

	@Override
	public void onClick(View v, Object context) {
		ReaderController2 rc = (ReaderController2) this.reader;
		try {
			String selection = rc.getSelectedText();
			int id = v.getId();
			if (id == menuIds[0]) {
				SpanSet pageStyle = rc.getPageStyle();
				Range range = rc.getSelectedRange();
				if (range != null && pageStyle != null) {
					// The annotation is a RangeNode over the selected range, labelled with the
					// selected text, added to the page's SpanSet and followed by a refresh;
					// nothing is added when either the range or the style set is null.
					RangeNode n = new RangeNode(range);
					n.label = selection;
					pageStyle.add(n);
					rc.refresh();
				}
			} else if (id == menuIds[1]) {
				AppUtils.copyToClipboard(v.getContext(), selection);
				AppUtils.shareText(v.getContext(), selection);
			} else if (id == menuIds[2]) {
				AppUtils.copyToClipboard(v.getContext(), selection);
			} else if (id == menuIds[3]) {
				selection = URLEncoder.encode(selection);
				String url = "http://wapbaike.baidu.com/search?st=1&bd_page_type=1&bk_fr=srch&word=" + selection;
				Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				v.getContext().startActivity(it);
			}
		} catch (Error e) {

		} catch (Exception e) {

		}
		// This runs after any button, even one that threw, so every click ends selection mode.
		rc.setupDefaultTool();
		rc.setLayout(null);
	}

	@Override
	public void release() {
		super.release();
		// The panel content is cleared and the band and drawable dropped, so a later initialize
		// starts from nothing.
		this.hideMenu();
		this.menuBounds = null;
		this.handleDrawable = null;
	}

	@Override
	public void initialize() {
		super.initialize();
		this.menuBounds = null;
		// Unlike the helper lookups, this cast and the resource load are not wrapped, so a host
		// that is not a ReadPageController throws here.
		this.handleDrawable = (BitmapDrawable) ((ReadPageController) this.reader.getHost()).getActivity()
				.getResources().getDrawable(R.drawable.select_handle_left);
		this.showMenu();
	}
}
