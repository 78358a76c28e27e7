// Stand-in for com.quadelia.hfrecyleviewlib.HeaderSpanSizeLookup (header/footer RecyclerView library):
// in a grid, header and footer rows take the whole width.
package com.quadelia.hfrecyleviewlib;

public class HeaderSpanSizeLookup extends HFSpanSizeLookup {
}
