/*
 * Builds a row of two to five text buttons for a FloatingPanel; every click is passed to one
 * listener together with the tag given to setItems. As the panel's anchor listener, it swaps the
 * first button's background between the upward and downward variants when the panel changes sides.
 */
package com.peltario.txtreaderlib.viewer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.peltario.txtreaderlib.R;
import com.peltario.txtreaderlib.viewer.gesture.DeviceUtil;

public final class FloatingTextToolbar extends LinearLayout implements
		View.OnClickListener, FloatingPanel.OnAnchorChangedListener {

	private TextView buttons[];
	private OnToolbarClickListener clickListener;
	private Object clickTag;
	/**
	 * Starts at 0, which matches neither POS constant, so the first setPosition always sets the
	 * first button's background.
	 */
	private int position = 0;

	public FloatingTextToolbar(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context, attrs);
	}

	public FloatingTextToolbar(Context context) {
		this(context, null);
	}

	private void initView(Context context, AttributeSet attrs) {
		setClickable(false);
		setFocusable(false);
	}

	public interface OnToolbarClickListener {
		public void onClick(View v, Object tag);
	}

	/**
	 * Does nothing when either array is null or fewer than two items are given. Items past the
	 * fifth are dropped, and ids needs at least as many entries as buttons made. The listener and
	 * tag are replaced only when buttons are built.
	 */
	public void setItems(int items[], int ids[], int position,
			OnToolbarClickListener listener, Object tag) {
		if (items != null && ids != null && items.length >= 2) {
			int len = items.length <= 5 ? items.length : 5;
			buttons = new TextView[len];
			for (int i = 0; i < len; i++) {
				buttons[i] = new TextView(getContext());
				buttons[i].setGravity(Gravity.CENTER);
				buttons[i].setId(ids[i]);
				buttons[i].setText(items[i]);
				buttons[i].setOnClickListener(this);
				buttons[i].setTextColor(0xFF55595E);
				if(DeviceUtil.isXLargeScreen(getContext())){
					buttons[i].setTextSize(24);
				}else{
					buttons[i].setTextSize(12);
				}
				addView(buttons[i]);
			}
			buttons[len - 1]
					.setBackgroundResource(R.drawable.floating_text_toolbar_right_btn_selector);
			// The middle buttons are indices 1 to len-2: with len 4, n starts at 3 and the
			// pre-decrement visits 2 and 1, leaving index 0 for setPosition.
			int n = len - 1;
			while (--n > 0) {
				buttons[n]
						.setBackgroundResource(R.drawable.floating_text_toolbar_mid_btn_selector);
			}
			// Must run after the buttons exist, since it sets the background of buttons[0].
			setPosition(position);
			clickListener = listener;
			clickTag = tag;
		}
	}

	/**
	 * Acts only when the position changes; any value other than POS_BOTTOM selects the upward
	 * variant.
	 */
	public void setPosition(int position) {
		if (position != this.position) {
			if (position == FloatingPanel.POS_BOTTOM) {
				buttons[0]
						.setBackgroundResource(R.drawable.floating_text_toolbar_lefedown_btn_selector);
			} else {
				buttons[0]
						.setBackgroundResource(R.drawable.floating_text_toolbar_lefeup_btn_selector);
			}
			this.position = position;
		}
	}

	@Override
	public void onAnchorChanged(FloatingPanel panel, int position) {
		setPosition(position);
	}

	@Override
	public void onClick(View v) {
		if (clickListener != null) {
			clickListener.onClick(v, clickTag);
		}
	}
}
