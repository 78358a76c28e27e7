/*
 * Adds a clear button to a plain text field. A text watcher and the focus callback both call
 * updateIcon, which puts the icon into the right compound-drawable slot or removes it. The icon's
 * presence in that slot is the only signal onTouchEvent checks before treating a tap near the
 * right edge as a clear.
 */
package com.android.comicsisland.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * Text field (login, register) that shows a clear button at its right end while it has text and
 * focus; a tap on the button empties the field.
 */
public class EditTextWithDel extends EditText {

    /**
     * Built once in init. onTouchEvent compares this same instance by identity to tell it from any
     * other right drawable.
     */
    private Drawable deleteIcon;

    public EditTextWithDel(Context context) {
        super(context);
        init();
    }

    public EditTextWithDel(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public EditTextWithDel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        deleteIcon = getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel);
        // Sized from the text size so the icon matches the line, e.g. 40px text gives a 48px
        // square. Bounds must be set because setCompoundDrawables uses them instead of the
        // intrinsic size.
        int size = (int) (getTextSize() * 1.2f);
        deleteIcon.setBounds(0, 0, size, size);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateIcon();
            }
        });
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, android.graphics.Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        updateIcon();
    }

    private void updateIcon() {
        // The left, top and bottom drawables are read back and passed in unchanged, so only the
        // right slot changes.
        Drawable[] d = getCompoundDrawables();
        Drawable right = isFocused() && length() > 0 ? deleteIcon : null;
        setCompoundDrawables(d[0], d[1], right, d[3]);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] == deleteIcon && deleteIcon != null) {
            // The tap area runs from the icon's left edge to the view's right edge, so it covers
            // the icon's width plus the right padding.
            int left = getWidth() - getPaddingRight() - deleteIcon.getBounds().width();
            if (event.getX() >= left) {
                // Clearing fires the text watcher, which removes the icon again because the length
                // is now zero.
                setText("");
                return true;
            }
        }
        return super.onTouchEvent(event);
    }
}
