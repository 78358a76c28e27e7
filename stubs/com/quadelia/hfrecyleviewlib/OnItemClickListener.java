// Stand-in for com.quadelia.hfrecyleviewlib.OnItemClickListener (header/footer RecyclerView library).
package com.quadelia.hfrecyleviewlib;

public interface OnItemClickListener extends c_2.e {
}
