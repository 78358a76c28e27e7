// Stand-in for the e-book engine's minified BookReadingException (org.geometerplus.a.b.d_2).
package org.geometerplus.a.b;

public class d_2 extends Exception {
    public d_2(String message, Throwable cause) {
        super(message, cause);
    }
}
