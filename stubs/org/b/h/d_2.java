// Stand-in for one of the HTML parser library's minified tag classes (org.b.h.d_2): the div tag.
package org.b.h;

import org.b.e.TagNode;

public class d_2 extends TagNode {
}
