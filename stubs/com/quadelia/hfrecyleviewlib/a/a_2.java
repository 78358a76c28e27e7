// Stand-in for com.quadelia.hfrecyleviewlib.a.a_2 (header/footer RecyclerView library, minified):
// dp to pixel conversion, a(dp).
package com.quadelia.hfrecyleviewlib.a;

import com.quadelia.hfrecyleviewlib.utils.DensityUtils;

public class a_2 {

    public static int a(float dp) {
        return DensityUtils.dp2px(dp);
    }
}
