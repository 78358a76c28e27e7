// Stand-in for the e-book engine's minified image manager (org.geometerplus.zlibrary.a.n.a_2): created once
// by the host; the stand-in engine shows no images, so there is nothing to set up.
package org.geometerplus.zlibrary.a.n;

import android.app.Activity;

public class a_2 {
    public a_2(Activity activity) {
    }
}
