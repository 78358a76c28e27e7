// Stand-in for com.quadelia.hfrecyleviewlib.m_2 (header/footer RecyclerView library, minified name):
// one row of a multi-type list: holds its data, names its view type, makes and binds its holder.
// RecyclerItem is the same row under its readable name.
package com.quadelia.hfrecyleviewlib;

import android.view.ViewGroup;

public abstract class m_2<T, VH extends c_2> {

    protected T data;

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    /** The view type of this row, from its data. */
    public int getType() {
        return getType(data);
    }

    public abstract int getType(T data);

    public abstract c_2 buildHolder(ViewGroup parent);

    public abstract void bindDataToHolder(VH holder, T data, int position);
}
