// Stand-in for com.quadelia.hfrecyleviewlib.utils.RecyclerViewPositionHelper: visible positions of a
// RecyclerView (same helpers as RecyclerViewUtils).
package com.quadelia.hfrecyleviewlib.utils;

public class RecyclerViewPositionHelper extends RecyclerViewUtils {
}
