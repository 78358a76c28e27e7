/*
 * Lists the videos found in the VIDEO_COLLECTION table of the local database. When there are none,
 * it fills an empty view with a recommended video grid fetched from the server, or shows an
 * offline view if that fails. loadCollection reads the rows and refreshList swaps the views, while
 * requestRecommend, parseRecommend and the mark-15 query callbacks handle the recommendation
 * request. A "videocollection" string posted on EventBus reloads the list, and a long press
 * deletes an entry after confirmation. The host must be a MineVideosActivity, because
 * requestRecommend casts it to read its pager.
 */
package com.android.comicsisland.fragment;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.comicsisland.activity.AnimeDetailActivity;
import com.android.comicsisland.activity.MineVideosActivity;
import com.android.comicsisland.adapter.VideoCategoryAdapter;
import com.android.comicsisland.adapter.VideoCollectionAdapter;
import com.android.comicsisland.bean.VideoCategoryBean;
import com.android.comicsisland.bean.VideoInfoBean;
import com.android.comicsisland.db.DatabaseOperator;
import com.android.comicsisland.image.ImageOptionsBuilder;
import com.android.comicsisland.utils.ApiConstants;
import com.android.comicsisland.utils.CommonUtils;
import com.android.comicsisland.utils.JsonUtils2;
import com.android.comicsisland.utils.LogUtils2;
import com.android.comicsisland.utils.NetworkSettingsUtils;
import com.android.comicsisland.utils.ToastUtil;
import com.android.comicsisland.view.CommonDialog;
import com.android.comicsisland.widget.MyGridView;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.peltario.comic.bubble.R;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoCollectionFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {



    private ViewGroup rootView;

    private ListView listView;
    private VideoCollectionAdapter listAdapter;

    private GridView gridView;
    private VideoCategoryAdapter gridAdapter;

    private View emptyView;
    private ImageView emptyImageView;

    private DisplayImageOptions loadingOptions;
    private DisplayImageOptions emptyOptions;

    //数据库访问工具
    public DatabaseOperator database2;

    /**
     * Cleared and refilled each time loadCollection runs.
     */
    private List<VideoInfoBean> videoList = new ArrayList<>(5);
    private CommonDialog deleteDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The database is opened here, before onActivityCreated runs the first query through
        // initViews. The EventBus subscriber registered below is removed in onDestroy.
        database2 = DatabaseOperator.getInstance(getActivity());
        database2.open();
        loadingOptions = new ImageOptionsBuilder()
                .buildOptionsWithScaleType(R.drawable.loading_bookrack, true, ImageScaleType.EXACTLY, Bitmap.Config.RGB_565);
        emptyOptions = new ImageOptionsBuilder().buildOptionsWithDiskFlag(com.comics.hotoon.oversea.R.drawable.history_empty_bg, true, false);

        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(com.comics.hotoon.oversea.R.layout.fragment_video_collection, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        initViews();
    }

    private void initViews() {
        rootView = (ViewGroup) getView().findViewById(com.comics.hotoon.oversea.R.id.rootView);

        listView = (ListView) getView().findViewById(com.comics.hotoon.oversea.R.id.listView);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);
        listView.setDivider(null);
        listAdapter = new VideoCollectionAdapter(loadingOptions, imageLoader, getActivity());
        listView.setAdapter(listAdapter);

        loadCollection();
    }

    private void loadCollection() {
        Cursor cursor = null;
        try {
            videoList.clear();
            // The LEFT JOIN keeps videos with no history row, leaving PARTID, and so readpart,
            // null. A video with several VIDEO_HISTORY rows yields one row per history entry. Only
            // VIDs also present in VIDEO_COLLECTION pass the filter.
            cursor = database2.rawQuery("SELECT A.VID, A.NAME, A.COVERURL, A.UPDATEINFO, A.PARTID " +
                    "FROM (SELECT VIDEO_INFO.VID, VIDEO_INFO.NAME, VIDEO_INFO.COVERURL, VIDEO_INFO.UPDATEINFO, VIDEO_HISTORY.PARTID FROM VIDEO_INFO " +
                    "LEFT JOIN VIDEO_HISTORY ON VIDEO_INFO.VID = VIDEO_HISTORY.VID) AS A " +
                    "WHERE A.VID IN (SELECT VID FROM VIDEO_COLLECTION);", (String[]) null);
            VideoInfoBean videoBean;
            while (cursor.moveToNext()) {
                videoBean = new VideoInfoBean();
                videoBean.id = cursor.getString(0);
                videoBean.name = cursor.getString(1);
                videoBean.coverurl = cursor.getString(2);
                videoBean.updateinfo = cursor.getString(3);
                videoBean.readpart = cursor.getString(4);

                videoList.add(videoBean);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        refreshList();
    }

    private void refreshList() {
        // The empty and offline views are detached first so that a reload with results does not
        // leave them over the list.
        rootView.removeView(emptyView);
        if (noConnectView != null) {
            rootView.removeView(noConnectView);
        }
        // The adapter is updated even when the list is empty so that removed entries disappear;
        // the empty case then asks for recommendations.
        if (!videoList.isEmpty()) {
            listAdapter.setList(videoList);
            listAdapter.notifyDataSetChanged();
        } else {
            listAdapter.setList(videoList);
            listAdapter.notifyDataSetChanged();
            showEmptyState();
        }
    }

    /**
     * Also serves as the retry action and as the step that runs after the last entry is deleted.
     */
    private void showEmptyState() {
        requestRecommend();
    }

    /**
     * The empty view, its image and its grid are built once and then reused; later calls only
     * remove the offline view and add the empty view again. emptyView must be detached before this
     * runs, as refreshList does, because ViewGroup.addView throws for a child that already has a
     * parent.
     */
    private void addEmptyView() {
        if (emptyView == null) {
            emptyView = View.inflate(getActivity(), com.comics.hotoon.oversea.R.layout.fragment_history_empty, null);
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            TextView notRead = (TextView) emptyView.findViewById(com.comics.hotoon.oversea.R.id.notRead);
            notRead.setText(getString(com.comics.hotoon.oversea.R.string.bookshelf_notread_video));

            emptyView.setLayoutParams(layoutParams);
            emptyImageView = (ImageView) emptyView.findViewById(com.comics.hotoon.oversea.R.id.iamgeView);
            emptyImageView.setOnClickListener(this);

            imageLoader.displayImage("drawable://2131231678", emptyImageView, emptyOptions, null);

            // gridAdapter is created only here, which is why parseRecommend calls this method
            // before filling the grid.
            gridView = (MyGridView) emptyView.findViewById(com.comics.hotoon.oversea.R.id.gridView);
            gridAdapter = new VideoCategoryAdapter(getActivity(), imageLoader, loadingOptions);
            gridView.setAdapter(gridAdapter);
        }
        if(noConnectView!=null){
            rootView.removeView(noConnectView);
        }
        rootView.addView(emptyView);
    }

    private void requestRecommend() {
        // The request is sent only while the grid has no items; once it has items, the stored
        // empty view is added again without a request.
        if (gridAdapter == null || gridAdapter.getCount() <= 0) {

            JSONObject jsonObject = new JSONObject();
            if (CommonUtils.isNetworkAvailable(getActivity())) {
                boolean showDialog = false;
                MineVideosActivity activity = (MineVideosActivity)getActivity();
                // A progress dialog is requested only when the host pager shows item 1.
                if(activity != null && activity.viewPager.getCurrentItem()==1){
                    showDialog = true;
                }
                try {
                    jsonObject.put("type", 1);
                    jsonObject.put("pageno", 0);
                    jsonObject.put("pagesize", 9);
                    jsonObject.put("specialid", 258);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Mark 15 ties this request to the mark-15 branches of finishQuery and failQuery.
                exePostQureyForEncrypt(ApiConstants.BASE_URL + ApiConstants.VIDEO_SPECIAL_URL, jsonObject.toString(), showDialog, 15);
            } else {
                showNoConnectView();
            }
        } else {
            rootView.addView(emptyView);
        }
    }

    private void showNoConnectView() {

        // getnoConnectView fills noConnectView; both of its buttons route to onClick.
        getnoConnectView();
        if (noConnectView != null) {
            noConnectView.findViewById(com.comics.hotoon.oversea.R.id.checkConnected).setOnClickListener(this);
            noConnectView.findViewById(com.peltario.radiusimage.R.id.repeat).setOnClickListener(this);
            if (rootView != null) {
                if (emptyView != null) {
                    rootView.removeView(emptyView);
                }
                // Removing the view before adding it keeps a second call from adding the same
                // child twice and places it last in rootView.
                rootView.removeView(noConnectView);
                rootView.addView(noConnectView);
            }
        }
    }

    /**
     * Only a 200 reply with a non-empty list shows the empty view with its grid; addEmptyView runs
     * before the grid is filled because it creates gridAdapter. Any other code shows code_msg in a
     * toast, and parse errors are only printed.
     */
    public void parseRecommend(String str) {
        if (!TextUtils.isEmpty(str)) {
            try {
                if (str != null && "200".equals(JsonUtils2.getString(str,"code"))) {
                    String info = JsonUtils2.getString(str,"info");
                    TypeToken<ArrayList<VideoCategoryBean>> typeToken = new TypeToken<ArrayList<VideoCategoryBean>>() {
                    };
                    List<VideoCategoryBean> list = JsonUtils2.parseList(info, typeToken.getType());
                    if (list != null && !list.isEmpty()) {
                        addEmptyView();
                        gridAdapter.setList(list);
                        gridAdapter.notifyDataSetChanged();
                    }
                } else {
                    ToastUtil.showShort(getActivity(), JsonUtils2.getString(str,"code_msg"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void failQuery(Throwable t, String strMsg, int mark, String type) {
        super.failQuery(t, strMsg, mark, type);

        // Only the recommendation request is handled here; a failure there shows the offline view
        // whatever its cause.
        if (15 == mark) {
            showNoConnectView();
        }
    }

    @Override
    protected void finishQuery(String str, int mark) {
        super.finishQuery(str, mark);
        switch (mark) {
            case 15:
                parseRecommend(str);
                break;
        }
    }

    /**
     * EventBus delivers posted String events to this method on the main thread; any string other
     * than "videocollection" is only logged.
     */
    public void onEventMainThread(String str) {
        LogUtils2.debug("devuser", "event=====collection==========" + str);
        if (TextUtils.equals("videocollection", str)) {
            loadCollection();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Paired with the registration in onCreate.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The offline view's retry runs the recommendation step again, not the collection
            // query.
            case com.peltario.radiusimage.R.id.repeat:
                showEmptyState();
                break;
            case com.comics.hotoon.oversea.R.id.checkConnected:
                NetworkSettingsUtils.openSettings(getActivity());
                break;
        }
    }


    /**
     * On confirmation, the VIDEO_COLLECTION row is deleted, and then the VIDEO_INFO row is dropped
     * only when history no longer refers to it, so a watched video keeps its details. position is
     * the value captured when the dialog was created.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
        if (listAdapter != null) {
            if (parent.getAdapter() == listAdapter) {
                deleteDialog = new CommonDialog(getActivity(), String.format(getResources().getString(com.comics.hotoon.oversea.R.string.video_history_delete), listAdapter.getItem(position).name), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        deleteDialog.cancel();
                        String videoId = listAdapter.getItem(position).id;
                        database2.delete("VIDEO_COLLECTION", "VID = ?", new String[]{videoId});
                        // 仅删除该视频且不在观看历史中的信息
                        database2.delete("VIDEO_INFO", "VID = ? AND VID NOT IN (select VID from VIDEO_HISTORY)", new String[]{videoId});
                        // The adapter entry is removed without reloading from the database; if it
                        // was the last one, recommendations are requested.
                        listAdapter.removeItem(position);
                        if (listAdapter.getCount() == 0) {
                            showEmptyState();
                        }
                    }
                });
                deleteDialog.show();
            }
        }

        // Returning true consumes the long press, so onItemClick does not also open the video.
        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (listAdapter != null) {
            if (parent.getAdapter() == listAdapter) {
                getActivity().startActivity(new Intent(getActivity(), AnimeDetailActivity.class).
                        putExtra("videoid", listAdapter.getItem(position).id));
            }
        }
    }
}
