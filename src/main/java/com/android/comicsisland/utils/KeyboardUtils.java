/*
 * Calls the InputMethodManager to show or hide the soft keyboard; the Activity forms and the other
 * names all end in the view-and-context pair.
 */
package com.android.comicsisland.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Shows and hides the soft keyboard.
 */
public class KeyboardUtils {

    private static InputMethodManager imm(Context context) {
        return (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    /** Hides the keyboard that is attached to {@code view}'s window. */
    public static void hideKeyboard(View view, Context context) {
        if (view != null && context != null) {
            // Flag 0 asks for an unconditional hide. A view that is not attached to a window has a
            // null token, and then nothing is hidden.
            imm(context).hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /** Hides the keyboard of the activity's focused view (or its window). */
    public static void hideKeyboard(Activity activity) {
        if (activity == null) {
            return;
        }
        View view = activity.getCurrentFocus();
        if (view == null) {
            // When nothing has focus, the decor view still supplies the window token, so the
            // keyboard can still be hidden.
            view = activity.getWindow().getDecorView();
        }
        hideKeyboard(view, activity);
    }

    public static void closeKeyboard(Activity activity) {
        hideKeyboard(activity);
    }

    public static void hideSoftKeyboard(Activity activity) {
        hideKeyboard(activity);
    }

    public static void hideSoftInput(Activity activity) {
        hideKeyboard(activity);
    }

    public static void hideSoftInput(View view, Context context) {
        hideKeyboard(view, context);
    }

    /** Focuses {@code view} and shows the keyboard for it. */
    public static void showKeyboard(View view, Context context) {
        if (view != null && context != null) {
            // The view is focused first because the input method serves the focused view;
            // SHOW_IMPLICIT marks the request as not made explicitly by the user.
            view.requestFocus();
            imm(context).showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public static void showSoftInput(View view, Context context) {
        showKeyboard(view, context);
    }

    /** Whether the keyboard is up. */
    public static boolean isSoftInputActive(Context context) {
        // isActive() with no argument reports whether any view is active in the input method; the
        // context must not be null here.
        return imm(context).isActive();
    }
}
