// Stand-in for com.quadelia.hfrecyleviewlib.utils.LayoutPositionHelper: visible positions of a
// RecyclerView (same helpers as RecyclerViewUtils).
package com.quadelia.hfrecyleviewlib.utils;

public class LayoutPositionHelper extends RecyclerViewUtils {
}
