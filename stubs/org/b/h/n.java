// Stand-in for one of the HTML parser library's minified tag classes (org.b.h.n): the head tag.
package org.b.h;

import org.b.e.TagNode;

public class n extends TagNode {
}
