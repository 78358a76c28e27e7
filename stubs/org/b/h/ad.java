// Stand-in for one of the HTML parser library's minified tag classes (org.b.h.ad): the select and option tag.
package org.b.h;

import org.b.e.TagNode;

public class ad extends TagNode {
}
