/*
 * Caches a base size in pixels and its two-thirds and one-third fractions in static fields that
 * all callers share. The first computeBaseSize call with a non-null context fills them.
 */
package com.peltario.txtreaderlib.viewer;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public class DisplayDimens {
	private static int baseSize=  0;

	  private static int twoThirdsSize = 0;

	  private static int fullSize = 0;

	  private static int thirdSize = 0;
	  
	  // base size is 30dp in pixels, computed once from the display density
	  public static int computeBaseSize(Context context)
	  {
	    if (context == null)
	      return baseSize;
	    if (baseSize == 0)
	    {
	      WindowManager windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
	      DisplayMetrics metrics = new DisplayMetrics();
	      windowManager.getDefaultDisplay().getMetrics(metrics);
	      // Rounds to the nearest pixel; e.g. density 2.0 gives 60, then 40 and 20 for the
	      // fractions.
	      baseSize = (int)(30.0F * metrics.density + 0.5F);
	      twoThirdsSize = getTwoThirdsSize();
	      fullSize = getFullSize();
	      thirdSize = getThirdSize();
	    }
	    return baseSize;
	  }

	  public static int getTwoThirdsSize()
	  {
	    // Zero doubles as "not computed", so before computeBaseSize runs this returns 0 and tries
	    // again on the next call.
	    if (twoThirdsSize == 0)
	      twoThirdsSize = baseSize * 2 / 3;
	    return twoThirdsSize;
	  }

	  public static int getFullSize()
	  {
	    if (fullSize == 0)
	      fullSize = baseSize;
	    return fullSize;
	  }

	  public static int getThirdSize()
	  {
	    if (thirdSize == 0)
	      thirdSize = baseSize / 3;
	    return thirdSize;
	  }
}
