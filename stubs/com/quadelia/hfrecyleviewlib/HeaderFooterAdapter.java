// Stand-in for com.quadelia.hfrecyleviewlib.HeaderFooterAdapter (header/footer RecyclerView library):
// header/footer adapter over RecyclerItem (m_2) rows of several view types; each row makes and binds its
// own holder.
package com.quadelia.hfrecyleviewlib;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.ViewGroup;

@SuppressWarnings({"rawtypes", "unchecked"})
public class HeaderFooterAdapter extends BaseHFAdapter<m_2> {

    private final SparseArray<m_2> typeOwners = new SparseArray<m_2>();

    public HeaderFooterAdapter() {
    }

    public m_2 getItemAt(int dataPosition) {
        return getItem(dataPosition);
    }

    @Override
    protected int getDataViewType(int dataPosition) {
        m_2 item = i.get(dataPosition);
        int type = item.getType();
        typeOwners.put(type, item);
        return type;
    }

    @Override
    protected RecyclerView.ViewHolder onCreateDataHolder(ViewGroup parent, int viewType) {
        m_2 owner = typeOwners.get(viewType);
        if (owner == null) {
            for (m_2 item : i) {
                if (item.getType() == viewType) {
                    owner = item;
                    break;
                }
            }
        }
        return owner.buildHolder(parent);
    }

    @Override
    protected void onBindDataHolder(RecyclerView.ViewHolder holder, m_2 item, int dataPosition) {
        item.bindDataToHolder((c_2) holder, item.getData(), dataPosition);
    }
}
