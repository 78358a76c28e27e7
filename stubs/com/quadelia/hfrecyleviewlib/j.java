// Stand-in for com.quadelia.hfrecyleviewlib.j (header/footer RecyclerView library, minified name):
// the multi-type header/footer adapter (same as HeaderFooterAdapter).
package com.quadelia.hfrecyleviewlib;

public class j extends HeaderFooterAdapter {
}
