/*
 * Shows the watched-video history from the local database in a list. When that history is empty,
 * it shows a placeholder with a grid of recommended videos fetched from the server instead.
 * Loading runs loadHistory into refreshList, and an empty result goes through loadContent and
 * requestRecommend. The reply comes back through finishQuery or failQuery and ends in
 * showEmptyView or showNoConnectView. These steps share the container, emptyView and noConnectView
 * fields, and each step removes the other views before it adds its own. A "videohistory" EventBus
 * string reloads the list, and a long press on a row deletes that entry after the user confirms.
 */
package com.android.comicsisland.fragment;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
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

public class VideoHistoryFragment extends BaseFragment implements OnClickListener, OnItemClickListener, OnItemLongClickListener {

    private ViewGroup container;
    private ListView listView;
    private VideoCollectionAdapter historyAdapter;
    private DisplayImageOptions loadingOptions;
    private DatabaseOperator dbHelper;
    /**
     * Holds the rows read by loadHistory. It is cleared and refilled on each load and then handed
     * to historyAdapter.
     */
    private List<VideoInfoBean> historyList = new ArrayList<VideoInfoBean>(5);

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The database is opened once here and then used by loadHistory and the delete dialog for
        // the life of the fragment.
        dbHelper = DatabaseOperator.getInstance(getActivity());
        dbHelper.open();
        loadingOptions = new ImageOptionsBuilder().buildOptionsWithScaleType(R.drawable.loading_bookrack, true, ImageScaleType.EXACTLY, Bitmap.Config.RGB_565);
        // emptyOptions is only used later, by showEmptyView, for the placeholder image.
        emptyOptions = new ImageOptionsBuilder().buildOptionsWithDiskFlag(com.comics.hotoon.oversea.R.drawable.history_empty_bg, true, false);
        // The isRegistered check prevents a second registration, which EventBus rejects by
        // throwing. onDestroy undoes this.
        if (!EventBus.getDefault().isRegistered(VideoHistoryFragment.this)) {
            EventBus.getDefault().register(VideoHistoryFragment.this);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(com.comics.hotoon.oversea.R.layout.fragment_video_history, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Views are looked up here rather than in onCreateView because initViews reads them
        // through getView(), which is only set after onCreateView returns.
        initViews();

    }

    private void initViews() {
        container = (ViewGroup) getView().findViewById(com.comics.hotoon.oversea.R.id.rootView);
        listView = (ListView) getView().findViewById(com.comics.hotoon.oversea.R.id.listView);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);
        listView.setDivider(null);
        // The adapter takes the loadingOptions built in onCreate, so onCreate must run before this
        // point.
        historyAdapter = new VideoCollectionAdapter(loadingOptions, imageLoader, getActivity());
        listView.setAdapter(historyAdapter);
        loadHistory();
    }

    /**
     * EventBus calls this on the main thread for every posted String. Only "videohistory" reloads
     * the list; VideoPartFragment posts it after it saves a played episode.
     */
    public void onEventMainThread(String event) {
        // 视频历史的刷新
        if (TextUtils.equals("videohistory", event)) {
            loadHistory();
        }
    }

