/*
 * Lists downloaded comics and drives the download service with intents to SERVICE_ACTION, limited
 * to this app's package. Rows and the bulk actions read and write each bean's STATUS ("2" running,
 * "5" paused, "6" failed, anything else shown as finished) and its selectStates. A status is
 * changed here as soon as its intent is sent. The chapters sent are always the comic's BOOK_INFO
 * rows whose STATES is not 7, read fresh by unfinishedChapters. setEditMode swaps each row's
 * button for the tick box used by setAllSelected and deleteSelected.
 */
package com.android.comicsisland.adapter;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.comicsisland.bean.DownloadBean;
import com.android.comicsisland.db.DatabaseOperator;
import com.android.comicsisland.utils.NumberUtils;
import com.android.comicsisland.view.CommonDialog;
import com.comics.hotoon.oversea.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Downloaded comics on the download screen: cover, name, chapters done of all, and a button
 * that pauses a running download or resumes a paused / failed one (through the download
 * service). In edit mode a tick box replaces the button; start all, pause all and delete work on
 * the whole list or the ticked comics.
 */
public class DownloadAdapter5 extends BaseListAdapter<DownloadBean> {

    private static final String SERVICE_ACTION = "com.android.comicsisland.download.DownloadService";

    private final DisplayImageOptions displayOptions;
    private final ImageLoader imageLoader;
    private final DatabaseOperator dbHelper;
    private final Context context;
    private boolean editMode;
    private CommonDialog dialog;

    public DownloadAdapter5(DisplayImageOptions displayOptions, ImageLoader imageLoader, DatabaseOperator dbHelper,
                            Context context) {
        super();
        this.displayOptions = displayOptions;
        // When no loader is given, the shared ImageLoader instance is used.
        this.imageLoader = imageLoader == null ? ImageLoader.getInstance() : imageLoader;
        this.dbHelper = dbHelper;
        this.context = context;
    }

    @Override
    public int getContentView() {
        return R.layout.activity_shelf_download_item;
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        notifyDataSetChanged();
    }

    /**
     * Ticks or unticks every comic and redraws, so the tick boxes in edit mode show the change.
     */
    public void setAllSelected(boolean selected) {
        for (DownloadBean bean : list) {
            bean.selectStates = selected ? 1 : 0;
        }
        notifyDataSetChanged();
    }

    /** Resumes every paused or failed comic. */
    public void startAll(Context ctx) {
        // One intent carries the chapters of all paused and failed comics under "add_downtask"
        // with type 6. Each such comic is marked running as its chapters are collected.
        ArrayList<ContentValues> chapters = new ArrayList<ContentValues>();
        for (DownloadBean bean : list) {
            if ("5".equals(bean.getSTATUS()) || "6".equals(bean.getSTATUS())) {
                chapters.addAll(unfinishedChapters(bean.getMID()));
                bean.STATUS = "2";
            }
        }
        // If there is nothing to resume, only a toast is shown: no intent is sent and nothing is
        // redrawn.
        if (chapters.isEmpty()) {
            Toast.makeText(ctx, R.string.down_none, Toast.LENGTH_SHORT).show();
            return;
        }
        sendToService(ctx, 6, "add_downtask", chapters);
        notifyDataSetChanged();
    }

    /** Pauses every running comic. */
    public void pauseAll(Context ctx) {
        // Works like startAll in reverse: the unfinished chapters of running comics go out under
        // "pause_list" with type 13, and those comics are marked paused.
        ArrayList<ContentValues> chapters = new ArrayList<ContentValues>();
        for (DownloadBean bean : list) {
            if ("2".equals(bean.getSTATUS())) {
                chapters.addAll(unfinishedChapters(bean.getMID()));
                bean.STATUS = "5";
            }
        }
        if (chapters.isEmpty()) {
            Toast.makeText(ctx, R.string.pause_none, Toast.LENGTH_SHORT).show();
            return;
        }
        sendToService(ctx, 13, "pause_list", chapters);
        notifyDataSetChanged();
    }

