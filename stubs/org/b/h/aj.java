// Stand-in for one of the HTML parser library's minified tag classes (org.b.h.aj): the textarea tag.
package org.b.h;

import org.b.e.TagNode;

public class aj extends TagNode {
}
