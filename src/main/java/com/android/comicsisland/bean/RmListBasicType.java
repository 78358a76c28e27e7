/*
 * Base of the recommend-page row types: subclasses supply the view type, holder and binding, and
 * read imageOptions when they load covers.
 */
package com.android.comicsisland.bean;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.quadelia.hfrecyleviewlib.RecyclerItem;
import com.quadelia.hfrecyleviewlib.RecyclerItemListeners;

/**
 * A row of the recommend (shop) page list: one topic entity of type T shown by a holder VH,
 * with the image options the row's covers load with.
 */
public abstract class RmListBasicType<T, VH extends RecyclerItemListeners> extends RecyclerItem<T, VH> {

    /**
     * Null until setImageOptions is called; subclasses pass it straight to the image loader.
     */
    protected DisplayImageOptions imageOptions;

    public void setImageOptions(DisplayImageOptions imageOptions) {
        this.imageOptions = imageOptions;
    }
}
