// Stand-in for com.quadelia.hfrecyleviewlib.g (header/footer RecyclerView library, minified name):
// item spacing decoration, space/2 around every item.
package com.quadelia.hfrecyleviewlib;

public class g extends SpaceItemDecoration {

    public g() {
        super(0);
    }

    public g(int space) {
        super(space);
    }
}
