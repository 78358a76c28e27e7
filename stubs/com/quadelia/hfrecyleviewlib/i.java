// Stand-in for com.quadelia.hfrecyleviewlib.i (header/footer RecyclerView library, minified name):
// the divider decoration under its short names.
package com.quadelia.hfrecyleviewlib;

public class i extends DividerDecoration {

    public i(int color) {
        super(color);
    }

    public i(int orientation, int color) {
        super(color);
        setOrientation(orientation);
    }

    /** Divider height. */
    public void c(int height) {
        setDividerHeight(height);
    }

    public void a(int leftMargin) {
        setLeftMargin(leftMargin);
    }

    public void b(int rightMargin) {
        setRightMargin(rightMargin);
    }

    public void a(boolean showFirstDivider) {
        setShowFirstDivider(showFirstDivider);
    }

    public void b(boolean showLastDivider) {
        setShowLastDivider(showLastDivider);
    }
}
