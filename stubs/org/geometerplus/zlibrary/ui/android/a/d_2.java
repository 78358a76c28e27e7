// Stand-in for the e-book engine's minified Android platform hook (org.geometerplus.zlibrary.ui.android.a.d_2):
// created once by the host; nothing to set up in the stand-in.
package org.geometerplus.zlibrary.ui.android.a;

public class d_2 {
    public d_2() {
    }
}
