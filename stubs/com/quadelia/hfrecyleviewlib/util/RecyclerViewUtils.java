// Stand-in for com.quadelia.hfrecyleviewlib.util.RecyclerViewUtils: the library's second name for
// utils.RecyclerViewUtils.
package com.quadelia.hfrecyleviewlib.util;

public class RecyclerViewUtils extends com.quadelia.hfrecyleviewlib.utils.RecyclerViewUtils {
}
