// Stand-in for the download library's ViewUtils under its plain name (com.support.lib.ViewInjector):
// inject(activity) fills the activity's @com.b.a.h.a.d_2 fields, like the minified com.b.a.d_2.a(activity).
package com.support.lib;

import android.app.Activity;

public class ViewInjector {

    public static void inject(Activity activity) {
        com.b.a.d_2.a(activity);
    }
}
