/*
 * Searches a chapter list by part id, from the front.
 */
package com.android.comicsisland.utils;

import android.text.TextUtils;

import com.android.comicsisland.bean.PartInfoBean;

import java.util.List;

/**
 * Finds a chapter in a chapter list.
 */
public class ListUtil {

    /** The position of the chapter with this part id, or 0 if it is not there. */
    public static int indexOfItem(List<PartInfoBean> parts, String partId) {
        if (parts != null) {
            for (int i = 0; i < parts.size(); i++) {
                // TextUtils.equals matches a null id to the first chapter whose id is null.
                if (TextUtils.equals(parts.get(i).getPart_id(), partId)) {
                    return i;
                }
            }
        }
        // An absent id, a null list and a match in first place all give 0.
        return 0;
    }
}
