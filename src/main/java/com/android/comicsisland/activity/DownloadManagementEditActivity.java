/*
 * Shows the downloaded chapters of one comic and lets the user select them and delete them.
 * onCreate reads the comic id and title from the Intent, builds the views and adapter in
 * initViews, then fills the list from the BOOK_INFO table in loadData. That order matters because
 * loadData needs the opened database and the adapter. Between onResume and onPause the activity is
 * registered as DownloadManager2's listener. Progress arrives through sendStatusMessage and is
 * passed to the adapter by the handler. Deleting sends the selected MID/CID pairs to the download
 * service and closes the screen.
 */
package com.android.comicsisland.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.android.comicsisland.adapter.DownloadAdapter3;
import com.android.comicsisland.bean.DownloadBean;
import com.android.comicsisland.db.DatabaseOperator;
import com.android.comicsisland.download.DownloadManager2;
import com.android.comicsisland.listener.DownloadListener2;
import com.android.comicsisland.utils.CommonUtils;
import com.android.comicsisland.utils.DownloadPathUtils;
import com.android.comicsisland.preferences.DiskUtils;
import com.android.comicsisland.preferences.PrefsUtils;
import com.android.comicsisland.view.CommonDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DownloadManagementEditActivity extends BaseActivity implements View.OnClickListener, DownloadListener2 {

    /**
     * Opened in initViews and used by loadData for the chapter query.
     */
    public DatabaseOperator dbHelper9;
    private ListView listView;
    private TextView selectAllText;
    private TextView deleteButton;
    /**
     * Self reference assigned in initViews. onResume and onPause pass it to DownloadManager2,
     * which is safe because onCreate always runs before them.
     */
    public DownloadManagementEditActivity activity;
    private List<ContentValues> contentValuesList = new ArrayList<ContentValues>();
    private DownloadAdapter3 adapter;
    private TextView titleText;
    private Button completeButton;
    private CommonDialog dialog;
    /**
     * Tracks what the select-all toggle shows. It is changed only through setSelectAllState, and
     * onClick reads it to decide which way to flip.
     */
    private Boolean allSelected = false;
    private String mid;
    private String name;
    private TextView spaceText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_download_management_edit);
        final Intent intent = getIntent();
        // MID is the query parameter in loadData. NAME is shown only as the screen title.
        mid = intent.getStringExtra("MID");
        name = intent.getStringExtra("NAME");
        this.initViews();
        this.loadData();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The listener is kept only while the screen is in the foreground and is dropped in
        // onPause, so progress callbacks stop reaching this activity once it is hidden.
        DownloadManager2.getInstance(activity).setListener((Object) activity);
        updateSpaceInfo();
    }

    @Override
    public void onPause() {
        super.onPause();
        DownloadManager2.getInstance(activity).clearListener(activity);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public void initViews() {
        activity = this;
        // Stores false under the "tip" key of the "isTip" preference file each time the views are
        // built.
        PrefsUtils.putValue(this, "isTip", "tip", false);
        titleText = (TextView) findViewById(R.id.title_text);
        titleText.setText(name);
        spaceText=(TextView) findViewById(R.id.space_text);
        completeButton = (Button) findViewById(R.id.complete);
        completeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The complete button releases the list state before finishing, so later code that
                // checks adapter for null skips its work.
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                    contentValuesList.clear();
                    adapter = null;
                }
                DownloadManagementEditActivity.this.finish();
            }
        });
        selectAllText = (TextView) findViewById(R.id.select_all);
        deleteButton = (TextView) findViewById(R.id.download_delete);
        selectAllText.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        dbHelper9 = DatabaseOperator.getInstance(this);
        dbHelper9.open();
        listView = (ListView) findViewById(R.id.listView1);
        // The adapter is created empty here. loadData supplies its rows afterwards.
        adapter = new DownloadAdapter3(activity,listView);
        listView.setAdapter(adapter);
    }

    public void loadData() {
        List<DownloadBean> dataList = new ArrayList<DownloadBean>();
        // Chapters come back sorted by PARTNUM ascending, so the list shows them in part order.
        String sql = "select * from BOOK_INFO where MID = ? order by PARTNUM asc";
        Cursor cus = dbHelper9.rawQuery(sql, new String[]{String.valueOf(mid)});
        try {
            cus.moveToFirst();
            // The loop is bounded by getCount, so an empty cursor gives an empty list, which is
            // still handed to the adapter and clears the rows.
            for (int i = 0; i < cus.getCount(); i++) {
                DownloadBean bean = new DownloadBean();
                bean.setMID(cus.getString(cus.getColumnIndex("MID")));
                bean.setMNAME(cus.getString(cus.getColumnIndex("MNAME")));
                bean.setCID(cus.getString(cus.getColumnIndex("CID")));
                bean.setCSIZE(cus.getString(cus.getColumnIndex("CSIZE")));
                bean.setCNAME(cus.getString(cus.getColumnIndex("CNAME")));
                // Database columns do not map one to one onto bean fields: STATES fills STATUS,
                // CURCSIZE fills POS and CURCSIZETXT fills POSTXT.
                bean.setSTATUS(cus.getString(cus.getColumnIndex("STATES")));
                bean.setPOS(cus.getString(cus.getColumnIndex("CURCSIZE")));
                bean.setPOSTXT(cus.getString(cus.getColumnIndex("CURCSIZETXT")));
                bean.setICON_RUL(cus.getString(cus.getColumnIndex("ICONURL")));
                bean.setCUR_UPDATE_CID(cus.getString(cus.getColumnIndex("CUR_UPDATE_CID")));
                bean.setCNUM(cus.getInt(cus.getColumnIndex("PARTNUM")));
                // Integer page counts are turned into strings by concatenation, so a CURRPAGE of
                // 12 becomes "12".
                bean.currpage = cus.getInt(cus.getColumnIndex("CURRPAGE")) + "";
                bean.PAGESUM = cus.getInt(cus.getColumnIndex("TOTALPAGE")) + "";
                dataList.add(bean);
                cus.moveToNext();
            }
        } catch (Exception e) {
            // If a row fails, the beans read so far are still passed to the adapter below, and the
            // finally block always closes the cursor.
            e.printStackTrace();
        } finally {
            if (cus != null) {
                cus.close();
            }
        }
        if (adapter != null) {
            adapter.setData(dataList);
            adapter.notifyDataSetChanged();
        }
    }
    @SuppressWarnings("deprecation")
    public void setSelectAllState(boolean isAllSelect) {
        if(isAllSelect){
            Drawable drawable=getResources().getDrawable(R.drawable.down_no_choose);
            // setCompoundDrawables draws nothing unless bounds are set, so the drawable is sized
            // to its minimum width and height first.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            selectAllText.setCompoundDrawables(drawable, null, null, null);
            selectAllText.setText(getString(R.string.download_select_no));
            allSelected = true;
        }else {
            Drawable drawable=getResources().getDrawable(R.drawable.down_choose);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            selectAllText.setCompoundDrawables(drawable, null, null, null);
            selectAllText.setText(getString(R.string.download_select_all));
            allSelected = false;
        }
    }
    private void updateSpaceInfo(){
        // The storage line uses the download folder stored under the "path" key. The folder is
        // created first so its size can be measured.
        String path = PrefsUtils.getString(activity, "DownloadPath", "path", "");
        File dir=new File(path);
        if(!dir.exists()) {
            dir.mkdirs();
        }
        DiskUtils.getFileSize(dir);
        // Fills the download_sdcard_info format with the size of the download folder and the value
        // DiskUtils.formatSize returns for the storage root chosen by getDownloadPath.
        spaceText.setText(String.format(getString(R.string.download_sdcard_info), DiskUtils.getFileSize(dir),DiskUtils.formatSize(getDownloadPath())));
    }

    /**
     * Picks the storage root that holds the download folder. If the saved path starts with the
     * external download dir from DownloadPathUtils, that dir is returned; otherwise the primary
     * external storage path is returned. For example, a saved path "/a/b/comics" with an external
     * dir "/a/b" returns "/a/b". Any exception returns "".
     */
    private String getDownloadPath(){
        try {
            String downloadPath = PrefsUtils.getString(this, "DownloadPath", "path", "");
            String des1=Environment.getExternalStorageDirectory().getPath();
            String des2=DownloadPathUtils.getExternalDownloadDir(this);
            if (!CommonUtils.isEmpty(des2)&&(downloadPath.startsWith(des2))) {
                return des2;
            }
            return des1;
        }catch(Exception e){
            e.printStackTrace();
            return "";
        }
    }
    @Override
    public void onClick(View arg0) {
        switch (arg0.getId()) {
            case R.id.select_all:
                try {
                    // Flips every item's select state to the opposite of the current toggle, where
                    // 1 means selected and 0 means not selected, then redraws the list.
                    if(allSelected){
                        setSelectAllState(false);
                        for (int i = 0; i < adapter.items.size(); i++) {
                            adapter.items.get(i).setSelectStates(0);
                        }
                        adapter.notifyDataSetChanged();
                    }else {
                        setSelectAllState(true);
                        for (int i = 0; i < adapter.items.size(); i++) {
                            adapter.items.get(i).setSelectStates(1);
                        }
                        adapter.notifyDataSetChanged();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.download_delete:
                boolean isceck = false;
                // Stops at the first selected item, since one is enough to allow deleting.
                for (int i = 0; i < adapter.items.size(); i++) {
                    if (adapter.items.get(i).getSelectStates() == 1) {
                        isceck = true;
                        break;
                    }
                }
                if (isceck) {
                    // 提示框
                    dialog = new CommonDialog(this, getString(R.string.sure_select), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ArrayList<ContentValues> list = new ArrayList<ContentValues>();
                            // Removal goes through the iterator so selected items can be taken out
                            // of adapter.items during the loop without a
                            // ConcurrentModificationException.
                            for (Iterator<DownloadBean> it = adapter.items.iterator(); it.hasNext(); ) {
                                DownloadBean bean = it.next();
                                if (bean.getSelectStates() == 1) {
                                    ContentValues map = new ContentValues();
                                    map.put("MID", bean.getMID());
                                    map.put("CID", bean.getCID());
                                    list.add(map);
                                    it.remove();
                                }
                            }
                            // The service is addressed by its action string and limited to this
                            // app's package. Type 14 and the "delete_list" extra carry the MID/CID
                            // pairs to delete.
                            Intent intent=new Intent("com.android.comicsisland.download.DownloadService");
                            intent.setPackage(getPackageName());
                            intent.putExtra("type",14);
                            intent.putParcelableArrayListExtra("delete_list", list);
                            startService(intent);
                            // The activity finishes right after handing off the deletions, so the
                            // list is not reloaded here.
                            finish();
                            dialog.cancel();
                        }
                    });
                    dialog.show();
                }else{//没有选中的
                    // With nothing selected, a non-cancellable alert is shown that can be closed
                    // only with its single button.
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setMessage(getResources().getString(R.string.select_delete_null))
                            .setCancelable(false)
                            .setPositiveButton(getResources().getString(R.string.know),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.cancel();
                                        }
                                    });
                    AlertDialog alert = builder.create();
                    alert.show();
                }
                break;
            default:
                break;
        }

    }

    /**
     * 主线程Handler
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // msg.obj is the array built in sendStatusMessage: mid, cid, total, current. The local
            // called name therefore holds the cid.
            Object[] arrayData = (Object[]) msg.obj;
            String mid = arrayData[0].toString();
            String name = arrayData[1].toString();
            // The sizes were boxed as Integer, so toString and parseInt give the ints back, for
            // example 2048 becomes "2048" and then 2048.
            int total = Integer.parseInt(arrayData[2].toString());
            int current = Integer.parseInt(arrayData[3].toString());
            // Statuses 0 to 3 are forwarded the same way with the status as the state. Any other
            // value is ignored.
            switch (msg.what) {
                case 0:
                    if (adapter != null) {
                        adapter.updateItemState(mid, name, msg.what,total, current);
                    }
                    break;
                case 1:
                    if (adapter != null) {
                        adapter.updateItemState(mid, name, msg.what,total, current);
                    }
                    break;
                case 2:
                    if (adapter != null) {
                        adapter.updateItemState(mid, name, msg.what, total, current);
                    }
                    break;
                case 3:
                    if (adapter != null) {
                        adapter.updateItemState(mid, name, msg.what,total, current);
                    }
                    break;
            }
        }
    };

    @Override
    public void sendStatusMessage(int status, String mid, String cid, int currentSize, int totalSize) {
        // Download callbacks are packed into a Message for handler. Because the Handler was
        // created with the activity on the main thread, the adapter updates run on that thread.
        Message message = new Message();
        message.what = status;
        // total comes before current here to match the indexes the handler reads, 2 and 3.
        Object[] arrayData = new Object[]{mid, cid, totalSize, currentSize};
        message.obj = arrayData;
        handler.sendMessage(message);
    }

    @Override
    public void onStatusChanged(String mid, String cid, String status) {

    }

    @Override
    public void onEventReceived(String mid, String cid, String event, Object data) {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the screen directly and reports the key as consumed. Every other key keeps
        // the default handling.
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(keyCode, event);
        }
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return true;
    }
}
