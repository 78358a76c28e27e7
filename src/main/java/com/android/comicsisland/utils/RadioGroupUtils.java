/*
 * Both lookups scan the group's direct children in order, so positions count every child, not only
 * RadioButtons.
 */
package com.android.comicsisland.utils;

import android.widget.RadioGroup;

/**
 * Maps between a RadioGroup's child positions and their view ids (tabs over a pager).
 */
public class RadioGroupUtils {

    /** The position of the child with this id, or -1. */
    public static int indexOfChildId(RadioGroup group, int id) {
        for (int i = 0; i < group.getChildCount(); i++) {
            if (group.getChildAt(i).getId() == id) {
                return i;
            }
        }
        // The scan returns the first child with a matching id. A child without an id has
        // View.NO_ID, which is also -1, so asking for id -1 can match it.
        return -1;
    }

    /** The id of the child at this position, or -1 if there is none. */
    public static int getChildIdAt(RadioGroup group, int position) {
        // A -1 result cannot tell an out-of-range position from a child that has no id.
        return position >= 0 && position < group.getChildCount() ? group.getChildAt(position).getId() : -1;
    }
}
