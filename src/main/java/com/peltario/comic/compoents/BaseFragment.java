/*
 * Gives every page fragment one typed entry point, setData, through which its owner passes the
 * data.
 */
package com.peltario.comic.compoents;

import android.support.v4.app.Fragment;

/**
 * Fragment of the module's pagers; the host hands it its data (e.g. the user id) with setData.
 */
public abstract class BaseFragment<T> extends Fragment {

    public abstract void setData(T data);
}
