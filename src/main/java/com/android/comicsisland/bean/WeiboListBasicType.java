/*
 * Base for community list rows bound from a BlogListBean. The typed bindDataToHolder forwards to
 * the untyped overload only when the holder also implements RecyclerItemListeners. Otherwise
 * binding does nothing unless a subclass overrides one of the two.
 */
package com.android.comicsisland.bean;

import com.quadelia.hfrecyleviewlib.RecyclerItem;
import com.quadelia.hfrecyleviewlib.RecyclerItemListeners;
import com.quadelia.hfrecyleviewlib.c_2;

/**
 * A row of a community (blog) list, shown from a {@link BlogListBean}. Its holder is a
 * {@link c_2}; rows written against the raw type bind either through the untyped c_2 form of
 * bindDataToHolder, or through the untyped {@link RecyclerItemListeners} form below, which the
 * typed binding hands such holders to.
 */
public abstract class WeiboListBasicType<VH extends c_2> extends RecyclerItem<BlogListBean, VH> {

    @Override
    public void bindDataToHolder(VH holder, BlogListBean data, int position) {
        if (holder instanceof RecyclerItemListeners) {
            // The casts select the untyped overload instead of recursing into this method.
            bindDataToHolder((RecyclerItemListeners) holder, (Object) data, position);
        }
    }

    /** Untyped binding for rows whose holder is a {@link RecyclerItemListeners}. */
    public void bindDataToHolder(RecyclerItemListeners holder, Object data, int position) {
    }
}
