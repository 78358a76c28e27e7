/*
 * Shows the chapters of one downloaded comic, each with a tick box, name, progress bar and a
 * status text built from its STATUS, currpage and PAGESUM. updateItemState finds a chapter by cid
 * (and by mid when both sides have one), maps the service's type to a STATUS code, stores the page
 * counts and redraws only that row through getView. setData replaces the list without notifying.
 */
package com.android.comicsisland.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.comicsisland.bean.DownloadBean;
import com.android.comicsisland.utils.NumberUtils;
import com.comics.hotoon.oversea.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Chapters of one downloaded comic on the edit screen: a tick box (a tap on the row ticks or
 * unticks it, selectStates 1/0), the chapter's name and its download progress, which the
 * download service's messages keep current (updateItemState).
 */
public class DownloadAdapter3 extends BaseAdapter {

    /**
     * Public and replaced by setData, so callers read the ticks from these beans, where
     * selectStates 1 means ticked.
     */
    public List<DownloadBean> items = new ArrayList<DownloadBean>();
    private final Context context;
    private final ListView listView;

    public DownloadAdapter3(Context context, ListView listView) {
        this.context = context;
        this.listView = listView;
    }

    public void setData(List<DownloadBean> data) {
        items = data == null ? new ArrayList<DownloadBean>() : data;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null past the end instead of throwing.
        return position < items.size() ? items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_download_edit, parent, false);
        }
        final DownloadBean item = items.get(position);
        final CheckBox check = (CheckBox) convertView.findViewById(R.id.download_edit_check);
        TextView name = (TextView) convertView.findViewById(R.id.download_edit_name);
        TextView progressText = (TextView) convertView.findViewById(R.id.download_edit_progress);
        ProgressBar progressBar = (ProgressBar) convertView.findViewById(R.id.download_edit_progressbar);
        check.setChecked(item.selectStates == 1);
        name.setText(item.getCNAME());
        int current = NumberUtils.toInt(item.currpage);
        int total = NumberUtils.toInt(item.PAGESUM);
        // Percent done from the page counts: 12 of 40 gives 30, and a total of 0 or an unknown
        // total gives 0.
        progressBar.setProgress(total > 0 ? current * 100 / total : 0);
        progressText.setText(statusText(item.getSTATUS(), current, total));
        // The listener is set again on every bind, so a recycled row always toggles the bean it
        // now shows. The box is updated directly, without redrawing the list.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                item.selectStates = item.selectStates == 1 ? 0 : 1;
                check.setChecked(item.selectStates == 1);
            }
        });
        return convertView;
    }

    /** Status "7" done, "6" failed, "2" downloading, "5" paused; anything else is waiting. */
    private String statusText(String status, int current, int total) {
        // Done and failed show only their label; the other states add the current/total page
        // counts.
        if ("7".equals(status)) {
            return context.getString(R.string.down_complate);
        } else if ("6".equals(status)) {
            return context.getString(R.string.down_fail);
        } else if ("2".equals(status)) {
            return context.getString(R.string.downing) + " " + current + "/" + total;
        } else if ("5".equals(status)) {
            return context.getString(R.string.download_status_pause, String.valueOf(current), String.valueOf(total));
        }
        return context.getString(R.string.download_status_wait, String.valueOf(current), String.valueOf(total));
    }

    /**
     * Progress of a chapter from the download service: type 0 finished, 1 failed, 2 downloading,
     * 3 paused. Only the chapter's row is redrawn, when it is on screen.
     */
    public void updateItemState(String mid, String cid, int type, int total, int current) {
        int pos = -1;
        for (int i = 0; i < items.size(); i++) {
            DownloadBean bean = items.get(i);
            // The chapter id must match, and mid is compared only when both the call and the bean
            // have one. The first match wins.
            if (cid != null && cid.equals(bean.getCID()) && (mid == null || bean.getMID() == null || mid.equals(bean.getMID()))) {
                pos = i;
                break;
            }
        }
        if (pos == -1) {
            return;
        }
        DownloadBean bean = items.get(pos);
        // An unknown type leaves STATUS unchanged, but the page counts below are still stored.
        switch (type) {
            case 0:
                bean.STATUS = "7";
                break;
            case 1:
                bean.STATUS = "6";
                break;
            case 2:
                bean.STATUS = "2";
                break;
            case 3:
                bean.STATUS = "5";
                break;
            default:
                break;
        }
        bean.currpage = String.valueOf(current);
        bean.PAGESUM = String.valueOf(total);
        if (listView == null) {
            // Without a list view, the whole adapter is refreshed instead.
            notifyDataSetChanged();
            return;
        }
        // Header rows come first in the list view, so subtracting them turns the first visible
        // position into an item index; pos - first is then the row's index among the list view's
        // children.
        int first = listView.getFirstVisiblePosition() - listView.getHeaderViewsCount();
        int last = listView.getLastVisiblePosition();
        if (pos >= first && pos <= last) {
            View row = listView.getChildAt(pos - first);
            if (row != null) {
                // Binds the existing row view again in place, so only this row's views change and
                // the rest of the list is not redrawn.
                getView(pos, row, listView);
            }
        }
    }
}
