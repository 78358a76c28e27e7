// Stand-in for the e-book engine's minified ZLAndroidLibrary (org.geometerplus.zlibrary.ui.android.b.b_2):
// made by the host with its activity; a() is the current one, h its line-space setting.
package org.geometerplus.zlibrary.ui.android.b;

import android.app.Activity;

import org.geometerplus.zlibrary.a.l.f;

public class b_2 {

    private static b_2 instance;

    public final f h = new f(10);

    public b_2(Activity activity) {
        instance = this;
    }

    public static b_2 a() {
        return instance;
    }
}
