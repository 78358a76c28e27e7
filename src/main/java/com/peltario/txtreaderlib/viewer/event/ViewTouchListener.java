/*
 * Callbacks for key down and key up on a view, each returning a boolean.
 */
package com.peltario.txtreaderlib.viewer.event;

import android.view.View;

public interface ViewTouchListener {
    boolean onKeyDown(View view, int i);

    boolean onKeyUp(View view, int i);
}
