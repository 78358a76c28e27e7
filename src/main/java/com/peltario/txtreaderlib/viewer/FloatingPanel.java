/*
 * Positions a floating content view vertically above or below a range by resizing the inflated
 * spacer view ("top") that sits above the content frame. showView adds and measures the content,
 * and updatePosition picks the side of a top..bottom range where it fits. applyPosition sets the
 * spacer height and tells the anchor listener, usually the toolbar, when the side changes. With
 * POS_TOP the content hangs below the given y; with POS_BOTTOM its bottom edge sits at y.
 */
package com.peltario.txtreaderlib.viewer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.peltario.txtreaderlib.R;

public final class FloatingPanel extends LinearLayout {

	View topView;
	View child;
	FrameLayout contentLayout;
	OnAnchorChangedListener anchorListener;

	public static final int POS_TOP = 1;
	public static final int POS_BOTTOM = 2;
	/**
	 * Starts at 0, which matches neither constant, so the first applyPosition with POS_TOP or
	 * POS_BOTTOM always notifies the listener.
	 */
	int anchorPosition = 0;

	public interface OnAnchorChangedListener {
		public void onAnchorChanged(FloatingPanel panel, int position);
	}

	public FloatingPanel(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context, attrs);
	}

	public void setOnAnchorChangedListener(OnAnchorChangedListener listener) {
		anchorListener = listener;
	}

	public FloatingPanel(Context context) {
		this(context, null);
	}

	private void initView(Context context, AttributeSet attrs) {
		LayoutInflater inflator = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflator.inflate(R.layout.floating_panel, this, true);
		topView = findViewById(R.id.top);
		contentLayout = (FrameLayout) findViewById(R.id.content);
	}

	public void showView(int y, int position, View contentView) {
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
		showViewWithParams(y, position, contentView, params);
	}

	/**
	 * Replaces any previous content; a null contentView only empties the frame, keeping the old
	 * child reference and anchor.
	 */
	public void showViewWithParams(int y, int position, View contentView,FrameLayout.LayoutParams params) {
		contentLayout.removeAllViews();
		if (contentView != null) {
			if(params != null){
				contentLayout.addView(contentView,params);
			}else{
				contentLayout.addView(contentView);
			}
			child = contentView;
			// Measured with UNSPECIFIED so the natural height is known before layout, because
			// applyPosition and updatePosition need it.
			child.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
			applyPosition(y, position);
		}
	}
	
	public void clearContent() {
		contentLayout.removeAllViews();
	}

	/**
	 * Clamps the range to the panel height and keeps the current side when the child fits there.
	 * Example with panel height 800 and child height 100, anchored at the bottom with top 50 and
	 * bottom 200: there is no room above (50 <= 100) but room below (300 < 800), so the anchor
	 * switches to POS_TOP at y 200. If neither side fits, y is the unclamped midpoint.
	 */
	public void updatePosition(int top, int bottom) {
		if (child != null) {
			int height = getHeight();
			int childHeight = child.getMeasuredHeight();
			int position = anchorPosition;
			// midpoint of the unclamped range
			int center = (top + bottom) / 2;
			top = top < 0 ? 0 : top;
			top = top > height ? height : top;
			bottom = bottom < 0 ? 0 : bottom;
			bottom = bottom > height ? height : bottom;
			int y = top;
			if (anchorPosition == POS_BOTTOM) {
				if (top <= childHeight) {
					if (bottom + childHeight < height) {
						position = POS_TOP;
						y = bottom;
					} else {
						y = center;
					}
				}
			} else {
				if (bottom + childHeight > height) {
					if (top >= childHeight) {
						position = POS_BOTTOM;
					} else {
						y = center;
					}
				} else {
					y = bottom;
				}
			}
			applyPosition(y, position);
		}
	}

	public void setPos(int top) {
		applyPosition(top, anchorPosition);
	}

	public void applyPosition(int top, int position) {
		if (child != null) {
			if (anchorListener != null && position != anchorPosition) {
				anchorListener.onAnchorChanged(this, position);
			}
			if (position == POS_BOTTOM) {
				// For POS_BOTTOM the spacer is shortened by the child's height so the child's
				// bottom edge lands on top.
				top -= child.getMeasuredHeight();
			}
			ViewGroup.LayoutParams params = topView.getLayoutParams();
			params.height = top;
			topView.setLayoutParams(params);
			anchorPosition = position;
		}
	}

	/**
	 * Registers the new toolbar as the anchor listener so its first button's background follows
	 * side changes, then shows it.
	 */
	public void showTextToolbar(int top, int bottom, int items[], int ids[],
			FloatingTextToolbar.OnToolbarClickListener listener, Object tag) {
		FloatingTextToolbar toolbar = new FloatingTextToolbar(getContext());
		toolbar.setItems(items, ids, bottom, listener, tag);
		setOnAnchorChangedListener(toolbar);
		showView(top,bottom,toolbar);
	}
}
