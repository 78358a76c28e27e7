/*
 * Binds each downloaded comic on the shelf's download page to a list row with its cover, name,
 * progress text and bar, and a status button that sends numbered commands to the download service
 * by intent. Selection lives in each bean's selectStates flag. The row checkboxes, selectAll and
 * deleteSelected all read or write that flag, and deleteSelected confirms in a dialog before it
 * removes the marked rows. The editMode flag and the status string are read only while a row is
 * bound, so changes show after the next notifyDataSetChanged. Both row binding and deletion cast
 * the context to BookShelfActivity2 and take its fragment at index 1 as the DownloadShelfFragment
 * to keep in step.
 */
package com.android.comicsisland.adapter;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Build;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.comicsisland.activity.BookShelfActivity2;
import com.android.comicsisland.activity.DownloadManagementActivity;
import com.android.comicsisland.bean.DownloadBean;
import com.android.comicsisland.db.DatabaseOperator;
import com.android.comicsisland.fragment.DownloadShelfFragment;
import com.android.comicsisland.preferences.PrefsUtils;
import com.android.comicsisland.view.CommonDialog;
import com.comics.hotoon.oversea.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

@SuppressWarnings("WeakerAccess")
public class DownloadAdapter extends BaseListAdapter<DownloadBean> {
    /**
     * Used to look up BOOK_INFO rows, both to decide whether a deleted book's folder can go and to
     * collect a book's chapter CIDs for pause or resume.
     */
    private DatabaseOperator dbHelper;
    private DisplayImageOptions displayOptions;
    private ImageLoader imageLoader; // 图片加载
    /**
     * Read only in initView, so setting it changes nothing on screen until rows are bound again.
     */
    private boolean editMode = false;
    /**
     * One list shared by every row's button. Each click clears it first, so one click's chapters
     * never mix with the last one's. The cast to ArrayList when it is put in an intent works
     * because it is created as one.
     */
    private List<ContentValues> pendingValues = new ArrayList<>();
    /**
     * Kept in a field so the confirm and cancel listeners can dismiss it. Each call to
     * deleteSelected replaces it.
     */
    private CommonDialog dialog;

    public DownloadAdapter(DisplayImageOptions displayOptions, ImageLoader imageLoader, DatabaseOperator dbHelper) {
        this.dbHelper = dbHelper;
        this.displayOptions = displayOptions;
        this.imageLoader = imageLoader;
    }

    @Override
    public int getContentView() {
        // Row layout whose child views initView looks up by id.
        return R.layout.activity_shelf_download_item;
    }

    /**
     * Does not refresh the list; the caller must call notifyDataSetChanged for checkboxes to show
     * or hide.
     */
    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    /**
     * Writes 1 or 0 into every bean's selectStates. It does nothing on a null or empty list and
     * does not redraw rows itself.
     */
    public void selectAll(boolean isSelAll) {
        if (list != null && !list.isEmpty()) {
            for (int i = 0; i < list.size(); i++) {
                if (isSelAll) {
                    list.get(i).selectStates = 1;
                } else {
                    list.get(i).selectStates = 0;
                }
            }
        }
    }

