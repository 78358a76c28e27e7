// Stand-in for the HTML parser library's minified ParserException (org.b.i.e).
package org.b.i;

public class e extends Exception {
    public e(String message, Throwable cause) {
        super(message, cause);
    }
}
