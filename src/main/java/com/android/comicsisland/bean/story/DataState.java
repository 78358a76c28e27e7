/*
 * Names the three merge modes only; the merging itself is done by the code that receives a value.
 */
package com.android.comicsisland.bean.story;

/**
 * How loaded list data joins the list shown: replace it, go in front of it, or go after it.
 */
public enum DataState {
    REFRESH,
    INSERT_TOP,
    APPEND
}
