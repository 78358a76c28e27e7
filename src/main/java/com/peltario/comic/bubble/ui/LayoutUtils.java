/*
 * Static helpers for Android views: they map between a RadioGroup child's position and its view
 * id, falling back to the first child when nothing matches, and read the default display's width
 * in pixels.
 */
package com.peltario.comic.bubble.ui;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.RadioGroup;

public class LayoutUtils {
	
	public static int indexOfChildWithId(RadioGroup parent, int viewId) {
		int childCount = parent.getChildCount();
		for (int i = 0; i < childCount; i++) {
			if (parent.getChildAt(i).getId() == viewId) {
				return i;
			}
		}
		// No child carries the id, so the first position is returned. A miss therefore looks the
		// same as a match at index 0.
		return 0;
	}
	
	public static int getChildIdAt(RadioGroup parent, int index) {
		// Index 0 and any out-of-range index both map to the first child, so the group needs at
		// least one child.
		if (index <= 0 || index >= parent.getChildCount()) {
			index = 0;
		}
		return parent.getChildAt(index).getId();
	}
	
	public static int getScreenWidth(Context context){
        int screenWidth = 0;
        try {
             WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
             DisplayMetrics metrics = new DisplayMetrics(); 
             wm.getDefaultDisplay().getMetrics(metrics); 
             screenWidth=metrics.widthPixels;
        } catch (Exception e) {
             e.printStackTrace();
        }
        // Stays 0 if any step above threw.
        return screenWidth;
   }

}
