// Stand-in for com.quadelia.hfrecyleviewlib.RecyclerItem (header/footer RecyclerView library):
// one row of a multi-type list (the readable name of m_2): holds its data, names its view type,
// makes and binds its holder.
package com.quadelia.hfrecyleviewlib;

public abstract class RecyclerItem<T, VH extends c_2> extends m_2<T, VH> {
}