    /**
     * Reads every history row joined with its video info, so a VIDEO_HISTORY entry whose VID has
     * no VIDEO_INFO row is left out. An exception stops the reading but keeps the rows already
     * added. The cursor is closed in finally, and refreshList runs either way.
     */
    private void loadHistory() {
        Cursor cursor = null;
        try {
            historyList.clear();
            cursor = dbHelper
                    .rawQuery(
                            "SELECT VIDEO_INFO.VID, VIDEO_INFO.NAME, VIDEO_INFO.COVERURL, VIDEO_INFO.UPDATEINFO, VIDEO_HISTORY.PARTID FROM VIDEO_INFO, VIDEO_HISTORY WHERE VIDEO_INFO.VID = VIDEO_HISTORY.VID",
                            null);
            while (cursor.moveToNext()) {
                VideoInfoBean vi = new VideoInfoBean();
                vi.id = cursor.getString(cursor.getColumnIndex("VID"));
                vi.name = cursor.getString(cursor.getColumnIndex("NAME"));
                vi.coverurl = cursor.getString(cursor.getColumnIndex("COVERURL"));
                vi.updateinfo = cursor.getString(cursor.getColumnIndex("UPDATEINFO"));
                vi.readpart = cursor.getString(cursor.getColumnIndex("PARTID"));
                historyList.add(vi);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
        refreshList();
    }

    /**
     * Removes both placeholder views first, so after this call only one of the list, emptyView or
     * noConnectView is in front. It then shows the history, or starts the recommendation path when
     * the history is empty.
     */
    private void refreshList() {
        container.removeView(emptyView);
        if (noConnectView != null) {
            container.removeView(noConnectView);
        }
        if (!historyList.isEmpty()) {
            // 这里要先用一个列表装起来，然后设置给适配器
            historyAdapter.setList(historyList);
            historyAdapter.notifyDataSetChanged();
        } else {
            // The adapter is notified even when the history is empty, so it redraws before the
            // placeholder path starts.
            historyAdapter.notifyDataSetChanged();
            loadContent();
        }
    }

    private void loadContent() {
        requestRecommend();
    };

    /**
     * Reuses recommendations already loaded: if recommendAdapter has items, the existing emptyView
     * is re-added and no request is sent. recommendAdapter only exists after showEmptyView has
     * run, which happens on the first reply that contains items.
     */
    private void requestRecommend() {
        if (recommendAdapter != null && recommendAdapter.getCount() > 0) {
            container.addView(emptyView);
            return;
        }
        JSONObject json = new JSONObject();
        if (CommonUtils.isNetworkAvailable(getActivity())) {
            MineVideosActivity mva = (MineVideosActivity) getActivity();

            // isVideoTab is true only when the pager of MineVideosActivity is on item 1. It is
            // passed as the third request argument.
            boolean isVideoTab = false;
            if (mva != null) {
                if (mva.viewPager.getCurrentItem() == 1) {
                    isVideoTab = true;
                }
            }

            try {
                json.put("type", 1);
                json.put("pageno", 0);
                json.put("pagesize", 9);
                json.put("specialid", 258);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The method value 15 is the one that failQuery and finishQuery test, so the reply to
            // this request goes to showNoConnectView or handleRecommendResponse.
            exePostQureyForEncrypt(ApiConstants.API_BASE_URL + ApiConstants.VIDEO_FILTER_LIST_PATH, json.toString(), isVideoTab, 15);
        } else {
            showNoConnectView();
        }
    }

    /**
     * Created lazily by showEmptyView. While it is null, no recommendations have been shown yet.
     */
    private VideoCategoryAdapter recommendAdapter;
    private View emptyView;
    private ImageView emptyImage;
    private MyGridView emptyGrid;
    private DisplayImageOptions emptyOptions;

    /**
     * Inflates the placeholder once and keeps it; later calls only attach it again. The
     * recommendation grid and its adapter are built in the same block, so recommendAdapter is
     * non-null after any call.
     */
    private void showEmptyView() {
        if (emptyView == null) {
            emptyView = View.inflate(getActivity(), com.comics.hotoon.oversea.R.layout.fragment_history_empty, null);
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            emptyView.setLayoutParams(params);
            ((TextView) emptyView.findViewById(com.comics.hotoon.oversea.R.id.notRead)).setText(getString(com.comics.hotoon.oversea.R.string.bookshelf_notread_video));
            emptyImage = (ImageView) emptyView.findViewById(com.comics.hotoon.oversea.R.id.iamgeView);
            emptyImage.setOnClickListener(this);
            imageLoader.displayImage("drawable://2131231678", emptyImage, emptyOptions, null);
            emptyGrid = (MyGridView) emptyView.findViewById(com.comics.hotoon.oversea.R.id.gridView);
            recommendAdapter = new VideoCategoryAdapter(getActivity(), imageLoader, loadingOptions);
            emptyGrid.setAdapter(recommendAdapter);
        }
        if (noConnectView != null) {
            container.removeView(noConnectView);
        }
        // addView throws IllegalStateException if the view already has a parent. refreshList
        // removes emptyView before this path is reached.
        container.addView(emptyView);
    }

    /**
     * Removing noConnectView right before adding it keeps a repeated call from adding it twice,
     * which addView would reject. emptyView is taken off so that only the offline view shows. Both
     * of its buttons are routed to onClick.
     */
    private void showNoConnectView() {
        getnoConnectView();
        if (noConnectView != null) {
            View iamgeView = noConnectView.findViewById(com.comics.hotoon.oversea.R.id.checkConnected);
            iamgeView.setOnClickListener(this);
            noConnectView.findViewById(com.peltario.radiusimage.R.id.repeat).setOnClickListener(this);

            if (container != null) {
                if (emptyView != null) {
                    container.removeView(emptyView);
                }
                container.removeView(noConnectView);
                container.addView(noConnectView);
            }
        }
    }

    @Override
    protected void failQuery(Throwable error, String content, int method, String info) {
        super.failQuery(error, content, method, info);
        // Only a failure of the recommendation request (method 15) switches to the offline view.
        if (method == 15) {
            showNoConnectView();
        }
    }

    @Override
    protected void finishQuery(String result, int method) {
        super.finishQuery(result, method);
        if (method == 15) {
            handleRecommendResponse(result);
        }
    }

    /**
     * Acts only on code "200". A non-empty info list opens the placeholder and fills its grid, and
     * an empty list changes nothing. Any other code shows the server's code_msg as a toast.
     */
    public void handleRecommendResponse(String response) {

        if (!TextUtils.isEmpty(response)) {
            try {
                if (response != null && "200".equals(JsonUtils2.getValue(response, "code"))) {
                    String content = JsonUtils2.getValue(response, "info");
                    List<VideoCategoryBean> tempList = JsonUtils2.fromJson(content, new TypeToken<ArrayList<VideoCategoryBean>>() {
                    }.getType());
                    if (tempList != null && !tempList.isEmpty()) {
                        // showEmptyView must run before setList, because on the first reply it is
                        // what creates recommendAdapter.
                        showEmptyView();
                        recommendAdapter.setList(tempList);
                        recommendAdapter.notifyDataSetChanged();
                    }
                } else {
                    ToastUtil.showShort(getActivity(), JsonUtils2.getValue(response, "code_msg"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public void onClick(View v) {
        // checkConnected opens the system network settings, and repeat retries the recommendation
        // request.
        switch (v.getId()) {
        case com.comics.hotoon.oversea.R.id.checkConnected:
            NetworkSettingsUtils.openNetworkSettings(getActivity());
            break;
        case com.peltario.radiusimage.R.id.repeat:
            loadContent();
            break;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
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
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate, so EventBus stops delivering events to a
        // destroyed fragment.
        EventBus.getDefault().unregister(VideoHistoryFragment.this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The adapter check makes sure only taps on the history list open AnimeDetailActivity,
        // with the video id passed as the "videoid" extra.
        if (historyAdapter != null && parent.getAdapter() == historyAdapter) {
            getActivity().startActivity(new Intent(getActivity(), AnimeDetailActivity.class).putExtra("videoid", historyAdapter.getItem(position).id));
        }
    }

    private CommonDialog deleteDialog;

    /**
     * Returns true in every case, so the long press is consumed and onItemClick does not also
     * fire.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
        if (historyAdapter != null && parent.getAdapter() == historyAdapter) {
            deleteDialog = new CommonDialog(getActivity(), String.format(getResources().getString(com.comics.hotoon.oversea.R.string.video_collection_delete), historyAdapter.getItem(position).name), new OnClickListener() {
                @Override
                public void onClick(View v) {
                    deleteDialog.cancel();
                    // position is the value captured when the dialog opened, and the id is read
                    // from the adapter when the button is clicked.
                    String vid = historyAdapter.getItem(position).id;
                    // 这里是直接删除数据库里的值
                    dbHelper.delete("VIDEO_HISTORY", "VID = ?", new String[] { vid });
                    // 只删除该视频的信息，且该视频未被收藏
                    String sql = "delete from VIDEO_INFO where VID = " + DatabaseUtils.sqlEscapeString(vid)
                            + " AND VID NOT IN(select VID from VIDEO_COLLECTION);";
                    // sqlEscapeString quotes the id as an SQL string literal before it is joined
                    // into the statement.
                    dbHelper.execSQLQuietly(sql);

                    // 这里是通知适配器更新
                    historyAdapter.removeItem(position);
                    // 如果历史没有数据，那么要跳到默认的界面去
                    if (historyAdapter.getCount() == 0) {
                        loadContent();
                    }
                }
            });
            deleteDialog.show();
        }
        return true;
    }
}
