// Stand-in for one of the HTML parser library's minified tag classes (org.b.h.x): the title tag.
package org.b.h;

import org.b.e.TagNode;

public class x extends TagNode {
}
