// Stand-in for com.zenririo.comicsreader.reader.view.ReaderViewHolder (comic page reader library):
// holder of an extra (TYPE_OTHER) page view made by the reader listener.
package com.zenririo.comicsreader.reader.view;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class ReaderViewHolder extends RecyclerView.ViewHolder {

    public ReaderViewHolder(View itemView) {
        super(itemView);
    }
}
