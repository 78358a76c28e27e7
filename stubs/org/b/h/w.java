// Stand-in for one of the HTML parser library's minified tag classes (org.b.h.w): the style tag.
package org.b.h;

import org.b.e.TagNode;

public class w extends TagNode {
}