    /*
    * 批量删除
     */
    public void deleteSelected(final Context context) {
        // Resolved before any check, so a context that is not BookShelfActivity2, or a fragment at
        // index 1 of another type, throws ClassCastException even when nothing is selected.
        final DownloadShelfFragment shelfFragment = (DownloadShelfFragment) ((BookShelfActivity2) context).fragments.get(1);
        if (list != null && !list.isEmpty()) {
            // Counts marked beans. With none marked, a toast is shown and no dialog opens, so the
            // service is never told to delete anything.
            int haveSelect = 0;
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).selectStates == 1) ++haveSelect;
            }
            if (haveSelect <= 0) {
                Toast.makeText(context, context.getString(R.string.select_delete), Toast.LENGTH_SHORT).show();
                return;
            }
            dialog = new CommonDialog(context, context.getString(R.string.sure_delete), new View.OnClickListener() {
                @SuppressLint("SimpleDateFormat")
                @Override
                public void onClick(View v) {
                    Cursor cur = null;
                    dialog.dismiss();
                    // For each marked book, command 10 with its MID is sent to the download
                    // service. Then BOOK_INFO is checked for rows sharing its BIGBOOKID.
                    for (int i = 0; i < list.size(); i++) {
                        if (list.get(i).selectStates == 1) {
                            Intent intent = new Intent("com.android.comicsisland.download.DownloadService");
                            intent.setPackage(context.getPackageName());
                            intent.putExtra("type", 10);
                            intent.putExtra("MID", list.get(i).MID);
                            context.startService(intent);
                            try {
                                // With no row left for this BIGMID, the folder named BIGBOOKID
                                // plus "big" under the saved download path is deleted. For
                                // example, path /sdcard/dl and id 42 give /sdcard/dl/42big/.
                                cur = dbHelper.rawQuery("select * from BOOK_INFO where BIGMID = ?", new String[]{String.valueOf(list.get(i).BIGBOOKID)});
                                if (cur.getCount() <= 0) {
                                    String path = PrefsUtils.getString(context, "DownloadPath", "path", "");
                                    PrefsUtils.deleteFile(new File(path + "/" + list.get(i).BIGBOOKID + "big/"));
                                }
                            }catch (Exception e){
                                e.printStackTrace();
                            }finally {
                                if(cur!=null){
                                    cur.close();
                                    cur=null;
                                }
                            }
                        }
                    }
                    // Command 11 is sent once, after every per-book command 10.
                    Intent intent = new Intent("com.android.comicsisland.download.DownloadService");
                    intent.setPackage(context.getPackageName());
                    intent.putExtra("type", 11);
                    context.startService(intent);
                    // Removing through the iterator avoids skipping entries, which removing by
                    // index in a forward loop would do as later items shift down.
                    Iterator<DownloadBean> iterator = list.iterator();  //迭代,防止误删
                    while (iterator.hasNext()) {
                        if (iterator.next().selectStates == 1) {
                            iterator.remove();
                        }
                    }
                    // Clears every flag, leaves edit mode on both the adapter and the fragment,
                    // and hides the edit button once no books remain. The redraw at the end shows
                    // it all at once.
                    selectAll(false);
                    setEditMode(false);
                    shelfFragment.allSelected = false;
                    shelfFragment.exitEditMode();
                    if (list.size() == 0) {
                        shelfFragment.hideEditButton();
                    }
                    notifyDataSetChanged();
                }
            });
            // Cancel keeps every row but unmarks all of them and resets the fragment's select-all
            // state. Edit mode stays on.
            dialog.setOnCancleListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    selectAll(false);
                    shelfFragment.allSelected = false;
                    shelfFragment.updateSelectAllState();
                    notifyDataSetChanged();
                }
            });
            dialog.show();
        } else {
            // A null or empty list gets the same prompt as having nothing selected.
            Toast.makeText(context, context.getString(R.string.select_delete), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void initView(View convertView, final int position, final ViewGroup parent) {
        final DownloadBean item = getItem(position);
        final DownloadShelfFragment shelfFragment = (DownloadShelfFragment) ((BookShelfActivity2) parent.getContext()).fragments.get(1);
        final ImageView btn_down = getView(convertView, R.id.btn_goto);
        TextView tv_name = getView(convertView, R.id.down_name);
        TextView tv_totle = getView(convertView, R.id.down_totle);
        ImageView iv_bg = getView(convertView, R.id.down_bg);
        ProgressBar downProgressbar = getView(convertView, com.google.android.gms.R.id.progressBar);
        CheckBox checkBox = getView(convertView, R.id.check_delete_item);
        // The listener is attached before setChecked below. A reused row view therefore calls this
        // position's listener, which writes back the same value, rather than a listener left from
        // an earlier binding changing another bean.
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                // Re-reads the bean at click time and ignores a null, then tells the fragment so
                // its select-all control matches the flags.
                final DownloadBean item = getItem(position);
                if (item != null) {
                    if (isChecked) {
                        item.selectStates = 1;
                    } else {
                        item.selectStates = 0;
                    }
                    shelfFragment.updateSelectAllState();
                }
            }
        });
        if (item.selectStates == 0) {
            checkBox.setChecked(false);
        } else {
            checkBox.setChecked(true);
        }
        imageLoader.displayImage(item.getICON_RUL(), iv_bg, displayOptions, null);
        // A null or empty name is set to "" explicitly, so a reused row view does not keep the
        // previous book's title.
        if (item.getMNAME() != null && !"".equals(item.getMNAME())) {
            tv_name.setText(item.getMNAME());
        } else {
            tv_name.setText("");
        }
        // Status "2" is downloading, with pause as its action. Only "2", "5", "6" and "7" are
        // handled. Any other value leaves the text, progress and listener as the reused view last
        // had them, and a null status throws NullPointerException.
        if (item.getSTATUS().equals("2")){
            tv_totle.setTextColor(Color.parseColor("#ff7900"));
            tv_totle.setText(String.format(parent.getContext().getString(R.string.download_status_now), item.getCID_TOTAL(), item.getTOTCOUNT()));
            downProgressbar.setVisibility(View.VISIBLE);
            // Integer percent: CID_TOTAL 3 of TOTCOUNT 8 gives 300 / 8 = 37. A TOTCOUNT of "0"
            // throws ArithmeticException, and text that is not a number throws
            // NumberFormatException.
            downProgressbar.setProgress(Integer.parseInt(item.getCID_TOTAL()) * 100 / Integer.parseInt(item.getTOTCOUNT()));
            btn_down.setVisibility(View.VISIBLE);
            btn_down.setBackgroundResource(R.drawable.down_status_down);
            btn_down.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Cursor cursor = null;
                    pendingValues.clear();
                    try{
                        // Collects every chapter of this MID whose STATES is not 7 as MID/CID
                        // pairs. With no rows the loop runs zero times and an empty list is still
                        // sent.
                        cursor = dbHelper.rawQuery("select * from BOOK_INFO where MID = ? and STATES <> 7" , new String[]{String.valueOf(item.getMID())});
                        cursor.moveToFirst();
                        for (int j = 0; j < cursor.getCount(); j++) {
                            ContentValues ContentValues = new ContentValues();
                            ContentValues.put("MID", item.getMID());
                            ContentValues.put("CID", cursor.getString(cursor.getColumnIndex("CID")));
                            pendingValues.add(ContentValues);
                            cursor.moveToNext();
                        }
                        Intent intent = new Intent("com.android.comicsisland.download.DownloadService");
                        intent.setPackage(parent.getContext().getPackageName());
                        // Command 13 with "pause_list" asks the service to pause these chapters.
                        intent.putExtra("type", 13);
                        intent.putParcelableArrayListExtra("pause_list", (ArrayList<? extends Parcelable>) pendingValues);
                        parent.getContext().startService(intent);
                        // Only the local bean changes. The row redraws as paused right away,
                        // without waiting for the service.
                        getItem(position).STATUS = "5";
                        notifyDataSetChanged();
                    }catch (Exception e){
                        e.printStackTrace();
                    }finally {
                        if(cursor != null){
                            cursor.close();
                            cursor=null;
                        }
                    }
                }
            });
        } else if (item.getSTATUS().equals("5")){
            tv_totle.setTextColor(Color.parseColor("#999999"));
            tv_totle.setText(String.format(parent.getContext().getString(R.string.download_status_pause), item.getCID_TOTAL(), item.getTOTCOUNT()));
            downProgressbar.setVisibility(View.VISIBLE);
            downProgressbar.setProgress(Integer.parseInt(item.getCID_TOTAL()) * 100 / Integer.parseInt(item.getTOTCOUNT()));
            btn_down.setVisibility(View.VISIBLE);
            btn_down.setBackgroundResource(R.drawable.down_status_wite);
            btn_down.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Cursor cursor = null;
                    // On API 23 and up, resuming needs storage write permission. If it is denied,
                    // a toast is shown and the click returns before touching pendingValues or the
                    // service.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        Context context = parent.getContext();
                        if (context != null) {
                            int permissionCheck = context.checkSelfPermission(
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE);
                            if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                                Toast.makeText(context, context.getString(R.string.PERMISSION_WRITE_EXTERNAL_STORAGE), Toast.LENGTH_SHORT).show();
                                return;
                            }
                        }
                    }
                    pendingValues.clear();
                    try{
                        cursor = dbHelper.rawQuery("select * from BOOK_INFO where MID = ? and STATES <> 7" , new String[]{String.valueOf(item.getMID())});
                        cursor.moveToFirst();
                        for (int j = 0; j < cursor.getCount(); j++) {
                            ContentValues ContentValues = new ContentValues();
                            ContentValues.put("MID", item.getMID());
                            ContentValues.put("CID", cursor.getString(cursor.getColumnIndex("CID")));
                            pendingValues.add(ContentValues);
                            cursor.moveToNext();
                        }
                        Intent intent = new Intent("com.android.comicsisland.download.DownloadService");
                        intent.setPackage(parent.getContext().getPackageName());
                        // Command 6 with "add_downtask" queues the same chapter set again, and the
                        // row turns to downloading ("2") locally.
                        intent.putExtra("type", 6);
                        intent.putParcelableArrayListExtra("add_downtask", (ArrayList<? extends Parcelable>) pendingValues);
                        parent.getContext().startService(intent);
                        getItem(position).STATUS = "2";
                        notifyDataSetChanged();
                    }catch (Exception e){
                        e.printStackTrace();
                    }finally {
                        if(cursor != null){
                            cursor.close();
                            cursor=null;
                        }
                    }
                }
            });
        } else if (item.getSTATUS().equals("6")){
            tv_totle.setTextColor(Color.parseColor("#999999"));
            tv_totle.setText(String.format(parent.getContext().getString(R.string.download_status_fail), item.getCID_TOTAL(), item.getTOTCOUNT()));
            downProgressbar.setVisibility(View.VISIBLE);
            downProgressbar.setProgress(Integer.parseInt(item.getCID_TOTAL()) * 100 / Integer.parseInt(item.getTOTCOUNT()));
            btn_down.setVisibility(View.VISIBLE);
            btn_down.setBackgroundResource(R.drawable.down_status_pause);
            btn_down.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Cursor cursor = null;
                    pendingValues.clear();
                    try{
                        cursor = dbHelper.rawQuery("select * from BOOK_INFO where MID = ? and STATES <> 7" , new String[]{String.valueOf(item.getMID())});
                        cursor.moveToFirst();
                        for (int j = 0; j < cursor.getCount(); j++) {
                            ContentValues ContentValues = new ContentValues();
                            ContentValues.put("MID", item.getMID());
                            ContentValues.put("CID", cursor.getString(cursor.getColumnIndex("CID")));
                            pendingValues.add(ContentValues);
                            cursor.moveToNext();
                        }
                        Intent intent = new Intent("com.android.comicsisland.download.DownloadService");
                        intent.setPackage(parent.getContext().getPackageName());
                        intent.putExtra("type", 6);
                        intent.putParcelableArrayListExtra("add_downtask", (ArrayList<? extends Parcelable>) pendingValues);
                        parent.getContext().startService(intent);
                        getItem(position).STATUS = "2";
                        notifyDataSetChanged();
                    }catch (Exception e){
                        e.printStackTrace();
                    }finally {
                        if(cursor != null){
                            cursor.close();
                            cursor=null;
                        }
                    }
                }
            });
        } else if (item.getSTATUS().equals("7")) {
            tv_totle.setTextColor(Color.parseColor("#999999"));
            tv_totle.setText(String.format(parent.getContext().getString(R.string.download_status_over), item.getCID_TOTAL(), item.getTOTCOUNT()));
            downProgressbar.setVisibility(View.GONE);
            downProgressbar.setProgress(Integer.parseInt(item.getCID_TOTAL()) * 100 / Integer.parseInt(item.getTOTCOUNT()));
            btn_down.setVisibility(View.GONE);
            btn_down.setBackgroundResource(R.drawable.down_status_pause);
            btn_down.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(parent.getContext(), DownloadManagementActivity.class);
                    intent.putExtra("MID", item.getMID());
                    intent.putExtra("NAME", item.getMNAME());
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    parent.getContext().startActivity(intent);
                }
            });
        }
        // This runs last and overrides the visibility set in every status branch: in edit mode
        // only the checkbox shows, otherwise only the button.
        if(editMode){
            checkBox.setVisibility(View.VISIBLE);
            btn_down.setVisibility(View.GONE);
        }else{
            checkBox.setVisibility(View.GONE);
            btn_down.setVisibility(View.VISIBLE);
        }
    }
}
