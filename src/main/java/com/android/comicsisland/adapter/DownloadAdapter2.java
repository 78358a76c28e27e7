/*
 * Shows one list row per comic download, with cover, name, status label, progress and an action
 * button, and lets that button pause, resume or open a download. The caller loads rows with
 * setDownloads. getView binds each row and picks a branch from the bean's STATUS string. Each
 * branch sets the labels, overlays and button look, then attaches a click handler. For pause and
 * resume, the handler reads the comic's chapter ids from the database and sends them in an Intent
 * to the download service. It then changes the row's status in memory and redraws the list.
 */
package com.android.comicsisland.adapter;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.comicsisland.activity.DownloadManagementActivity;
import com.android.comicsisland.bean.DownloadBean;
import com.android.comicsisland.db.DatabaseOperator;
import com.comics.hotoon.oversea.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description 下载管理的Adapter
 */
public class DownloadAdapter2 extends BaseAdapter {
    /**
     * Database access used only inside the click handlers, to read the chapter rows of a comic
     * from BOOK_INFO.
     */
    private DatabaseOperator dbHelper;

    private Context context;

    /**
     * Rows shown by the adapter; setDownloads copies the caller's items into this list rather than
     * keeping the caller's list object.
     */
    private List<DownloadBean> downloads = new ArrayList<DownloadBean>(10);

    /**
     * Scratch list shared by every click handler: cleared at the start of each click, then filled
     * with one MID/CID pair per chapter and passed to the service Intent.
     */
    private List<ContentValues> pendingValues = new ArrayList<ContentValues>();

    @Override
    public Object getItem(int position) {
        return getDownload(position);
    }

    private LayoutInflater inflater;

