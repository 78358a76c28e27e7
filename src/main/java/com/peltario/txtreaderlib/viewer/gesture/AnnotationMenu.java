/*
 * Shows, hides and handles a four-button floating text toolbar for a reader whose selection is
 * read through EpubBook. showMenu takes the selection's top and bottom, widens that band by one
 * line height each way, fills the host's FloatingPanel and shows it. showMenuOffset only moves the
 * panel, with a two-line margin. The panel is looked up on every call through the host
 * ReadPageController and the active view's parent, and any failure there makes the method do
 * nothing. onClick runs the chosen action, then resets the selection position and hides the panel.
 */
package com.peltario.txtreaderlib.viewer.gesture;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.peltario.txtreaderlib.R;
import com.android.comicsisland.utils.AppUtils;
import com.peltario.txtreaderlib.util.ToastUtil;
import com.peltario.txtreaderlib.viewer.FloatingPanel;
import com.peltario.txtreaderlib.viewer.FloatingTextToolbar;
import com.peltario.txtreaderlib.viewer.ReadPageController;
import com.peltario.txtreaderlib.viewer.ReaderView;
import com.peltario.txtreaderlib.viewer.cache.EpubBook;
import com.peltario.txtreaderlib.viewer.geom.IntRect;
import com.peltario.txtreaderlib.viewer.model.PageContent;

import java.net.URLEncoder;

public class AnnotationMenu implements FloatingTextToolbar.OnToolbarClickListener {

	/**
	 * This is the cache-package ReaderView, not the imported viewer.ReaderView that owns the
	 * panel; it is cast to EpubBook for selection data and used through getHost for settings and
	 * the controller.
	 */
	protected com.peltario.txtreaderlib.viewer.cache.ReaderView reader = null;

	private IntRect selectionBounds = null;

	/**
	 * String resource ids serve both as toolbar labels and as the button view ids that onClick
	 * compares, so their order fixes the actions: bookmark, share, copy, encyclopedia lookup.
	 */
	private int[] menuIds = new int[] { R.string.anno_menu_bmark, R.string.anno_menu_share, R.string.anno_menu_copy,
			R.string.anno_menu_baike };

	public AnnotationMenu(com.peltario.txtreaderlib.viewer.cache.ReaderView reader) {
		super();
		this.reader = reader;
	}

	public void showMenu() {
		FloatingPanel panel = getFloatingPanel2();
		if (panel == null)
			return;
		// The constructor accepts any ReaderView, but every method that touches the selection
		// assumes it is an EpubBook and throws ClassCastException otherwise.
		EpubBook cursor = (EpubBook) reader;
		this.selectionBounds = new IntRect();
		int y = cursor.getSelectionTop();
		this.selectionBounds.top = y;
		y = cursor.getSelectionBottom();
		this.selectionBounds.bottom = y;
		if (this.selectionBounds != null) {
			// One line height of margin keeps the toolbar clear of the selected lines: a selection
			// spanning 300..340 with a line height of 24 becomes 276..364.
			int offset = this.reader.getHost().settings.settings.textStyle.getLineHeight();
			this.selectionBounds.top -= offset;
			this.selectionBounds.bottom += offset;
			panel.showTextToolbar(selectionBounds.top, 2, menuIds, menuIds, this, null);
			panel.updatePosition(selectionBounds.top, selectionBounds.bottom);
			panel.setVisibility(View.VISIBLE);
		}
	}

	public void hideMenu() {
		FloatingPanel panel = getFloatingPanel2();
		if (panel == null)
			return;
		// The content is cleared as well as hidden, so the next showMenu rebuilds the buttons.
		panel.clearContent();
		panel.setVisibility(View.INVISIBLE);
	}

	/**
	 * Repositions the already-filled panel without rebuilding the toolbar, with a margin of two
	 * line heights: 300..340 with a line height of 24 becomes 252..388.
	 */
	void showMenuOffset() {
		FloatingPanel panel = getFloatingPanel2();
		if (panel == null)
			return;
		EpubBook cursor = (EpubBook) reader;
		this.selectionBounds = new IntRect();
		int y = cursor.getSelectionTop();
		this.selectionBounds.top = y;
		y = cursor.getSelectionBottom();
		this.selectionBounds.bottom = y;
		if (this.selectionBounds != null) {
			int offset = this.reader.getHost().settings.settings.textStyle.getLineHeight();

			this.selectionBounds.top -= (offset * 2);
			this.selectionBounds.bottom += (offset * 2);

			panel.updatePosition(selectionBounds.top, selectionBounds.bottom);
			panel.setVisibility(View.VISIBLE);
		}
	}

	void dismissMenu() {
		FloatingPanel panel = getFloatingPanel2();
		if (panel == null)
			return;
		// Hides only after a band has been computed by showMenu or showMenuOffset; unlike
		// hideMenu, the toolbar content is kept.
		if (selectionBounds != null) {
			panel.setVisibility(View.INVISIBLE);
		}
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

	private FloatingPanel getFloatingPanel2() {
		FloatingPanel panel = null;

		try {
			ReadPageController c = (ReadPageController) this.reader.getHost();
			// A null host or active view, or a parent that is not a viewer.ReaderView, lands in
			// the catch and gives null, which every caller treats as nothing to show.
			ReaderView view = (ReaderView) c.getActiveView().getParent();
			panel = view.getFloatingPanel();
		} catch (Exception e) {

		} catch (Error e) {

		}
		return panel;
	}

	@Override
	public void onClick(View v, Object context) {
		EpubBook cursor = (EpubBook) reader;
		try {
			String selection = cursor.getSelectedText();
			int id = v.getId();
			if (id == menuIds[0]) {
				// The current page bookmark is stamped with the current time; it is flushed and a
				// toast shown only when addBookmark returns true.
				PageContent bm = this.reader.getBookmark();
				bm.timestamp = System.currentTimeMillis();
				if (this.reader.addBookmark(bm) == true) {
					this.reader.flushBookmarks();
					ToastUtil.showToast(v.getContext(), R.string.tips_add_bookmark_succeed);
				}
			} else if (id == menuIds[1]) {
				AppUtils.copyToClipboard(v.getContext(), selection);
				AppUtils.shareText(v.getContext(), selection);
			} else if (id == menuIds[2]) {
				AppUtils.copyToClipboard(v.getContext(), selection);
			} else if (id == menuIds[3]) {
				// The selection is URL-encoded and appended as the search term, then opened with
				// ACTION_VIEW in whatever app handles the link.
				selection = URLEncoder.encode(selection);
				String url = "http://wapbaike.baidu.com/search?st=1&bd_page_type=1&bk_fr=srch&word=" + selection;
				Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				v.getContext().startActivity(it);
			}
		} catch (Error e) {

		} catch (Exception e) {

		}
		// This runs after every action, including one that threw, so the selection is reset and
		// the panel hidden whichever button was pressed.
		cursor.resetPosition();
		this.dismissMenu();
	}
}