    /** Asks, then has the download service delete the ticked comics and drops them from the list. */
    public void deleteSelected(final Context ctx) {
        // The confirmation dialog only opens when at least one comic is ticked; otherwise a toast
        // asks the user to pick some.
        boolean anySelected = false;
        for (DownloadBean bean : list) {
            if (bean.selectStates == 1) {
                anySelected = true;
                break;
            }
        }
        if (!anySelected) {
            Toast.makeText(ctx, ctx.getString(R.string.select_delete), Toast.LENGTH_SHORT).show();
            return;
        }
        // The dialog is kept in a field so the click listener can dismiss it.
        dialog = new CommonDialog(ctx, ctx.getString(R.string.sure_delete), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Removing through the iterator drops ticked comics while walking the list;
                // removing from the list directly inside this loop would throw
                // ConcurrentModificationException.
                Iterator<DownloadBean> iterator = list.iterator();
                while (iterator.hasNext()) {
                    DownloadBean bean = iterator.next();
                    if (bean.selectStates == 1) {
                        Intent intent = new Intent(SERVICE_ACTION);
                        intent.setPackage(ctx.getPackageName());
                        // Sends one type 10 intent per ticked comic, naming it by MID.
                        intent.putExtra("type", 10);
                        intent.putExtra("MID", bean.MID);
                        ctx.startService(intent);
                        iterator.remove();
                    }
                }
                // After all removals, sends a single type 11 intent with no other extras; the
                // redraw then shows the shorter list.
                Intent intent = new Intent(SERVICE_ACTION);
                intent.setPackage(ctx.getPackageName());
                intent.putExtra("type", 11);
                ctx.startService(intent);
                notifyDataSetChanged();
            }
        });
        dialog.show();
    }

    /**
     * Builds one ContentValues (MID, CID) per chapter of the comic not in state 7, which is the
     * form both service intents carry. The result is empty when there is no database helper or the
     * query fails, and the cursor is closed in every case. A null mid is passed to the query as
     * the text "null".
     */
    private ArrayList<ContentValues> unfinishedChapters(String mid) {
        ArrayList<ContentValues> chapters = new ArrayList<ContentValues>();
        if (dbHelper == null) {
            return chapters;
        }
        Cursor cursor = null;
        try {
            cursor = dbHelper.rawQuery("select CID from BOOK_INFO where MID = ? and STATES <> 7",
                    new String[]{String.valueOf(mid)});
            while (cursor != null && cursor.moveToNext()) {
                ContentValues values = new ContentValues();
                values.put("MID", mid);
                values.put("CID", cursor.getString(cursor.getColumnIndex("CID")));
                chapters.add(values);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return chapters;
    }

    /**
     * Resume and pause use the same intent shape: type tells the service what to do, and key names
     * the extra that holds the chapter list.
     */
    private static void sendToService(Context ctx, int type, String key, ArrayList<ContentValues> chapters) {
        Intent intent = new Intent(SERVICE_ACTION);
        intent.setPackage(ctx.getPackageName());
        intent.putExtra("type", type);
        intent.putParcelableArrayListExtra(key, chapters);
        ctx.startService(intent);
    }

    @Override
    public void initView(View convertView, final int position, ViewGroup parent) {
        final DownloadBean item = getItem(position);
        final ImageView button = getView(convertView, R.id.btn_goto);
        TextView name = getView(convertView, R.id.down_name);
        TextView count = getView(convertView, R.id.down_totle);
        ImageView cover = getView(convertView, R.id.down_bg);
        ProgressBar progressBar = getView(convertView, R.id.progressBar);
        CheckBox checkBox = getView(convertView, R.id.check_delete_item);

        // The old listener is removed first, because a recycled row's listener still points at the
        // previous bean and setChecked would otherwise write this row's state into it.
        checkBox.setOnCheckedChangeListener(null);
        checkBox.setChecked(item.selectStates == 1);
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                item.selectStates = isChecked ? 1 : 0;
            }
        });
        imageLoader.displayImage(item.getICON_RUL(), cover, displayOptions);
        name.setText(item.getMNAME() == null ? "" : item.getMNAME());

        String done = item.getCID_TOTAL();
        String all = item.getTOTCOUNT();
        int total = NumberUtils.toInt(all);
        // Example: 3 of 12 chapters done gives 25 percent; a total of 0 or an unknown total gives
        // 0.
        progressBar.setProgress(total > 0 ? NumberUtils.toInt(done) * 100 / total : 0);
        String status = item.getSTATUS();
        // Running comics show orange counts; paused and failed comics show grey counts, and each
        // state has its own button picture.
        if ("2".equals(status)) {
            count.setTextColor(Color.parseColor("#ff7900"));
            count.setText(context.getString(R.string.download_status_now, done, all));
            progressBar.setVisibility(View.VISIBLE);
            button.setBackgroundResource(R.drawable.down_status_down);
        } else if ("5".equals(status)) {
            count.setTextColor(Color.parseColor("#999999"));
            count.setText(context.getString(R.string.download_status_pause, done, all));
            progressBar.setVisibility(View.VISIBLE);
            button.setBackgroundResource(R.drawable.down_status_wite);
        } else if ("6".equals(status)) {
            count.setTextColor(Color.parseColor("#999999"));
            count.setText(context.getString(R.string.download_status_fail, done, all));
            progressBar.setVisibility(View.VISIBLE);
            button.setBackgroundResource(R.drawable.down_status_pause);
        } else {
            // Any other status shows as finished with the progress bar hidden; the button is also
            // hidden for it below.
            count.setTextColor(Color.parseColor("#999999"));
            count.setText(context.getString(R.string.download_status_over, done, all));
            progressBar.setVisibility(View.GONE);
        }
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The status is read at tap time rather than at bind time, because a bulk action
                // may have changed it since. Statuses other than running, paused and failed send
                // nothing.
                String state = item.getSTATUS();
                if ("2".equals(state)) {
                    sendToService(v.getContext(), 13, "pause_list", unfinishedChapters(item.getMID()));
                    item.STATUS = "5";
                } else if ("5".equals(state) || "6".equals(state)) {
                    sendToService(v.getContext(), 6, "add_downtask", unfinishedChapters(item.getMID()));
                    item.STATUS = "2";
                }
                notifyDataSetChanged();
            }
        });
        // Only running, paused and failed comics get the button, and only outside edit mode; in
        // edit mode every row shows the tick box instead.
        boolean running = "2".equals(status) || "5".equals(status) || "6".equals(status);
        checkBox.setVisibility(editMode ? View.VISIBLE : View.GONE);
        button.setVisibility(!editMode && running ? View.VISIBLE : View.GONE);
    }
}
