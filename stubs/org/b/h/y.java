// Stand-in for one of the HTML parser library's minified tag classes (org.b.h.y): the paragraph and line-break tags (p, br, li, h1-h6) tag.
package org.b.h;

import org.b.e.TagNode;

public class y extends TagNode {
}
