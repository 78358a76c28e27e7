// Stand-in for com.quadelia.hfrecyleviewlib.a_2 (header/footer RecyclerView library, minified name):
// generic single-layout header/footer adapter (same contract as k).
package com.quadelia.hfrecyleviewlib;

public abstract class a_2<D, VH extends c_2> extends k<D, VH> {

    public a_2() {
    }

    public a_2(int layoutId) {
        super(layoutId);
    }
}
