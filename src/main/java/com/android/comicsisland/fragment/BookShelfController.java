/*
 * Reads MY_HISTORY through the shared DatabaseOperator opened in onCreate, keeps one row per
 * BIGMID and hands the list to HistoryAdapter. loadHistory runs from both visibility callbacks of
 * the base and again after each delete, so the list always reflects the table. A tap calls
 * BookDetailActivity.startDetail with the row's BIGMID. A long press opens a CommonDialog whose
 * confirm button deletes that comic's rows and reloads.
 */
package com.android.comicsisland.fragment;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.comicsisland.activity.BookDetailActivity;
import com.android.comicsisland.activity.BookShelfActivity2;
import com.android.comicsisland.adapter.BaseListAdapter;
import com.android.comicsisland.db.DatabaseOperator;
import com.android.comicsisland.view.CommonDialog;
import com.comics.hotoon.oversea.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Page 2 ("history") of the bookshelf: the comics read lately (table MY_HISTORY, one row per
 * comic, the latest read first) with the chapter read last. A tap opens the comic's detail page;
 * a long press offers to remove it from the history. The list is read again each time the page
 * is shown.
 */
public class BookShelfController extends BaseQueryFragment implements AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener {

    /**
     * Comes from getInstance and is opened in onCreate; it is not closed in this class.
     */
    private DatabaseOperator dbHelper;
    private ListView listView;
    private View emptyView;
    private HistoryAdapter adapter;
    /**
     * Held in a field so the confirm listener can dismiss it.
     */
    private CommonDialog deleteDialog;

    /** One read comic. */
    static class HistoryItem {
        String bigMid;
        String name;
        String partName;
        String coverUrl;
        String readTime;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dbHelper = DatabaseOperator.getInstance(getActivity().getApplicationContext());
        dbHelper.open();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_extra_shelf_history, container, false);
        listView = (ListView) root.findViewById(R.id.extraHistory_list);
        emptyView = root.findViewById(R.id.extraHistory_empty);
        adapter = new HistoryAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // No edit mode here (a long press removes a row): the header's Edit, which the other two
        // pages point at themselves, is hidden while this page shows.
        BookShelfActivity2 shelf = (BookShelfActivity2) getActivity();
        // Index 2 is this page in the shelf's pager; the check keeps the button visible when this
        // fragment resumes while another page is current.
        if (shelf != null && shelf.viewPager.getCurrentItem() == 2) {
            shelf.editorButton.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void firstResumeVisible() {
        loadHistory();
    }

    @Override
    public void resumeVisible() {
        loadHistory();
    }

    private void loadHistory() {
        List<HistoryItem> items = new ArrayList<HistoryItem>();
        Cursor cursor = null;
        try {
            // Rows with a null BIGMID are left out, and the newest READTIME comes first, so the
            // first row met for each comic is its latest read.
            cursor = dbHelper.rawQuery("select BIGMID, BIGMNAME, MNAME, CNAME, LOGOURL, READTIME from MY_HISTORY"
                    + " where BIGMID is not null order by READTIME desc", null);
            List<String> seen = new ArrayList<String>();
            while (cursor != null && cursor.moveToNext()) {
                String bigMid = cursor.getString(0);
                // Later rows with the same BIGMID are older reads and are skipped. For example,
                // rows (A, t3), (B, t2), (A, t1) give two items, A with t3 and B with t2.
                if (seen.contains(bigMid)) {
                    continue;
                }
                seen.add(bigMid);
                HistoryItem item = new HistoryItem();
                item.bigMid = bigMid;
                // BIGMNAME is used when present; otherwise MNAME is used.
                item.name = cursor.getString(1) != null ? cursor.getString(1) : cursor.getString(2);
                item.partName = cursor.getString(3);
                item.coverUrl = cursor.getString(4);
                item.readTime = cursor.getString(5);
                items.add(item);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // Runs after the cursor is closed; an empty result shows emptyView and hides nothing else.
        adapter.setList(items);
        emptyView.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        HistoryItem item = adapter.getItem(position);
        if (item != null) {
            // Only bigMid comes from the row; the other arguments are the same for every item.
            BookDetailActivity.startDetail(getActivity(), "3", item.bigMid, "0", "3");
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        final HistoryItem item = adapter.getItem(position);
        if (item == null) {
            return false;
        }
        // A null name shows as an empty string in the prompt.
        deleteDialog = new CommonDialog(getActivity(), getString(R.string.extra_ui_history_delete,
                item.name == null ? "" : item.name), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteDialog.dismiss();
                // Removes every MY_HISTORY row of that comic, not only the row shown, then reloads
                // so the list and the empty view follow.
                dbHelper.delete("MY_HISTORY", "BIGMID = ?", new String[]{item.bigMid});
                loadHistory();
            }
        });
        deleteDialog.show();
        // Returning true consumes the long press, so onItemClick does not fire as well.
        return true;
    }

    private class HistoryAdapter extends BaseListAdapter<HistoryItem> {

        @Override
        public int getContentView() {
            return R.layout.item_extra_history;
        }

        @Override
        public void initView(View convertView, int position, ViewGroup parent) {
            HistoryItem item = getItem(position);
            ImageView cover = getView(convertView, R.id.extraHistory_cover);
            TextView name = getView(convertView, R.id.extraHistory_name);
            TextView part = getView(convertView, R.id.extraHistory_part);
            TextView time = getView(convertView, R.id.extraHistory_time);
            name.setText(item.name);
            // A null partName shows as an empty string in the formatted text.
            part.setText(getString(R.string.extra_ui_history_part, item.partName == null ? "" : item.partName));
            time.setText(item.readTime);
            // imageLoader is not declared here; it comes from BaseListAdapter.
            imageLoader.displayImage(item.coverUrl, cover);
        }
    }
}
