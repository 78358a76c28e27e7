package com.android.comicsisland.utils;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

/**
 * Puts a fragment into a container view, once per tag.
 */
public class FragmentUtils {

    public static void addFragmentToContainer(FragmentManager manager, Fragment fragment, String tag, int containerId) {
        if (manager.findFragmentByTag(tag) == null) {
            manager.beginTransaction().add(containerId, fragment, tag).commitAllowingStateLoss();
        }
    }
}
