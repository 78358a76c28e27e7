// Stand-in for one of the HTML parser library's minified tag classes (org.b.h.r): the script tag.
package org.b.h;

import org.b.e.TagNode;

public class r extends TagNode {
}
