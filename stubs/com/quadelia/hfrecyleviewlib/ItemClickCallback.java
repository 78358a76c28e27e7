// Stand-in for com.quadelia.hfrecyleviewlib.ItemClickCallback (header/footer RecyclerView library):
// click on a holder of the list, with its position.
package com.quadelia.hfrecyleviewlib;

public interface ItemClickCallback {
    void onItemClick(RecyclerItemListeners vh, int position);
}