    private DisplayImageOptions displayOptions;
    private ImageLoader imageLoader;
    /**
     * The image loader and display options are kept so each bound row can load its cover with the
     * same settings.
     */
    public DownloadAdapter2(Context context, ImageLoader imageLoader, DisplayImageOptions options, DatabaseOperator dbHelper) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.displayOptions = options;
        this.imageLoader = imageLoader;
        this.dbHelper = dbHelper;
    }

    /**
     * Replaces all rows but does not call notifyDataSetChanged, so the caller must do that for the
     * list to redraw.
     */
    public void setDownloads(List<DownloadBean> downloads) {
        this.downloads.clear();
        this.downloads.addAll(downloads);
    }

    @Override
    public int getCount() {
        return downloads.size();
    }

    public DownloadBean getDownload(int position) {
        return downloads.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids change when setDownloads reorders or replaces rows.
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        final DownloadBean bean = downloads.get(position);
        DownloadViewHolder holder = null;
        // A new row view is inflated and its child views looked up only once; recycled views bring
        // their holder back through the view tag.
        if (view == null) {
            holder = new DownloadViewHolder();
            view = inflater.inflate(R.layout.activity_download_item, null);
            holder.actionButton = (Button) view.findViewById(R.id.btn_goto);
            holder.background = (ImageView) view.findViewById(R.id.down_bg);
            holder.nameText = (TextView) view.findViewById(R.id.down_name);
            holder.totalText = (TextView) view.findViewById(R.id.down_totle);
            holder.downloadedText = (TextView) view.findViewById(R.id.down_already);
            holder.undownBackground = (ImageView) view.findViewById(R.id.undown_bg);
            holder.statusIcon = (ImageView) view.findViewById(R.id.down_status);
            holder.progressBar = (ProgressBar) view.findViewById(com.google.android.gms.R.id.progressBar);
            view.setTag(holder);
        } else {
            holder = (DownloadViewHolder) view.getTag();
        }
        // The cover is requested on every bind because a recycled view still shows the previous
        // row's image.
        imageLoader.displayImage(bean.getICON_RUL(), holder.background, displayOptions, null);

        // A null or empty name is written as an empty string so a recycled row does not keep
        // another comic's name.
        if(bean.getMNAME() != null && !"".equals(bean.getMNAME())){
            holder.nameText.setText(bean.getMNAME());
        }else{
            holder.nameText.setText("");
        }
        //下载状态  "2" 下载中"5" 已暂停  "6" 已失败
        if (bean.getSTATUS().equals("2")) {  //下载中
            holder.totalText.setText("下载中");
            holder.undownBackground.setVisibility(View.VISIBLE);
            holder.statusIcon.setVisibility(View.VISIBLE);
            holder.statusIcon.setBackgroundResource(R.drawable.downing);
            holder.progressBar.setVisibility(View.VISIBLE);
            // Percent done uses integer math on the two count strings, so it truncates: CID_TOTAL
            // "3" and TOTCOUNT "8" give 300 / 8 = 37, shown as 37%.
            int progress = Integer.parseInt(bean.getCID_TOTAL()) * 100 / Integer.parseInt(bean.getTOTCOUNT());
            holder.progressBar.setProgress(progress);
            holder.downloadedText.setText("已下载" + progress + "%");
            holder.actionButton.setBackgroundResource(R.drawable.down_status_down);
            // The listener is replaced on each bind, so the button always acts on the status and
            // position of the row now bound to this view.
            holder.actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Cursor cursor1 = null;
                    pendingValues.clear();
                    try {
                        // Reads every chapter of this comic except rows whose STATES equals 7;
                        // each chapter becomes one MID/CID pair for the service.
                        cursor1 = dbHelper.rawQuery("select * from BOOK_INFO where MID = " + bean.getMID() + " and STATES <> 7", null);
                        cursor1.moveToFirst();
                        // The loop runs once per cursor row, starting from moveToFirst; with no
                        // matching rows it runs zero times and an empty list is still sent.
                        for (int i = 0; i < cursor1.getCount(); i++) {
                            ContentValues values = new ContentValues();
                            values.put("MID", bean.getMID());
                            values.put("CID", cursor1.getString(cursor1.getColumnIndex("CID")));
                            pendingValues.add(values);
                            cursor1.moveToNext();
                        }
                        // Setting the package limits this implicit action to the service inside
                        // this app's own package.
                        Intent intent = new Intent("com.android.comicsisland.download.DownloadService");
                        intent.setPackage(context.getPackageName());
                        intent.putExtra("type", 13);//暂停
                        intent.putParcelableArrayListExtra("pause_list", (ArrayList<? extends Parcelable>) pendingValues);
                        context.startService(intent);
                        // The status is changed in memory before the service reports back, and the
                        // redraw rebinds this row into the paused branch with its resume button.
                        downloads.get(position).STATUS = "5";
                        notifyDataSetChanged();
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        if (cursor1 != null) {
                            cursor1.close();
                        }
                    }
                }
            });
        } else if (bean.getSTATUS().equals("5")) {  //已暂停
            holder.totalText.setText("已暂停");
            holder.undownBackground.setVisibility(View.VISIBLE);
            holder.statusIcon.setVisibility(View.VISIBLE);
            holder.statusIcon.setBackgroundResource(R.drawable.down_pause);
            holder.progressBar.setVisibility(View.VISIBLE);
            int progress = Integer.parseInt(bean.getCID_TOTAL()) * 100 / Integer.parseInt(bean.getTOTCOUNT());
            holder.progressBar.setProgress(progress);
            holder.downloadedText.setText("已下载" + progress + "%");
            holder.actionButton.setBackgroundResource(R.drawable.down_status_pause);
            holder.actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Cursor cursor1 = null;
                    pendingValues.clear();
                    try {
                        //status not finished
                        cursor1 = dbHelper.rawQuery("select * from BOOK_INFO where MID = " + bean.getMID() + " and STATES <> 7", null);
                        cursor1.moveToFirst();
                        for (int i = 0; i < cursor1.getCount(); i++) {
                            ContentValues values = new ContentValues();
                            values.put("MID", bean.getMID());
                            values.put("CID", cursor1.getString(cursor1.getColumnIndex("CID")));
                            pendingValues.add(values);
                            cursor1.moveToNext();
                        }
                        Intent intent = new Intent("com.android.comicsisland.download.DownloadService");
                        intent.setPackage(context.getPackageName());
                        intent.putExtra("type", 6);//开始
                        intent.putParcelableArrayListExtra("add_downtask", (ArrayList<? extends Parcelable>) pendingValues);
                        context.startService(intent);
                        downloads.get(position).STATUS = "2";
                        notifyDataSetChanged();
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        if (cursor1 != null) {
                            cursor1.close();
                        }
                    }
                }
            });
        } else if (bean.getSTATUS().equals("6")) {  //缓存失败
            holder.totalText.setText("缓存失败");
            holder.undownBackground.setVisibility(View.VISIBLE);
            holder.statusIcon.setVisibility(View.VISIBLE);
            holder.statusIcon.setBackgroundResource(R.drawable.down_fail);
            holder.progressBar.setVisibility(View.VISIBLE);
            int progress = Integer.parseInt(bean.getCID_TOTAL()) * 100 / Integer.parseInt(bean.getTOTCOUNT());
            holder.progressBar.setProgress(progress);
            holder.downloadedText.setText("已下载" + progress + "%");
            holder.actionButton.setBackgroundResource(R.drawable.down_status_pause);
            holder.actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Cursor cursor1 = null;
                    pendingValues.clear();
                    try {
                        //status not finished
                        cursor1 = dbHelper.rawQuery("select * from BOOK_INFO where MID = " + bean.getMID() + " and STATES <> 7", null);
                        cursor1.moveToFirst();
                        for (int i = 0; i < cursor1.getCount(); i++) {
                            ContentValues values = new ContentValues();
                            values.put("MID", bean.getMID());
                            values.put("CID", cursor1.getString(cursor1.getColumnIndex("CID")));
                            pendingValues.add(values);
                            cursor1.moveToNext();
                        }
                        Intent intent = new Intent("com.android.comicsisland.download.DownloadService");
                        intent.setPackage(context.getPackageName());
                        intent.putExtra("type", 6);
                        intent.putParcelableArrayListExtra("add_downtask", (ArrayList<? extends Parcelable>) pendingValues);
                        context.startService(intent);
                        downloads.get(position).STATUS = "2";
                        notifyDataSetChanged();
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        if (cursor1 != null) {
                            cursor1.close();
                        }
                    }
                }
            });
        } else if (bean.getSTATUS().equals("7")) {  //已完成
            holder.totalText.setText("总下载数"+bean.getTOTCOUNT()+"个");
            holder.undownBackground.setVisibility(View.GONE);
            holder.statusIcon.setVisibility(View.GONE);
            holder.progressBar.setVisibility(View.GONE);
            int progress = Integer.parseInt(bean.getCID_TOTAL()) * 100 / Integer.parseInt(bean.getTOTCOUNT());
            holder.progressBar.setProgress(progress);
            holder.downloadedText.setText("占用空间："+bean.getPOSTXT());
            holder.actionButton.setBackgroundResource(R.drawable.down_goto);
            holder.actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // FLAG_ACTIVITY_NEW_TASK is added because the adapter's context need not be an
                    // Activity, and Android requires this flag to start an activity from a
                    // non-Activity context.
                    Intent intent = new Intent(context, DownloadManagementActivity.class);
                    intent.putExtra("MID", bean.getMID());
                    intent.putExtra("NAME", bean.getMNAME());
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
            });
        }
        return view;
    }

    /**
     * Caches the row's child views so getView does not search the layout again on each bind.
     */
    class DownloadViewHolder {
        Button actionButton = null;
        ImageView background = null;
        ImageView undownBackground = null;
        ImageView statusIcon = null;
        ProgressBar progressBar = null;
        TextView nameText = null;
        TextView totalText = null;
        TextView downloadedText = null;
    }
}
