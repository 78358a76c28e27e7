// Stand-in for com.quadelia.hfrecyleviewlib.util.DensityUtils: the library's second name for
// utils.DensityUtils (same static methods).
package com.quadelia.hfrecyleviewlib.util;

public class DensityUtils extends com.quadelia.hfrecyleviewlib.utils.DensityUtils {
}
