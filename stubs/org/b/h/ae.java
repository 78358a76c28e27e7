// Stand-in for one of the HTML parser library's minified tag classes (org.b.h.ae): the table row (tr) tag.
package org.b.h;

import org.b.e.TagNode;

public class ae extends TagNode {
}
