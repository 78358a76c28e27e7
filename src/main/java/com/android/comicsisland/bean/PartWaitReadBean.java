/*
 * Holds no logic: both constructors only store their arguments, and all four fields stay public
 * and writable.
 */
package com.android.comicsisland.bean;

import com.android.comicsisland.bean.story.DataState;

/**
 * A chapter waiting to be opened once something finishes (login, purchase, chapter list load):
 * its id, index in the part list and how its pages join the reader. bought says whether the
 * wait is for a purchase (false when it waits for a login).
 */
public class PartWaitReadBean {

    public String partId;
    public int partIndex;
    public DataState state;
    public boolean bought;

    /**
     * This shorter form sets bought to true, meaning a wait for a purchase.
     */
    public PartWaitReadBean(String partId, int partIndex, DataState state) {
        this(partId, partIndex, state, true);
    }

    public PartWaitReadBean(String partId, int partIndex, DataState state, boolean bought) {
        this.partId = partId;
        this.partIndex = partIndex;
        this.state = state;
        this.bought = bought;
    }
}
