package com.peltario.txtreaderlib.util;

/**
 * Short name of the reader's double-click guard: a() is true for a click that follows the last one
 * too quickly.
 */
public class n {

    public static boolean a() {
        return ClickGuard.isFastClick();
    }
}
