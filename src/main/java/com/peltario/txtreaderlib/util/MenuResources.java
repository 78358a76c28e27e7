/*
 * Maps the two action codes to a drawable and a string resource. Any other code yields 0, which
 * showMenuItems replaces with the number itself.
 */
package com.peltario.txtreaderlib.util;

import com.peltario.txtreaderlib.R;

/**
 * Icon and title of the reader menu actions (0 for an action without one).
 */
public class MenuResources {

    public static final int ACTION_TOGGLE_DRAG = 136;
    public static final int ACTION_DAY_NIGHT = 144;

    public static int getIconId(int menuItem) {
        switch (menuItem) {
            case ACTION_TOGGLE_DRAG:
                return R.drawable.icon_mode_drag;
            case ACTION_DAY_NIGHT:
                return R.drawable.icon_night_mode;
            default:
                return 0;
        }
    }

    /**
     * Keep both switches listing the same actions, or an action gets an icon without a title or
     * the reverse.
     */
    public static int getTitleId(int menuItem) {
        switch (menuItem) {
            case ACTION_TOGGLE_DRAG:
                return R.string.turn_page_mode;
            case ACTION_DAY_NIGHT:
                return R.string.menu_seting_night;
            default:
                return 0;
        }
    }
}
